/*
 * Maps a reply whose data is a list of rent periods with start and end time strings, a
 * compensateTime and an order count; every level is Serializable, so it can be put in an Intent or
 * Bundle.
 */
package com.galvovex.fbncoursierapp.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class BaoGuiYuePayBean implements Serializable {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : [{"rentEndTime":"2019-10-29 09:58:18","rentStartTime":"2019-10-24 14:07:27","compensateTime":5283,"orderNum":5}]
     */

    public int returnCode;
    public String returnMsg;
    public ArrayList<Data> data;

    public static class Data implements Serializable {
        /**
         * rentEndTime : 2019-10-29 09:58:18
         * rentStartTime : 2019-10-24 14:07:27
         * compensateTime : 5283
         * orderNum : 5
         */

        public String rentEndTime;
        public String rentStartTime;
        /**
         * compensateTime is text here even though the sample gives the plain number 5283.
         */
        public String compensateTime;
        public int orderNum;
    }
}
