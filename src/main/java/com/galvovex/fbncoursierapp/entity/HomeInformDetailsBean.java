/*
 * Maps the reply for one notice: data gives the message page link and an id, and id is a String
 * though the sample sends the number 68.
 */
package com.galvovex.fbncoursierapp.entity;

public class HomeInformDetailsBean {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : {"messageUrl":"https://mp.weixin.qq.com/s/gYwMEGTgMIPWe7nwNphpRg","id":68}
     */

    public int returnCode;
    public String returnMsg;
    public Data data;

    public static class Data {
        /**
         * messageUrl : https://mp.weixin.qq.com/s/gYwMEGTgMIPWe7nwNphpRg
         * id : 68
         */

        public String messageUrl;
        public String id;
    }
}
