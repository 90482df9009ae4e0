/*
 * Builds the protobuf request bytes for gateway login and message sending, and decodes the
 * gateway's response bytes into a GsmsResponse. Login and send requests share the account logic.
 * In login mode "1", the password is replaced by a signature over the account name and a
 * millisecond timestamp, and that timestamp travels in the XML attributes. getSendBytes reads
 * msgs.get(0), sendType and msgType without checking them, so a pack should pass verifyPack first.
 * isLoginSuc reuses getResponse and reads result code 0 as success.
 */
package com.norsarex.common;

import com.norsarex.MessageData;
import com.norsarex.common.entity.Account;
import com.norsarex.common.entity.GsmsResponse;
import com.norsarex.common.entity.MTPack;
import com.norsarex.common.entity.MediaItem;
import com.norsarex.common.entity.TemplateData;
import com.norsarex.common.entity.WechatMessage;
import com.norsarex.common.util.CommonUtil;
import com.norsarex.common.util.JsonUtil;
import com.norsarex.common.util.UUIDUtil;
import com.norsarex.common.util.XmlUtil;
import com.norsarex.common.util.ZipUtil;
import com.google.protobuf.ByteString;
import com.xuanwu.msggate.common.protobuf.CommonItem;
import com.xuanwu.msggate.common.protobuf.mt.MTRequest;
import com.xuanwu.msggate.common.protobuf.mt.MTResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MTSupport {

	/**
	 * METHOD and VERSION are sent as ACCESS_METHOD and ACCESS_VERSION in every login request's
	 * attributes.
	 */
	private static final String METHOD = "SDK_JAVA";
	private static final String VERSION = "5.1";
	/**
	 * Joined with an underscore this gives "SDK_JAVA_5.1", which is set as the from field of each
	 * send request.
	 */
	private static final String FROM_CODE = METHOD + "_" + VERSION;
	
	/**
	 * Login mode "0" sends the stored password unchanged.
	 */
	public static byte[] getLoginBytes(Account account){
		return getLoginBytes(account, "0");
	}
	
	/**
	 * Each call draws a new random request UUID. The attribute map always holds at least method
	 * and version, so attributes are always set. loginMode must not be null because equals is
	 * called on it.
	 */
	public static byte[] getLoginBytes(Account account,String loginMode){
		MTRequest.TRequest.Builder builder = MTRequest.TRequest.newBuilder();
		builder.setUuid(UUIDUtil.tranUUID2Builder(UUID.randomUUID()));
		builder.setType(MTRequest.TRequestType.LOGIN);
		CommonItem.Account.Builder acc = CommonItem.Account.newBuilder();
		acc.setName(account.getName());
		acc.setPassword(account.getPassword());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ACCESS_METHOD", METHOD);
		map.put("ACCESS_VERSION", VERSION);
		// The extra message attribute is added only when from is non-blank.
		if(CommonUtil.isNotBlank(account.getFrom())){
			map.put("ACCESS_EXT_MSG", account.getFrom());
		}
		if (loginMode.equals("1")) {
			// One timestamp string feeds both the signature and ACCESS_TIMESTAMP, so the two
			// always match.
			String timestamp = System.currentTimeMillis()+"";
			acc.setPassword(CommonUtil.createSignature(account.getName(),timestamp, account.getPrivateKey()));
			map.put("ACCESS_LOGINMODE", "1");
			map.put("ACCESS_TIMESTAMP", timestamp);
		}
		builder.setAttributes(XmlUtil.toXML(map));
		builder.setUser(acc);
		return builder.build().toByteArray();
	}
	
	/**
	 * Uses login mode "0", so the plain password is sent.
	 */
	public static byte[] getSendBytes(Account account, MTPack pack) throws Exception {
		return getSendBytes(account, "0", pack);
	}
	
	/**
	 * The pack is modified in place: a missing batchID gets a random UUID. That ID then serves as
	 * the request UUID, so sending the same pack again reuses it.
	 */
	public static byte[] getSendBytes(Account account,String loginMode, MTPack pack) throws Exception {
		MTRequest.TRequest.Builder builder = MTRequest.TRequest.newBuilder();
		if(pack.getBatchID()==null){
			pack.setBatchID(UUID.randomUUID());
		}
		builder.setUuid(UUIDUtil.tranUUID2Builder(pack.getBatchID()));
		if(pack.getCustomNum()!=null){
			builder.setCustomNum(pack.getCustomNum());
		}
		// Level and priority are fixed at 0. msgType is sent through getIndex, but sendType
		// through its enum ordinal, so reordering that enum's constants changes the value on the
		// wire.
		CommonItem.BizMeta.Builder biz = CommonItem.BizMeta.newBuilder();
		biz.setLevel(0);
		biz.setPriority(0);
		biz.setMsgType(pack.getMsgType().getIndex());
		biz.setSendType(pack.getSendType().ordinal());
		// Schedule time and deadline are set only when positive; zero or a negative value leaves
		// the field unset.
		if(pack.getScheduleTime()>0){
			biz.setScheduleTime(pack.getScheduleTime());
		}
		if(pack.getDeadline()>0){
			biz.setDeadline(pack.getDeadline());
		}
		if(pack.getRemark()!=null){
			builder.setRemark(pack.getRemark());
		}
		biz.setBizType(pack.getBizType());
		builder.setInfo(biz);
		builder.setType(MTRequest.TRequestType.MESSAGE_SENT);
		builder.setFrom(FROM_CODE);
		if(pack.getBatchName()!=null){
			builder.setBatchName(pack.getBatchName());
		}
		builder.setDistinctFlag(pack.isDistinctFlag());
		
		// Pack-level media become request attachments. This is separate from the per-message media
		// handled in the GROUP case.
		if(pack.getMedias()!=null){
			for(MediaItem mItem:pack.getMedias()){
				CommonItem.MediaItem.Builder temp = CommonItem.MediaItem.newBuilder();
				temp.setMediaType(mItem.getMediaType());
				temp.setMeta(mItem.getMeta());
				temp.setData(ByteString.copyFrom(mItem.getData()));
				builder.addMmsAttachment(temp);
			}
		}
		
		// Only MASS and GROUP add a message body; any other send type goes through default without
		// one.
		switch (pack.getSendType()) {
		// MASS sends one shared content, taken from the first message only, plus one item per
		// recipient. The content fields of later messages are ignored.
		case MASS:{
			CommonItem.MassPack.Builder massmsg = CommonItem.MassPack.newBuilder();
			MessageData msg0 = pack.getMsgs().get(0);
			CommonItem.MsgContent.Builder contentMass = CommonItem.MsgContent.newBuilder();
			if (pack.getMsgType() == MTPack.MsgType.WECHAT) {// 微信群发
				WechatMessage message = new WechatMessage();
				message.setTemplateId(pack.getTemplateNo());
				message.settTemplateDatas(msg0.getTemplateDatas());
				message.setWechatType(WechatMessage.WechatType.TEMPLATE);
				message.setUrl(msg0.getUrl());
				contentMass.setContent(JsonUtil.serialize(message));
			} else if (pack.getMsgType() == MTPack.MsgType.EMAIL) {// 邮件群发
				// With no email content, the shared content is left unset.
				if(msg0.getEmailContent()!=null){
					contentMass.setContent(JsonUtil.serialize(msg0.getEmailContent()));
				}
			} else {// 普通群发
				contentMass.setContent(msg0.getContent());
			}
			massmsg.setContent(contentMass);
			for(MessageData msg:pack.getMsgs()){
				CommonItem.MsgItem.Builder item = CommonItem.MsgItem.newBuilder();
				if (pack.getMsgType() == MTPack.MsgType.WECHAT) {
					item.setOpenId(msg.getOpenId());
				}
				if (pack.getMsgType() == MTPack.MsgType.EMAIL) {
					item.setEmail(msg.getEmail());
				}
				// Phone is set on every item; openId and email are added only for their own
				// message types.
				item.setPhone(msg.getPhone());
				if(msg.getCustomMsgID()!=null){
					item.setCustomMsgID(msg.getCustomMsgID());
				}
				if(msg.getCustomNum()!=null){
					item.setCustomNum(msg.getCustomNum());
				}
				item.setVipFlag(msg.isVipFlag());
				// An org code that is null or empty is skipped, and a msgFmt of 0 is left unset.
				if(msg.getOrgCode()!=null && msg.getOrgCode().length()>0){
					item.setOrgCode(msg.getOrgCode());
				}
				if(msg.getMsgFmt()!=0){
					item.setMsgFmt(msg.getMsgFmt());
				}
				massmsg.addItems(item);
			}
			// The pack is serialized to protobuf bytes, compressed through ZipUtil, and only then
			// wrapped as a ByteString.
			builder.setMassMsg(ByteString.copyFrom(ZipUtil.zipByteArray(massmsg.build().toByteArray())));
			break;
		}
		// GROUP gives each message its own content and media, carried on its item.
		case GROUP: {
			CommonItem.GroupPack.Builder groupmsg = CommonItem.GroupPack.newBuilder();
			String templateNo = pack.getTemplateNo();
			for(MessageData msg:pack.getMsgs()){
				CommonItem.MsgItem.Builder item = CommonItem.MsgItem.newBuilder();
				CommonItem.MsgContent.Builder contentGroup = CommonItem.MsgContent.newBuilder();
				item.setPhone(msg.getPhone());
				
				String msgContent = msg.getContent();
				// With a template number set and blank message text, the JSON of the template data
				// map becomes the content. For example, templateNo "T1" with content "" sends the
				// serialized map. If content is null and there is no template data, content stays
				// unset.
				if(CommonUtil.isNotBlank(templateNo)){
					if(CommonUtil.isBlank(msgContent)){
						Map<String,TemplateData> templateDatas = msg.getTemplateDatas();
						if(templateDatas!=null){
							msgContent = JsonUtil.serialize(templateDatas);
						}
					}
				}
				if(msgContent!=null){
					contentGroup.setContent(msgContent);
				}
				
				if(msg.getMedias()!=null){
					for(MediaItem mItem:msg.getMedias()){
						CommonItem.MediaItem.Builder temp = CommonItem.MediaItem.newBuilder();
						temp.setMediaType(mItem.getMediaType());
						temp.setMeta(mItem.getMeta());
						temp.setData(ByteString.copyFrom(mItem.getData()));
						contentGroup.addMedias(temp);
					}
				}
				
				if(msg.getCustomMsgID()!=null){
					item.setCustomMsgID(msg.getCustomMsgID());
				}
				if(msg.getCustomNum()!=null){
					item.setCustomNum(msg.getCustomNum());
				}
				item.setVipFlag(msg.isVipFlag());
				// For WECHAT, the content set above is always overwritten by the serialized
				// WechatMessage. For EMAIL it is overwritten only when emailContent is non-null.
				if (pack.getMsgType() == MTPack.MsgType.WECHAT) {
					item.setOpenId(msg.getOpenId());
					WechatMessage message = new WechatMessage();
					message.setOpenId(msg.getOpenId());
					message.setTemplateId(pack.getTemplateNo());
					message.settTemplateDatas(msg.getTemplateDatas());
					message.setWechatType(WechatMessage.WechatType.TEMPLATE);
					message.setUrl(msg.getUrl());
					contentGroup.setContent(JsonUtil.serialize(message));
				}else if(pack.getMsgType() == MTPack.MsgType.EMAIL){
					item.setEmail(msg.getEmail());
					if(msg.getEmailContent()!=null){
						contentGroup.setContent(JsonUtil.serialize(msg.getEmailContent()));
					}
				}
				item.setContent(contentGroup);
				if(msg.getOrgCode()!=null && msg.getOrgCode().length()>0){
					item.setOrgCode(msg.getOrgCode());
				}
				if(msg.getMsgFmt()!=0){
					item.setMsgFmt(msg.getMsgFmt());
				}
				groupmsg.addItems(item);
			}
			builder.setGroupMsg(ByteString.copyFrom(ZipUtil.zipByteArray(groupmsg.build().toByteArray())));
			break;
		}
		default:
			break;
		}

		CommonItem.Account.Builder acc = CommonItem.Account.newBuilder();
		acc.setName(account.getName());
		acc.setPassword(account.getPassword());
		Map<String, Object> attrs = new HashMap<String, Object>();
		String templateNo = pack.getTemplateNo();
		// A template number is added only when it is non-blank after trimming, and the trimmed
		// value is stored: " T1 " becomes "T1".
		if(templateNo!=null && !"".equals(templateNo.trim())){
			attrs.put("TEMPLATE_NO", templateNo.trim());
		}
		if (loginMode.equals("1")) {
			String timestamp = System.currentTimeMillis()+"";
			acc.setPassword(CommonUtil.createSignature(account.getName(),timestamp, account.getPrivateKey()));
			attrs.put("ACCESS_LOGINMODE", "1");
			attrs.put("ACCESS_TIMESTAMP", timestamp);
		}
		builder.setUser(acc);
		// Unlike login, attributes are set only when at least one entry exists.
		if(!attrs.isEmpty()){
			builder.setAttributes(XmlUtil.toXML(attrs));
		}
		return builder.build().toByteArray();
	}
	
	/**
	 * Any result number other than 0 counts as failure. Parse errors from getResponse propagate as
	 * IOException.
	 */
	public static boolean isLoginSuc(byte[] srcBytes) throws IOException{
		GsmsResponse resp = getResponse(srcBytes);
		if(resp.getResult()==0){
			return true;
		}
		return false;
	}

	/**
	 * Parses the bytes with protobuf mergeFrom and copies message, result enum number, UUID and
	 * attributes into a new GsmsResponse.
	 */
	public static GsmsResponse getResponse(byte[] srcBytes) throws IOException{
		MTResponse.TResponse.Builder builder = MTResponse.TResponse.newBuilder();
		builder.mergeFrom(srcBytes);
		GsmsResponse resp = new GsmsResponse();
		resp.setMessage(builder.getMessage());
		resp.setResult(builder.getResult().getNumber());
		resp.setUuid(UUIDUtil.tranBuilder2UUID(builder.getUuid()));
		resp.setAttributes(builder.getAttributes());
		return resp;
	}
	
	/**
	 * Checks run in this order: null pack, then null or empty msgs, then sendType, then msgType.
	 * The first failure throws, with NullPointerException for missing values and
	 * IllegalArgumentException for an empty list.
	 */
	public static void verifyPack(MTPack pack) {
		if (pack == null) {
			throw new NullPointerException("pack");
		}
		if(pack.getMsgs()==null || pack.getMsgs().size()<1){
			throw new IllegalArgumentException("msgs is empty");
		}
		if(pack.getSendType()==null){
			throw new NullPointerException("sendType");
		}
		if(pack.getMsgType()==null){
			throw new NullPointerException("msgType");
		}
	}
}
