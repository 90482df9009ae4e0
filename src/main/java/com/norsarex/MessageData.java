/*
 * Holds one recipient of a send and that recipient's data, as plain fields with getters and
 * setters and no checks. An MTPack carries a list of these. Per the tests, which fields are read
 * depends on the pack's message type and send type, so the fields that matter differ for SMS/MMS,
 * WECHAT and EMAIL.
 */
package com.norsarex;

import com.norsarex.common.entity.MediaItem;
import com.norsarex.common.entity.TemplateData;

import java.util.List;
import java.util.Map;

/**
 * One recipient of a send and what it gets. Phone and content start as "", so an email or WeChat
 * recipient needs neither.
 */
public class MessageData {
    private String phone = ""; //手机号
    /**
     * In a MASS send only the first message's content is sent, and every recipient shares it. In a
     * GROUP send a blank content such as " " is replaced by the JSON of templateDatas.
     */
    private String content = ""; //短信内容
    private String openId; //微信openId
    private String email; //邮箱地址
    /**
     * Written as "url" into the WECHAT template JSON.
     */
    private String url; //微信模板链接
    private String customMsgID; //自定义消息ID
    private String customNum; //扩展号
    private boolean vipFlag; //是否VIP
    private String orgCode; //机构编码
    private int msgFmt; //消息格式
    /**
     * These are this message's own media; in a GROUP send they go into that item's own content.
     */
    private List<MediaItem> medias; //多媒体文件
    /**
     * Gson writes each entry as the field name followed by {"value":...}, for example
     * {"name":{"value":...}}.
     */
    private Map<String, TemplateData> templateDatas; //模板数据
    /**
     * For EMAIL the sent content is this map as JSON, e.g. {"subject":"Hi"}, even when content is
     * null.
     */
    private Map<String, Object> emailContent; //邮件内容

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOpenId() {
        return this.openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCustomMsgID() {
        return this.customMsgID;
    }

    public void setCustomMsgID(String customMsgID) {
        this.customMsgID = customMsgID;
    }

    public String getCustomNum() {
        return this.customNum;
    }

    public void setCustomNum(String customNum) {
        this.customNum = customNum;
    }

    public boolean isVipFlag() {
        return this.vipFlag;
    }

    public void setVipFlag(boolean vipFlag) {
        this.vipFlag = vipFlag;
    }

    public String getOrgCode() {
        return this.orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public int getMsgFmt() {
        return this.msgFmt;
    }

    public void setMsgFmt(int msgFmt) {
        this.msgFmt = msgFmt;
    }

    public List<MediaItem> getMedias() {
        return this.medias;
    }

    public void setMedias(List<MediaItem> medias) {
        this.medias = medias;
    }

    public Map<String, TemplateData> getTemplateDatas() {
        return this.templateDatas;
    }

    public void setTemplateDatas(Map<String, TemplateData> templateDatas) {
        this.templateDatas = templateDatas;
    }

    public Map<String, Object> getEmailContent() {
        return this.emailContent;
    }

    public void setEmailContent(Map<String, Object> emailContent) {
        this.emailContent = emailContent;
    }
}
