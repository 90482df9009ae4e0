/*
 * Holds account details: account, name, identifier, brief, business names, balance and a reserve
 * field. Every field has a getter and a setter with no validation. toString prints the array
 * elements rather than the array reference.
 */
package com.norsarex.common.entity;

import java.util.Arrays;

public class AccountInfo {
    private String account; //用户账号
    private String name; //用户名称
    private String identify; //用户标识
    private String userBrief; //用户简介
    /**
     * The array is stored and returned by reference, so changes the caller makes to it later show
     * up here.
     */
    private String[] bizNames; //用户业务
    /**
     * Balance is 0 when it is never set.
     */
    private long balance; //余额
    private String reserve; //预留字段
    
    public String getAccount() {
        return this.account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentify() {
        return this.identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getUserBrief() {
        return this.userBrief;
    }

    public void setUserBrief(String userBrief) {
        this.userBrief = userBrief;
    }

    public String[] getBizNames() {
        return this.bizNames;
    }

    public void setBizNames(String[] bizNames) {
        this.bizNames = bizNames;
    }

    public long getBalance() {
        return this.balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public String getReserve() {
        return this.reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" when bizNames was never set.
        return "AccountInfo [account=" + this.account + ", name=" + this.name + ", identify=" + this.identify + ", userBrief=" + this.userBrief +
                ", bizNames=" + Arrays.toString(this.bizNames) + ", balance=" + this.balance + ", reserve=" + this.reserve + "]";
    }
}
