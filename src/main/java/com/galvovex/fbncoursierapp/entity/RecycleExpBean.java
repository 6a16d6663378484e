/*
 * Maps a reply for one terminal: onlineStatus is a string code outside data, and data gives a box
 * number, the terminalId and a Grid of small, middle and big box counts.
 */
package com.galvovex.fbncoursierapp.entity;

public class RecycleExpBean {

    /**
     * returnCode : 1
     * returnMsg : success
     * onlineStatus : 1
     * data : {"strBoxNo":"004-04-04","grid":{"smBoxNum":"26","bigBoxNum":"8","midBoxNum":"9"},"terminalId":"BBX3ADBAT4VD8738"}
     */

    public int returnCode;
    public String returnMsg;
    public String onlineStatus;
    public Data data;

    public static class Data {
        /**
         * strBoxNo : 004-04-04
         * grid : {"smBoxNum":"26","bigBoxNum":"8","midBoxNum":"9"}
         * terminalId : BBX3ADBAT4VD8738
         */

        public String strBoxNo;
        public Grid grid;
        public String terminalId;

        /**
         * Grid is an inner class of the static Data, and its counts are strings, e.g. "26", which
         * need Integer.parseInt before any arithmetic.
         */
        public class Grid {
            /**
             * smBoxNum : 26
             * bigBoxNum : 8
             * midBoxNum : 9
             */

            public String smBoxNum;
            public String bigBoxNum;
            public String midBoxNum;
        }
    }
}
