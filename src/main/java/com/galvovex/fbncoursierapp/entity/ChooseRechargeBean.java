/*
 * Maps the list of recharge options: each Data entry is a type with a label, a numeric typeId and
 * a list of products, each with an id, a name and an int value. All three levels are Serializable.
 */
package com.galvovex.fbncoursierapp.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ChooseRechargeBean implements Serializable {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : [{"typeName":"充10元有10元U币","courierRechargeProductList":[{"productId":"5","productName":"10元U币","productValue":10}],"typeId":1},{"typeName":"充20元有30元U币","courierRechargeProductList":[{"productId":"6","productName":"30元U币","productValue":30}],"typeId":2},{"typeName":"充50元有100元U币","courierRechargeProductList":[{"productId":"7","productName":"100元U币","productValue":100}],"typeId":3},{"typeName":"充100元有300元U币","courierRechargeProductList":[{"productId":"8","productName":"300元U币","productValue":300}],"typeId":4},{"typeName":"自定义金额","courierRechargeProductList":[],"typeId":99}]
     */

    public int returnCode;
    public String returnMsg;
    public ArrayList<Data> data;

    public static class Data implements Serializable{
        /**
         * typeName : 充10元有10元U币
         * courierRechargeProductList : [{"productId":"5","productName":"10元U币","productValue":10}]
         * typeId : 1
         */

        public String typeName;
        public int typeId;
        /**
         * In the sample, typeId 2 carries one product whose productValue is 30, while the
         * custom-amount entry with typeId 99 has an empty product list, so code reading products
         * must handle zero entries.
         */
        public ArrayList<CourierRechargeProductList> courierRechargeProductList;

        public static class CourierRechargeProductList implements Serializable{
            /**
             * productId : 5
             * productName : 10元U币
             * productValue : 10
             */

            public String productId;
            public String productName;
            public int productValue;
        }
    }
}
