/*
 * Maps the courier profile reply: data carries name, phone, images, the express company as both a
 * key and a display name, the last login device, a data_value string, status and account.
 */
package com.galvovex.fbncoursierapp.entity;

public class ExpresserPersonInfoBean {

    /**
     * returnCode : 1
     * returnMsg :
     * data : {"headImgUrl":"","courierName":"","identityImg":"","phone":"","userId":428,"userstat":"4","data_value":"320140","express":"12120298bbca60b535bf","identitycard":"","expressName":"申通","lastLoginDevice":"华为","expressLogo":"","account":"0"}
     */

    public int returnCode;
    public String returnMsg;
    public Data data;

    public static class Data {
        /**
         * headImgUrl :
         * courierName :
         * identityImg :
         * phone :
         * userId : 428
         * userstat : 4
         * data_value : 320140
         * express : 12120298bbca60b535bf
         * identitycard :
         * expressName : 申通
         * lastLoginDevice : 华为
         * expressLogo :
         * account : 0
         */

        public String headImgUrl;
        public String courierName;
        public String identityImg;
        public String phone;
        public int userId;
        /**
         * userstat and account are declared int although the sample writes them as quoted strings
         * such as "4" and "0"; userId is an int as well.
         */
        public int userstat;
        public String data_value;
        public String express;
        public String identitycard;
        public String expressName;
        public String lastLoginDevice;
        public String expressLogo;
        public int account;
    }
}
