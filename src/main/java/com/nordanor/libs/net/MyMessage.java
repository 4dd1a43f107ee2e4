/*
 * Pairs an event id with a response payload or a showhud flag, and travels as Message.obj.
 */
package com.nordanor.libs.net;

public class MyMessage {
	public int eventId;
	public Object response;
	public boolean showhud = false;
	
	public MyMessage(int eventId, Object response) {
		this.eventId = eventId;
		this.response = response;
	}
	
	public MyMessage(int eventId, boolean show) {
		this.eventId = eventId;
		this.showhud = show;
	}
	
}
