/*
 * Maps a reply giving a terminal's small, middle and big box counts as strings, plus a
 * rentEndTime; Data is an inner class, serialized together with its Serializable outer instance.
 */
package com.galvovex.fbncoursierapp.entity;

import java.io.Serializable;

public class TerminalBoxNumBean implements Serializable{

    /**
     * returnCode : 1
     * returnMsg : success
     * data : {"smBoxNum":"54","bigBoxNum":"20","midBoxNum":"24"}
     */

    public int returnCode;
    public String returnMsg;
    public Data data;

    public class Data implements Serializable{
        /**
         * smBoxNum : 54
         * bigBoxNum : 20
         * midBoxNum : 24
         */

        public String rentEndTime;
        public String smBoxNum;
        public String bigBoxNum;
        public String midBoxNum;
    }
}
