/*
 * Stand-in for the push socket client's chat-receipt handler (push server, not rebuilt here): holds
 * the callback type through which SocketApi acknowledges an outgoing chat message.
 */
package com.jh.common.messagecenter.protocal;

public class ContactReqHandler {

	public interface ContactReqCallBack {
		void Call(Boolean ok, String msgId);
	}
}
