/*
 * Maps the renewal reply for one terminal: data holds a Terminal with name and id and a list of
 * Relet entries, each a rented locker with its name, ids, type, order id and rent end time.
 */
package com.galvovex.fbncoursierapp.entity;

import java.util.ArrayList;

/**
 * 续租可暴柜子信息
 */
public class ReletBaoGuiBoxInfoBean {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : {"terminal":{"terminalName":"999测试柜","terminalId":"BT3VDJ338VT4ADBX0C04"},"relet":[{"pName":"中箱","lockersId":"36","type":"2","orderId":"C2019102812393600277","rentEndTime":"2019-10-29 00:00:00"},{"pName":"小箱","lockersId":"1","type":"3","orderId":"C2019102415430400287","rentEndTime":"2019-10-29 00:00:00"}]}
     */

    public int returnCode;
    public String returnMsg;
    public Data data;

    public static class Data {
        /**
         * terminal : {"terminalName":"999测试柜","terminalId":"BT3VDJ338VT4ADBX0C04"}
         * relet : [{"pName":"中箱","lockersId":"36","type":"2","orderId":"C2019102812393600277","rentEndTime":"2019-10-29 00:00:00"},{"pName":"小箱","lockersId":"1","type":"3","orderId":"C2019102415430400287","rentEndTime":"2019-10-29 00:00:00"}]
         */

        public Terminal terminal;
        public ArrayList<Relet> relet;

        /**
         * Terminal is an inner class while Relet is static, so a Terminal can only be built
         * through an enclosing Data instance.
         */
        public class Terminal {
            /**
             * terminalName : 999测试柜
             * terminalId : BT3VDJ338VT4ADBX0C04
             */

            public String terminalName;
            public String terminalId;
        }

        public static class Relet {
            /**
             * pName : 中箱
             * lockersId : 36
             * type : 2
             * orderId : C2019102812393600277
             * rentEndTime : 2019-10-29 00:00:00
             */

            public String pName;
            public String lockersId;
            public String type;
            public String orderId;
            public String rentEndTime;
            /**
             * pValue, orderNum and pId have no keys in the sample; if never set, the ints stay 0
             * and pId stays null.
             */
            public int pValue;
            public int orderNum;
            public String pId;
        }
    }
}
