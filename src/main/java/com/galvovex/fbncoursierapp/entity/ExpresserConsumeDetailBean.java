/*
 * Maps a list of consumption rows, each a terminalId string plus int account, count and id values,
 * e.g. account 12 with count 5 in the sample.
 */
package com.galvovex.fbncoursierapp.entity;

import java.util.List;

public class ExpresserConsumeDetailBean {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : [{"terminalId":"终端号","account":12,"count":5,"id":123456}]
     */

    public int returnCode;
    public String returnMsg;
    public List<Data> data;

    public static class Data {
        /**
         * terminalId : 终端号
         * account : 12
         * count : 5
         * id : 123456
         */

        public String terminalId;
        public int account;
        public int count;
        public int id;
    }
}
