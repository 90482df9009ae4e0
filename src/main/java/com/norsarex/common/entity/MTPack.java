/*
 * Describes one batch send: the batch settings plus the recipients in msgs, with MediaItem
 * attachments at both pack and message level. Callers fill it in, and MTSupport.verifyPack checks
 * msgType, sendType and msgs. MTSupport.getSendBytes then builds the wire request from it, so
 * batchID is only meaningful after that call.
 */
package com.norsarex.common.entity;

import com.norsarex.MessageData;

import java.util.List;
import java.util.UUID;

/**
 * One send: the batch's settings and its messages. MTSupport.getSendBytes writes the batch ID it
 * generates back onto the pack.
 */
public class MTPack {
    /**
     * Callers leave this null; once getSendBytes has run, the request's UUID equals this value.
     */
    private UUID batchID; //批次ID
    private String customNum; //扩展号
    private MsgType msgType; //消息类型
    private SendType sendType; //发送类型
    /**
     * The tests leave this at 0, and the request then carries no schedule time.
     */
    private long scheduleTime; //定时发送时间
    private long deadline; //截止时间
    private String remark; //备注
    private int bizType; //业务类型
    private String batchName; //批次名称
    private boolean distinctFlag; //是否去重
    /**
     * Sent as the request's MMS attachments, separate from each message's own medias.
     */
    private List<MediaItem> medias; //彩信附件
    /**
     * verifyPack throws IllegalArgumentException when this list is empty.
     */
    private List<MessageData> msgs; //消息列表
    /**
     * Trimmed before use, so " T1 " is sent as the TEMPLATE_NO attribute "T1"; for WECHAT it
     * becomes the JSON templateId.
     */
    private String templateNo; //模板编号

    /**
     * The index, not the ordinal, is the msgType that is sent, so SMS goes as 1 and EMAIL as 4.
     * Changing a number changes the wire value.
     */
    public enum MsgType {
        SMS(1), MMS(2), WECHAT(3), EMAIL(4);

        private final int index;

        MsgType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * MASS sends one content to every recipient; GROUP gives each recipient its own. The ordinal
     * goes on the wire.
     */
    public enum SendType {
        /**
         * Reordering these constants would swap the values that MASS (0) and GROUP (1) send.
         */
        MASS, GROUP
    }

    public UUID getBatchID() {
        return this.batchID;
    }

    public void setBatchID(UUID batchID) {
        this.batchID = batchID;
    }

    public String getCustomNum() {
        return this.customNum;
    }

    public void setCustomNum(String customNum) {
        this.customNum = customNum;
    }

    public MsgType getMsgType() {
        return this.msgType;
    }

    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    public SendType getSendType() {
        return this.sendType;
    }

    public void setSendType(SendType sendType) {
        this.sendType = sendType;
    }

    public long getScheduleTime() {
        return this.scheduleTime;
    }

    public void setScheduleTime(long scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public long getDeadline() {
        return this.deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getBizType() {
        return this.bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public String getBatchName() {
        return this.batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public boolean isDistinctFlag() {
        return this.distinctFlag;
    }

    public void setDistinctFlag(boolean distinctFlag) {
        this.distinctFlag = distinctFlag;
    }

    public List<MediaItem> getMedias() {
        return this.medias;
    }

    public void setMedias(List<MediaItem> medias) {
        this.medias = medias;
    }

    public List<MessageData> getMsgs() {
        return this.msgs;
    }

    public void setMsgs(List<MessageData> msgs) {
        this.msgs = msgs;
    }

    public String getTemplateNo() {
        return this.templateNo;
    }

    public void setTemplateNo(String templateNo) {
        this.templateNo = templateNo;
    }
}
