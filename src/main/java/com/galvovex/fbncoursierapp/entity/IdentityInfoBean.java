package com.galvovex.fbncoursierapp.entity;

public class IdentityInfoBean {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : {"userstat":0,"expresslogo":"","stat":"0","phone":"","unionid":"unionid","username":"快递员","openid":"openid"}
     */

    public int returnCode;
    public String returnMsg;
    public Data data;

    public static class Data {
        /**
         * userstat : 0
         * expresslogo
         * stat 0
         * phone
         * unionid unionid
         * username 快递员
         * openid openid
         */

        public int userstat;
        public String expresslogo;
        /**
         * stat is text ("0") while userstat is an int. They are separate fields.
         */
        public String stat;
        public String phone;
        public String unionid;
        public String username;
        public String openid;
    }
}
