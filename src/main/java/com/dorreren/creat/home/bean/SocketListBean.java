/*
 * Subscription message: a socket envelope whose content is a list of MAC strings.
 */
package com.dorreren.creat.home.bean;

import java.util.List;

public class SocketListBean extends SocketBaseBean<List<String>> {
}
