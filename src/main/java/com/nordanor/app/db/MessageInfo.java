/*
 * Holds one message row as MessageDBHelper reads and writes it.
 */
package com.nordanor.app.db;

public class MessageInfo {
	public String _id;
	public String user;
	public int isread;// 0未读 1已读
	public int msgtype;
	public String msgbody;
	public String localtime;
}
