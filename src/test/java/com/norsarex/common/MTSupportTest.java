/*
 * Tests MTSupport's request building and response reading by decoding its output with the
 * generated protobuf classes. It covers login requests, MASS and GROUP sends for each message
 * type, pack validation and response mapping. Helpers build a fixed account and packs, read the
 * request's attributes as Properties XML and gunzip the mass or group payload. The assertions
 * therefore see exactly what would go on the wire.
 */
package com.norsarex.common;

import static org.junit.jupiter.api.Assertions.*;

import com.norsarex.MessageData;
import com.norsarex.common.entity.Account;
import com.norsarex.common.entity.GsmsResponse;
import com.norsarex.common.entity.MTPack;
import com.norsarex.common.entity.MediaItem;
import com.norsarex.common.entity.TemplateData;
import com.norsarex.common.util.CommonUtil;
import com.google.protobuf.ByteString;
import com.xuanwu.msggate.common.protobuf.CommonItem;
import com.xuanwu.msggate.common.protobuf.mt.MTRequest;
import com.xuanwu.msggate.common.protobuf.mt.MTResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

class MTSupportTest {

	/**
	 * Has both a password and a private key; the one-argument login still sends the password as
	 * is.
	 */
	private static Account account() {
		Account account = new Account();
		account.setName("User1");
		account.setPassword("secret99");
		account.setPrivateKey("key");
		return account;
	}

	private static MessageData msg(String phone, String content) {
		MessageData msg = new MessageData();
		msg.setPhone(phone);
		msg.setContent(content);
		return msg;
	}

	private static MediaItem media(String name) {
		MediaItem media = new MediaItem();
		media.setMeta(name);
		media.setData(name.getBytes(StandardCharsets.UTF_8));
		return media;
	}

	private static MTPack pack(MTPack.MsgType msgType, MTPack.SendType sendType, MessageData... msgs) {
		MTPack pack = new MTPack();
		pack.setMsgType(msgType);
		pack.setSendType(sendType);
		pack.setMsgs(new ArrayList<>(List.of(msgs)));
		return pack;
	}

	/**
	 * Request attributes are read as a Properties XML document in UTF-8.
	 */
	private static Properties attributes(MTRequest.TRequest req) throws Exception {
		Properties props = new Properties();
		props.loadFromXML(new ByteArrayInputStream(req.getAttributes().getBytes(StandardCharsets.UTF_8)));
		return props;
	}

	private static byte[] unzip(ByteString zipped) throws Exception {
		// readAllBytes reads the whole GZIP stream into memory.
		return new GZIPInputStream(zipped.newInput()).readAllBytes();
	}

	private static CommonItem.MassPack mass(MTPack pack) throws Exception {
		// The mass and group payloads are gzipped protobuf messages inside the request.
		return CommonItem.MassPack.parseFrom(unzip(MTRequest.TRequest.parseFrom(MTSupport.getSendBytes(account(), pack)).getMassMsg()));
	}

	private static CommonItem.GroupPack group(MTPack pack) throws Exception {
		return CommonItem.GroupPack.parseFrom(unzip(MTRequest.TRequest.parseFrom(MTSupport.getSendBytes(account(), pack)).getGroupMsg()));
	}

	@Test
	void loginKeepsPlainPasswordOrSendsSignature() throws Exception {
		Account account = account();
		account.setFrom("crm");
		MTRequest.TRequest plain = MTRequest.TRequest.parseFrom(MTSupport.getLoginBytes(account));
		assertEquals(MTRequest.TRequestType.LOGIN, plain.getType());
		assertEquals("User1", plain.getUser().getName());
		assertEquals("secret99", plain.getUser().getPassword());
		Properties attrs = attributes(plain);
		assertEquals("SDK_JAVA", attrs.getProperty("ACCESS_METHOD"));
		assertEquals("5.1", attrs.getProperty("ACCESS_VERSION"));
		assertEquals("crm", attrs.getProperty("ACCESS_EXT_MSG"));
		// The one-argument form sends no login mode.
		assertNull(attrs.getProperty("ACCESS_LOGINMODE"));

		Account keyOnly = new Account();
		keyOnly.setName("User1");
		keyOnly.setPrivateKey("key");
		MTRequest.TRequest signed = MTRequest.TRequest.parseFrom(MTSupport.getLoginBytes(keyOnly, "1"));
		attrs = attributes(signed);
		assertEquals("1", attrs.getProperty("ACCESS_LOGINMODE"));
		// With login mode "1", the password field carries the signature built from the name, the
		// ACCESS_TIMESTAMP that was sent and the private key.
		assertEquals(CommonUtil.createSignature("User1", attrs.getProperty("ACCESS_TIMESTAMP"), "key"), signed.getUser().getPassword());
	}

	@Test
	void massSendSharesFirstContentAndZipsItems() throws Exception {
		// The second message's content is dropped in a MASS send.
		MTPack pack = pack(MTPack.MsgType.MMS, MTPack.SendType.MASS, msg("13800000001", "hello"), msg("13800000002", "ignored"));
		pack.setMedias(List.of(media("a.jpg")));
		MTRequest.TRequest req = MTRequest.TRequest.parseFrom(MTSupport.getSendBytes(account(), pack));
		// getSendBytes has set the pack's batch ID, and the request's UUID halves rebuild it.
		assertEquals(pack.getBatchID(), new UUID(req.getUuid().getMostSigBits(), req.getUuid().getLeastSigBits()));
		assertEquals(MTRequest.TRequestType.MESSAGE_SENT, req.getType());
		// sendType is sent as the enum ordinal, and msgType as its index.
		assertEquals(MTPack.SendType.MASS.ordinal(), req.getInfo().getSendType());
		assertEquals(MTPack.MsgType.MMS.getIndex(), req.getInfo().getMsgType());
		// With scheduleTime left at 0 no schedule time is sent, and with no template number no
		// attributes are sent.
		assertFalse(req.getInfo().hasScheduleTime());
		assertFalse(req.hasAttributes());
		// Pack-level media travel as MMS attachments, with meta and bytes unchanged.
		assertEquals("a.jpg", req.getMmsAttachment(0).getMeta());
		assertEquals("a.jpg", req.getMmsAttachment(0).getData().toStringUtf8());
		CommonItem.MassPack mass = CommonItem.MassPack.parseFrom(unzip(req.getMassMsg()));
		assertEquals("hello", mass.getContent().getContent());
		assertEquals(2, mass.getItemsCount());
		assertEquals("13800000002", mass.getItems(1).getPhone());
		// MASS items carry only recipients, while the shared content sits once on the pack.
		assertFalse(mass.getItems(1).hasContent());
	}

	@Test
	void groupSendGivesEachItsContentAndTemplateDataOnlyWhenBlank() throws Exception {
		MessageData own = msg("13800000001", "own text");
		own.setMedias(List.of(media("b.png")));
		MessageData templated = msg("13800000002", " ");
		TemplateData name = new TemplateData();
		name.setValue("Li");
		templated.setTemplateDatas(Map.of("name", name));
		MTPack pack = pack(MTPack.MsgType.SMS, MTPack.SendType.GROUP, own, templated);
		// Spaces around the number are trimmed before it becomes the TEMPLATE_NO attribute.
		pack.setTemplateNo(" T1 ");
		MTRequest.TRequest req = MTRequest.TRequest.parseFrom(MTSupport.getSendBytes(account(), pack));
		assertEquals("T1", attributes(req).getProperty("TEMPLATE_NO"));
		CommonItem.GroupPack group = CommonItem.GroupPack.parseFrom(unzip(req.getGroupMsg()));
		// A message with its own text keeps it, along with its own media.
		assertEquals("own text", group.getItems(0).getContent().getContent());
		assertEquals("b.png", group.getItems(0).getContent().getMedias(0).getMeta());
		// Blank content is replaced by the template data as JSON.
		assertEquals("{\"name\":{\"value\":\"Li\"}}", group.getItems(1).getContent().getContent());
	}

	@Test
	void wechatSendCarriesTemplateJsonAndOpenId() throws Exception {
		MessageData msg = new MessageData();
		msg.setOpenId("open-1");
		msg.setUrl("http://example.invalid/x");
		TemplateData first = new TemplateData();
		first.setValue("hi");
		msg.setTemplateDatas(Map.of("first", first));
		MTPack pack = pack(MTPack.MsgType.WECHAT, MTPack.SendType.MASS, msg);
		pack.setTemplateNo("tpl");
		// mass and group each call getSendBytes again, so every call builds a fresh request.
		CommonItem.MassPack mass = mass(pack);
		assertEquals("open-1", mass.getItems(0).getOpenId());
		String json = mass.getContent().getContent();
		// Checked with contains because the JSON field order is not pinned.
		assertTrue(json.contains("\"templateId\":\"tpl\"") && json.contains("\"first\":{\"value\":\"hi\"}")
				&& json.contains("\"url\":\"http://example.invalid/x\"") && json.contains("\"wechatType\":\"TEMPLATE\""), json);

		// The same pack is sent again as GROUP, and the openId is then also written into each
		// item's JSON.
		pack.setSendType(MTPack.SendType.GROUP);
		CommonItem.MsgItem item = group(pack).getItems(0);
		assertEquals("open-1", item.getOpenId());
		assertTrue(item.getContent().getContent().contains("\"openId\":\"open-1\""), item.getContent().getContent());
	}

	@Test
	void emailSendCarriesContentJsonAndAddressWithoutPhone() throws Exception {
		MessageData msg = new MessageData();
		msg.setEmail("a@example.invalid");
		msg.setEmailContent(Map.of("subject", "Hi"));
		MTPack pack = pack(MTPack.MsgType.EMAIL, MTPack.SendType.MASS, msg);
		CommonItem.MassPack mass = mass(pack);
		// Email content is the emailContent map as JSON, and the address goes on the item; the
		// phone is left at its default.
		assertEquals("{\"subject\":\"Hi\"}", mass.getContent().getContent());
		assertEquals("a@example.invalid", mass.getItems(0).getEmail());

		pack.setSendType(MTPack.SendType.GROUP);
		CommonItem.MsgItem item = group(pack).getItems(0);
		assertEquals("a@example.invalid", item.getEmail());
		assertEquals("{\"subject\":\"Hi\"}", item.getContent().getContent());
		msg.setContent(null);
		// Even a null content field gives the same JSON, so EMAIL content does not depend on it.
		assertEquals("{\"subject\":\"Hi\"}", group(pack).getItems(0).getContent().getContent());
	}

	@Test
	void verifyPackRefusesIncompletePacks() {
		// A null pack, or a null send or message type, gives NullPointerException; an empty
		// message list gives IllegalArgumentException.
		assertThrows(NullPointerException.class, () -> MTSupport.verifyPack(null));
		assertThrows(IllegalArgumentException.class, () -> MTSupport.verifyPack(pack(MTPack.MsgType.SMS, MTPack.SendType.MASS)));
		assertThrows(NullPointerException.class, () -> MTSupport.verifyPack(pack(MTPack.MsgType.SMS, null, msg("1", "x"))));
		assertThrows(NullPointerException.class, () -> MTSupport.verifyPack(pack(null, MTPack.SendType.MASS, msg("1", "x"))));
		// A complete pack passes without an exception.
		MTSupport.verifyPack(pack(MTPack.MsgType.SMS, MTPack.SendType.MASS, msg("1", "x")));
	}

	@Test
	void responseIsReadBackAndOnlyResultZeroIsSuccess() throws Exception {
		UUID uuid = UUID.randomUUID();
		MTResponse.TResponse.Builder builder = MTResponse.TResponse.newBuilder()
				.setUuid(CommonItem.UUID.newBuilder().setMostSigBits(uuid.getMostSignificantBits()).setLeastSigBits(uuid.getLeastSignificantBits()))
				.setResult(MTResponse.TResult.SUCCESS).setMessage("ok").setAttributes("<a/>");
		GsmsResponse resp = MTSupport.getResponse(builder.build().toByteArray());
		assertEquals(uuid, resp.getUuid());
		// TResult SUCCESS maps to result 0.
		assertEquals(0, resp.getResult());
		assertEquals("ok", resp.getMessage());
		assertEquals("<a/>", resp.getAttributes());
		assertTrue(MTSupport.isLoginSuc(builder.build().toByteArray()));
		// The builder is reused with only the result switched to FAILURE, so the result alone
		// decides isLoginSuc.
		assertFalse(MTSupport.isLoginSuc(builder.setResult(MTResponse.TResult.FAILURE).build().toByteArray()));
	}
}
