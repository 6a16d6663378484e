/*
 * Maps a list of item records: each Data row gives the order number, terminal and box, store and
 * take-out times, phone, courier company name and link, a status code with its display name, a
 * recycling status and an isChange flag. Both levels are Serializable.
 */
package com.galvovex.fbncoursierapp.entity;

import java.io.Serializable;
import java.util.List;

public class ExpressRecodeBean implements Serializable {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : [{"takeOutTime":"","orderNum":"4567409505409","sendInforStat":1,"sendInformationStatusName":"待确认件","terminalName":"第四餐厅","storeTime":"2017-07-31 11:19:57","endUserLoginId":"","terminalId":"3876","sendId":"DW3VDJ338VT4ADBX2067","phone":"","tackBackStatus":"1","expName":"韵达快递","strBoxNo":"042-03-01","isChange":"is_allow","expUrl":""}]
     */

    public int returnCode;
    public String returnMsg;
    public List<Data> data;

    public static class Data implements Serializable {
        /**
         * takeOutTime :
         * orderNum : 4567409505409
         * sendInforStat : 1
         * sendInformationStatusName : 待确认件
         * terminalName : 第四餐厅
         * storeTime : 2017-07-31 11:19:57
         * endUserLoginId :
         * terminalId : 3876
         * sendId : DW3VDJ338VT4ADBX2067
         * phone :
         * tackBackStatus : 1
         * expName : 韵达快递
         * strBoxNo : 042-03-01
         * isChange : is_allow
         * expUrl :
         */

        public String takeOutTime;
        public String orderNum;
        /**
         * sendInforStat is the numeric status and sendInformationStatusName the label the reply
         * sends with it, so the text need not be derived on the client.
         */
        public int sendInforStat;
        public String sendInformationStatusName;
        public String terminalName;
        public String storeTime;
        public String endUserLoginId;
        public String terminalId;
        /**
         * sendId is a String here, whereas the other item beans hold it as a number.
         */
        public String sendId;
        public String phone;
        public String tackBackStatus;
        public String expName;
        public String strBoxNo;
        public String isChange;
        public String expUrl;
    }
}
