package com.norsarex.common.entity;

/**
 * Account that logs in to the gateway. The password starts as "", so a caller that holds only a
 * private key can still log in with a signature.
 */
public class Account {
    private String name; //账号
    private String password = ""; //密码
    private String from; //接入扩展信息
    private String privateKey; //签名密钥

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFrom() {
        return this.from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getPrivateKey() {
        return this.privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }
}
