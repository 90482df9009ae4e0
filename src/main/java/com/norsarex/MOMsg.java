/*
 * A plain holder for one upstream message: phone, content, type, the number it was sent to,
 * service type, receive time, a reserve field and a protobuf UUID response id. Every field is set
 * and read through its matching accessor pair. The deprecated getters give the same data under
 * older names. getReceivetime formats the stored time with a formatter shared through CommonUtil.
 */
package com.norsarex;

import com.norsarex.common.util.CommonUtil;
import com.norsarex.common.util.UUIDUtil;
import com.xuanwu.msggate.common.protobuf.CommonItem;

/**
 *
 * 功能描述：上行消息对象
 *
 */
public class MOMsg {
    private String phone;
    private String content;
    private int msgType;
    private String sepcNumber;
    private String serviceType;
    private long recevieTime;
    private String reserve;
    private CommonItem.UUID respId;

    /**
     * Always returns an empty string, whatever the object holds.
     */
    @Deprecated
    public String getId() {
        return "";
    }

    @Deprecated
    public String getSrcterminalid() {
        return phone;
    }

    @Deprecated
    public String getMsgcontent() {
        return content;
    }

    @Deprecated
    public String getDestid() {
        return sepcNumber;
    }

    /**
     * Locks on the shared formatter so that concurrent callers cannot use the same instance at the
     * same time.
     */
    @Deprecated
    public String getReceivetime() {
        synchronized (CommonUtil.sdf) {
            return CommonUtil.sdf.format(recevieTime);
        }
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getSepcNumber() {
        return sepcNumber;
    }

    public void setSepcNumber(String sepcNumber) {
        this.sepcNumber = sepcNumber;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public long getRecevieTime() {
        return recevieTime;
    }

    public void setRecevieTime(long recevieTime) {
        this.recevieTime = recevieTime;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public CommonItem.UUID getRespId() {
        return respId;
    }

    public void setRespId(CommonItem.UUID respId) {
        this.respId = respId;
    }

    /**
     * respId is turned into text by UUIDUtil rather than the protobuf object's own toString.
     */
    @Override
    public String toString() {
        return "MOMsg [phone=" + phone + ", content=" + content + ", msgType="
                + msgType + ", sepcNumber=" + sepcNumber + ", serviceType="
                + serviceType + ", recevieTime=" + recevieTime + ", reserve="
                + reserve + ", respId=" + UUIDUtil.tranUUID2String(respId) + "]";
    }

}
