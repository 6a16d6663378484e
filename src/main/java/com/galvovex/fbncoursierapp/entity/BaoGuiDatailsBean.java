/*
 * Maps a reply whose data is a list of rows, each naming a terminal, an order id, rent start and
 * end time strings, and a pValue and orderNum.
 */
package com.galvovex.fbncoursierapp.entity;

import java.util.List;

/**
 * 已寄明细数据信息
 */
public class BaoGuiDatailsBean {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : [{"pValue":7,"terminalName":"999测试柜","orderNum":1,"orderId":"C2019110213285400583","rentStartTime":"2019-11-02 13:28:54","rentEndTime":"2019-11-02 13:33:51"}]
     */

    public int returnCode;
    public String returnMsg;
    public List<Data> data;

    public static class Data {
        /**
         * pValue : 7
         * terminalName : 999测试柜
         * orderNum : 1
         * orderId : C2019110213285400583
         * rentStartTime : 2019-11-02 13:28:54
         * rentEndTime : 2019-11-02 13:33:51
         */

        public int pValue;
        public String terminalName;
        /**
         * orderNum is kept as a String, unlike the int pValue beside it.
         */
        public String orderNum;
        public String orderId;
        public String rentStartTime;
        public String rentEndTime;
    }
}
