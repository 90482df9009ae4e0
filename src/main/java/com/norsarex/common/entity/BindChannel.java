/*
 * Holds a channel binding as three Strings: carrier, spec number and send type. Each has a plain
 * getter and setter with no checks, and toString lists all three.
 */
package com.norsarex.common.entity;

public class BindChannel {
    private String carrier; //运营商
    private String specNumber; //特服号/码号
    private String sendType; //发送类型
    
    public String getCarrier() {
        return this.carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getSpecNumber() {
        return this.specNumber;
    }

    public void setSpecNumber(String specNumber) {
        this.specNumber = specNumber;
    }

    public String getSendType() {
        return this.sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    @Override
    public String toString() {
        return "BindChannel [carrier=" + this.carrier + ", specNumber=" + this.specNumber + ", sendType=" + this.sendType + "]";
    }
}
