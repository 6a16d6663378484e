/*
 * Maps the pre-payment summary for a locker rental: data combines a recharge product, an int
 * account value, the terminal to rent at and a list of lockers with an order count each; every
 * class is Serializable, so the whole summary can go into an Intent or Bundle.
 */
package com.galvovex.fbncoursierapp.entity;

import java.io.Serializable;
import java.util.List;

public class LockersRentPayInfoBean  implements Serializable{

    /**
     * returnCode : 1
     * returnMsg : success
     * data : {"lockersRentPay":[{"orderNum":1,"lockersId":92}],"wxRecharge":{"productId":"5","productValue":10,"productName":"10元U币"},"account":6,"wxTerminal":{"terminalName":"iPhone的测试柜","terminalId":"BT3VDJ338VT4ADBX0882"}}
     */

    public int returnCode;
    public String returnMsg;
    public Data data;

    public static class Data implements Serializable{
        /**
         * lockersRentPay : [{"orderNum":1,"lockersId":92}]
         * wxRecharge : {"productId":"5","productValue":10,"productName":"10元U币"}
         * account : 6
         * wxTerminal : {"terminalName":"iPhone的测试柜","terminalId":"BT3VDJ338VT4ADBX0882"}
         */

        public WxRecharge wxRecharge;
        /**
         * account is a plain int; the sample gives 6 next to a product whose productValue is 10.
         */
        public int account;
        public WxTerminal wxTerminal;
        public List<LockersRentPay> lockersRentPay;

        public static class WxRecharge implements Serializable{
            /**
             * productId : 5
             * productValue : 10
             * productName : 10元U币
             */

            public String productId;
            public int productValue;
            public String productName;
        }

        public static class WxTerminal implements Serializable{
            /**
             * terminalName : iPhone的测试柜
             * terminalId : BT3VDJ338VT4ADBX0882
             */

            public String terminalName;
            public String terminalId;
        }

        /**
         * Pairs a lockersId, kept as a String though the sample sends the number 92, with an int
         * orderNum that is 1 in the sample.
         */
        public static class LockersRentPay implements Serializable{
            /**
             * orderNum : 1
             * lockersId : 92
             */

            public int orderNum;
            public String lockersId;
        }
    }
}
