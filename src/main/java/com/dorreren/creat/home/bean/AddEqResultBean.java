/*
 * Reply to adding a device, carrying only the shared code and message fields.
 */
package com.dorreren.creat.home.bean;

public class AddEqResultBean extends BaseResultBean {
}
