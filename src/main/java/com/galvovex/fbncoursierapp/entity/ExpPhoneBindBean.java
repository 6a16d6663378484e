/*
 * Maps the reply to binding a phone: data holds the resulting account record, with login
 * identifiers, profile image links, phone, user name, express company, status and type codes and
 * userId.
 */
package com.galvovex.fbncoursierapp.entity;

public class ExpPhoneBindBean {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : {"headImgUrl":"","openid":"","password":"","unionid":"","identitycard":0,"phone":"","account":0,"identityimg":"","userStat":"1","username":"","express":"","expressLogo":"","usertype":"2","userId":400027}
     */

    public int returnCode;
    public String returnMsg;
    public Data data;

    public static class Data {
        /**
         * headImgUrl :
         * openid :
         * password :
         * unionid :
         * identitycard : 0
         * phone :
         * account : 0
         * identityimg :
         * userStat : 1
         * username :
         * express :
         * expressLogo :
         * usertype : 2
         * userId : 400027
         */

        public String headImgUrl;
        public String openid;
        public String password;
        public String unionid;
        /**
         * identitycard is a boxed Long, so it may be null and unboxing it to long then throws
         * NullPointerException; account and userId are ints, while userStat and usertype are
         * strings.
         */
        public Long identitycard;
        public String phone;
        public int account;
        public String identityimg;
        public String userStat;
        public String username;
        public String express;
        public String expressLogo;
        public String usertype;
        public int userId;
    }
}
