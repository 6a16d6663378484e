/*
 * Maps a reply describing one terminal and the lockers that can be rented there: data holds a
 * Terminal with name and id and a list of Lockers, each with a rent flag, order count, name, ids,
 * pValue and type code.
 */
package com.galvovex.fbncoursierapp.entity;

import java.util.ArrayList;

/**
 * 可包柜信息
 */
public class CanBaoGuiInfoBean {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : {"terminal":{"terminalName":"999测试柜","terminalId":"BT3VDJ338VT4ADBX0C04"},"lockers":[{"isRent":0,"orderNum":1,"pName":"中箱","pId":"51","pValue":3,"type":"2"},{"isRent":0,"orderNum":1,"pName":"小箱","pId":"53","pValue":3,"type":"3"}]}
     */

    public int returnCode;
    public String returnMsg;
    public Data data;

    /**
     * Data, Terminal and Lockers are inner, not static, classes, so each instance keeps a
     * reference to its enclosing object and other code can only create one through an existing
     * outer instance, as in outer.new Data().
     */
    public class Data {
        /**
         * terminal : {"terminalName":"999测试柜","terminalId":"BT3VDJ338VT4ADBX0C04"}
         * lockers : [{"isRent":0,"orderNum":1,"pName":"中箱","pId":"51","pValue":3,"type":"2"},{"isRent":0,"orderNum":1,"pName":"小箱","pId":"53","pValue":3,"type":"3"}]
         */

        public Terminal terminal;
        public ArrayList<Lockers> lockers;

        public class Terminal {
            /**
             * terminalName : 999测试柜
             * terminalId : BT3VDJ338VT4ADBX0C04
             */

            public String terminalName;
            public String terminalId;
        }

        public class Lockers {
            /**
             * isRent : 0
             * orderNum : 1
             * pName : 中箱
             * pId : 51
             * pValue : 3
             * type : 2
             */

            public int isRent;
            public int orderNum;
            public String pName;
            public String pId;
            public int pValue;
            public String type;
            /**
             * lockersId has no key in the sample reply; if it is never set it stays null.
             */
            public String lockersId;
        }
    }
}
