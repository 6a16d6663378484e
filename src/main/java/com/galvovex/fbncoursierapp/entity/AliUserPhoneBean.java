/*
 * Holds a reply with returnCode, returnMsg and a data object carrying a user phone and a
 * cooperation company id, both as strings.
 */
package com.galvovex.fbncoursierapp.entity;

public class AliUserPhoneBean {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : {"userPhone":"","cooperationCompanyId":""}
     */

    public int returnCode;
    public String returnMsg;
    public Data data;
    public static class Data {
        /**
         * userPhone :
         * cooperationCompanyId :
         */

        public String userPhone;
        public String cooperationCompanyId;
    }
}
