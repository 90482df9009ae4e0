package com.norsarex.common.entity;

import java.util.UUID;

/**
 * The gateway's response as read back by MTSupport.getResponse. A result of 0 is success.
 */
public class GsmsResponse {
    private UUID uuid; //请求ID
    private int result; //结果码
    private String message; //结果描述
    private String attributes; //扩展属性

    public UUID getUuid() {
        return this.uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public int getResult() {
        return this.result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAttributes() {
        return this.attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }
}
