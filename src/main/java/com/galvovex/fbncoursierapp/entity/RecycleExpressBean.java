/*
 * Maps the two-level list shown by PagerOverTimeAdapter: each Data is a terminal group with a name
 * and a sendList, and each SendList entry is one item with order number, store time, ids, phone
 * and two status codes.
 */
package com.galvovex.fbncoursierapp.entity;

import java.io.Serializable;
import java.util.ArrayList;

/** 一级列表集合  第一层为终端柜  第二层为当前终端柜下丢件集合
 *
 */
public class RecycleExpressBean {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : [{"sendList":[{"orderNum":"4567409505409","sendStatus":1,"terminalName":"第四餐厅","storeTime":"2017-07-31 11:19:57","terminalId":"3876","sendId":20171154,"phone":"","tackBackStatus":"1"}],"terminalName":"第四餐厅"}]
     */

    public int returnCode;
    public String returnMsg;
    public ArrayList<Data> data;

    public static class Data {
        /**
         * sendList : [{"orderNum":"4567409505409","sendStatus":1,"terminalName":"第四餐厅","storeTime":"2017-07-31 11:19:57","terminalId":"3876","sendId":20171154,"phone":"","tackBackStatus":"1"}]
         * terminalName : 第四餐厅
         */

        public String terminalName;
        /**
         * The adapter sizes and reads child rows from this list directly, so it must be non-null;
         * an empty list gives a group with zero children.
         */
        public ArrayList<SendList> sendList;

        public static class SendList implements Serializable{
            /**
             * orderNum : 4567409505409
             * sendStatus : 1
             * terminalName : 第四餐厅
             * storeTime : 2017-07-31 11:19:57
             * terminalId : 3876
             * sendId : 20171154
             * phone :
             * tackBackStatus : 1
             */

            public String orderNum;
            public int sendStatus;
            public String terminalName;
            public String storeTime;
            public String terminalId;
            public int sendId;
            public String phone;
            /**
             * When null, the adapter labels the row from sendStatus; otherwise it parses this
             * string as an int, e.g. "2" gives the failed-recycling row with a call area.
             */
            public String tackBackStatus;
        }
    }
}
