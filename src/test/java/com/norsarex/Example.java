/*
 * Runnable walkthrough. It builds an SMS MASS pack for two phones, checks it and builds the send
 * request offline. Only when a host and port are given does it connect, directly or through a
 * named proxy type, post a small body and print the response body.
 */
package com.norsarex;

import com.norsarex.common.ConnectionSupport;
import com.norsarex.common.HttpSupport;
import com.norsarex.common.MTSupport;
import com.norsarex.common.entity.Account;
import com.norsarex.common.entity.MTPack;
import com.norsarex.common.pool.SocketObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's example. Arguments: [host port [DIRECT|HTTP|SOCKET4|SOCKET5 proxyHost proxyPort [user password]]].
 */
public class Example {

	public static void main(String[] args) throws Exception {
		Account account = new Account();
		account.setName("demo");
		account.setPassword("demo1234");

		MTPack pack = new MTPack();
		pack.setMsgType(MTPack.MsgType.SMS);
		pack.setSendType(MTPack.SendType.MASS);
		List<MessageData> msgs = new ArrayList<MessageData>();
		for (String phone : new String[] {"13800000001", "13800000002"}) {
			MessageData msg = new MessageData();
			msg.setPhone(phone);
			msg.setContent("Hello from the example");
			msgs.add(msg);
		}
		pack.setMsgs(msgs);
		MTSupport.verifyPack(pack);
		byte[] request = MTSupport.getSendBytes(account, pack);
		// The batch ID is printed after getSendBytes because that call sets it.
		System.out.println("batch " + pack.getBatchID() + ": request of " + request.length + " bytes");
		if (args.length < 2) {
			return;
		}

		HostInfo dest = new HostInfo(args[0], Integer.parseInt(args[1]));
		// With fewer than five arguments the destination itself is passed as the proxy, as the
		// direct-post test does.
		HostInfo proxy = dest;
		if (args.length >= 5) {
			proxy = new HostInfo(args[3], Integer.parseInt(args[4]));
			// valueOf needs the exact constant name and throws IllegalArgumentException for any
			// other text.
			proxy.setType(HostInfo.ConnectionType.valueOf(args[2]));
		}
		if (args.length >= 7) {
			proxy.setUsername(args[5]);
			proxy.setPassword(args[6]);
		}
		SocketObject obj = ConnectionSupport.getValidSockObj(proxy, dest, 5000);
		try {
			obj.getSocket().getOutputStream().write(HttpSupport.getPostReq(proxy, dest, null, "<ping/>").getBytes());
			System.out.println(HttpSupport.getRespContent(obj));
		} finally {
			// Closing in finally frees the socket even when the post or the read fails.
			obj.getSocket().close();
		}
	}
}
