/*
 * Maps the courier login reply: data holds the account record with login identifiers, profile
 * links, phone, user and express company names, an account value, status, type and userId.
 */
package com.galvovex.fbncoursierapp.entity;

public class ExpresserLodinBean {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : {"password":"","headImgUrl":"","openid":"","phone":"","unionid":"","identitycard":"","account":9000,"identityimg":"","userStat":1,"username":"","express":"圆通","expressLogo":"","usertype":"2","userId":1}
     */

    public int returnCode;
    public String returnMsg;
    public Data data;

    public static class Data {
        /**
         * password :
         * headImgUrl :
         * openid :
         * phone :
         * unionid :
         * identitycard :
         * account : 9000
         * identityimg :
         * userStat : 1
         * username :
         * express : 圆通
         * expressLogo :
         * usertype : 2
         * userId : 1
         */

        public String password;
        public String headImgUrl;
        public String openid;
        public String phone;
        public String unionid;
        public String identitycard;
        /**
         * account, userStat and userId are ints, while identitycard and usertype stay strings; the
         * sample gives account 9000 and userStat 1.
         */
        public int account;
        public String identityimg;
        public int userStat;
        public String username;
        public String express;
        public String expressLogo;
        public String usertype;
        public int userId;
    }
}
