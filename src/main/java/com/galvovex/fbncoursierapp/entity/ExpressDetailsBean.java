/*
 * Maps the detail reply for one stored item: data gives its order number, terminal, box number,
 * store and take-out times, phone, sendId and the sendStatus and tackBackStatus codes.
 */
package com.galvovex.fbncoursierapp.entity;

import java.io.Serializable;

public class ExpressDetailsBean implements Serializable {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : {"takeOutTime":"","orderNum":"5794336671871","sendStatus":"1","terminalName":"42to009","storeTime":"2017-08-01 11:17:19","terminalId":"BT3VDJ338VT4ADBX2420","sendId":2177215,"phone":"","tackBackStatus":"1","strBoxNo":""}
     */

    public Data data;
    /**
     * Unlike most replies here, returnCode is a String, so it must be compared with equals against
     * "1", not with ==.
     */
    public String returnCode;
    public String returnMsg;

    public static class Data implements Serializable{
        /**
         * takeOutTime :
         * orderNum : 5794336671871
         * sendStatus : 1
         * terminalName : 42to009
         * storeTime : 2017-08-01 11:17:19
         * terminalId : BT3VDJ338VT4ADBX2420
         * sendId : 2177215
         * phone :
         * tackBackStatus : 1
         * strBoxNo :
         */

        public String takeOutTime;
        public String orderNum;
        /**
         * Both status codes are strings here, while RecycleExpressBean.Data.SendList keeps
         * sendStatus as an int.
         */
        public String sendStatus;
        public String terminalName;
        public String storeTime;
        public String terminalId;
        public int sendId;
        public String phone;
        public String tackBackStatus;
        public String strBoxNo;
    }
}
