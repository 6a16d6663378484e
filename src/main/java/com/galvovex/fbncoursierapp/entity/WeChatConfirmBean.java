/*
 * Maps the reply after payment: data carries an order number, nonce, signature, package, an MD5
 * field and a timestamp, all as strings, and both levels are Serializable.
 */
package com.galvovex.fbncoursierapp.entity;

import java.io.Serializable;

/** 微信付款后确认接口返回数据
 *
 */
public class WeChatConfirmBean implements Serializable{

    /**
     * returnCode : 1
     * returnMsg : success
     * data : {"orderNo":"","nonceStr":"","paySign":"","appPackage":"Sign=WXPay","MD5":"","timestamp":""}
     */

    public int returnCode;
    public String returnMsg;
    public Data data;

    public static class Data implements Serializable{
        /**
         * orderNo :
         * nonceStr :
         * paySign :
         * appPackage : Sign=WXPay
         * MD5 :
         * timestamp :
         */

        public String orderNo;
        public String nonceStr;
        public String paySign;
        /**
         * The sample fills appPackage with the fixed text Sign=WXPay while the other fields are
         * empty.
         */
        public String appPackage;
        public String MD5;
        public String timestamp;
    }
}
