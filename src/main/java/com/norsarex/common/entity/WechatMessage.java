/*
 * Data object that MTSupport fills and serializes to JSON as the content of WeChat messages, where
 * its type is always TEMPLATE.
 */
package com.norsarex.common.entity;

import java.util.Map;

public class WechatMessage {
	private WechatType wechatType;
	private String templateId;
	private Map<String,TemplateData> tTemplateDatas;
	private String url;
	private String openId;
	
	/**
	 * Each type carries a fixed index; the indices start at 2.
	 */
	public enum WechatType {
		MPNEWS(2), TEXT(3), IMAGE(4), VOICE(5), MPVIDEO(6), TEMPLATE(7);
		private WechatType(int index){
			this.index = index;
		}
		private final int index;
		/**
		 * Scans every constant in turn and returns null for an unknown index: getType(7) gives
		 * TEMPLATE, while getType(1) gives null.
		 */
		public static WechatType getType(int index) {
			for (WechatType type:WechatType.values()) {
				if(type.index==index){
					return type;
				}
			}
			return null;
		}
		public int getIndex() {
			return index;
		}
	}

	public WechatType getWechatType() {
		return wechatType;
	}

	public void setWechatType(WechatType wechatType) {
		this.wechatType = wechatType;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public Map<String, TemplateData> gettTemplateDatas() {
		return tTemplateDatas;
	}

	public void settTemplateDatas(Map<String, TemplateData> tTemplateDatas) {
		this.tTemplateDatas = tTemplateDatas;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
