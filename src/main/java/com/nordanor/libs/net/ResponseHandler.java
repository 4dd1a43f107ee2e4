/*
 * Delivers a request's START, SUCCESS, ERROR and FINISH events to overridable callbacks. When
 * built on a thread with a Looper, events are queued to that Looper and the callbacks run there.
 * Otherwise they run at once on the sending thread, such as NetWorkThread. Each event carries a
 * MyMessage in Message.obj.
 */
package com.nordanor.libs.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class ResponseHandler {
	public static final String Tag = "ResponseHandler";
	protected static final int START = 0;
	protected static final int SUCCESS = 1;
	protected static final int ERROR = 2;
	protected static final int FINISH = 3;
	private Handler handler;
	
	public ResponseHandler() {
		// new Handler() binds to the current thread's Looper and throws without one, hence the
		// check; a null handler means direct calls.
		if (Looper.myLooper() != null) {
			this.handler = new Handler(){
				@Override
                public void handleMessage(Message msg) {
					ResponseHandler.this.handleMessage(msg);
                }
			};
		}
	}
	
	protected void handleMessage(Message message) {
		// START and FINISH carry an empty string as response, so only SUCCESS and ERROR read a
		// meaningful payload; unknown what values are ignored.
		MyMessage msg = (MyMessage) message.obj;
		switch (message.what) {
		case START:
			OnStart(msg.eventId);
			break;
		case SUCCESS:
            onSuccess(msg.eventId, msg.response.toString());
			break;
		case ERROR:
			onError(msg.eventId, msg.response.toString());
			break;
		case FINISH:
			onFinish(msg.eventId);
			break;
		}
	}
	
	protected void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}
	
	protected Message obtainMessage(int status, Object response) {
		Message msg;
		if (handler != null) {
			msg = this.handler.obtainMessage(status, response);
		} else {
			// Without a handler a plain Message is built, since it is dispatched by calling
			// handleMessage directly.
			msg = new Message();
			msg.what = status;
			msg.obj = response;
		}
		return msg;
	}
	
	protected void sendStartMessage(int eventId) {
		Message msg;
		MyMessage mmsg = new MyMessage(eventId, "");
		msg = obtainMessage(START, mmsg);
		sendMessage(msg);
	}

	protected void sendSuccessMessage(int eventId, String response) {
		Message msg;
		MyMessage mmsg = new MyMessage(eventId, response);
		msg = obtainMessage(SUCCESS, mmsg);
		sendMessage(msg);
	}

	protected void sendErrorMessage(int eventId, String error) {
		Message msg;
		MyMessage mmsg = new MyMessage(eventId, error);
		msg = obtainMessage(ERROR, mmsg);
		sendMessage(msg);
	}
	
	protected void sendFinishMessage(int eventId) {
		Message msg;
		MyMessage mmsg = new MyMessage(eventId, "");
		msg = obtainMessage(FINISH, mmsg);
		sendMessage(msg);
	}
	
	public void OnStart(int eventId) {
		
	}
	
	public abstract void onSuccess(int eventId, String response);

	public void onError(int eventId, String error) {

	}
	
	public void onFinish(int eventId) {
		
	}
}
