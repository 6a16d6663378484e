/*
 * Maps a reply about one box: data has an int flag, a store time, a box number and an order
 * number.
 */
package com.galvovex.fbncoursierapp.entity;

import java.io.Serializable;

public class IsBoxClosing implements Serializable{

    /**
     * returnCode : 1
     * returnMsg : success
     * data : {"flag":0,"storeTime":"2018-04-04 10:32:00","strBoxNo":"999-5-保姆","orderNo":"WD4RVJ248AT3ADBX1eq3"}
     */

    public int returnCode;
    public String returnMsg;
    public Data data;

    /**
     * Data is an inner class, so serializing it also writes the enclosing IsBoxClosing, which is
     * Serializable too.
     */
    public class Data implements Serializable{
        /**
         * flag : 0
         * storeTime : 2018-04-04 10:32:00
         * strBoxNo : 999-5-保姆
         * orderNo : WD4RVJ248AT3ADBX1eq3
         */

        public int flag;
        public String storeTime;
        public String strBoxNo;
        public String orderNo;
    }
}
