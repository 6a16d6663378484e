/*
 * Maps a list of recharge records, each with a time string, a payment type label, an int money
 * amount and an order number.
 */
package com.galvovex.fbncoursierapp.entity;

import java.util.List;

public class ExpresserRegRecordBean {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : [{"rechargeTime":"2018-06-01 16:38:48","rechargeType":"微信","money":100,"ordernum":1}]
     */

    public int returnCode;
    public String returnMsg;
    public List<Data> data;

    public static class Data {
        /**
         * rechargeTime : 2018-06-01 16:38:48
         * rechargeType : 微信
         * money : 100
         * ordernum : 1
         */

        public String rechargeTime;
        public String rechargeType;
        public int money;
        /**
         * ordernum is a boxed Long, so it may be null.
         */
        public Long ordernum;
    }
}
