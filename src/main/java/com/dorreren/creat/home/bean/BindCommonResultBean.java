/*
 * Reply to a bind request, carrying just code and message.
 */
package com.dorreren.creat.home.bean;

public class BindCommonResultBean extends BaseResultBean {
}
