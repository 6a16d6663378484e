/*
 * Maps a reply giving an openId and a terminalId; returnCode is a String here, and only the inner
 * Data is Serializable, not the outer class.
 */
package com.galvovex.fbncoursierapp.entity;

import java.io.Serializable;

public class GetTerminalNumBean {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : {"openId":"","terminalId":"129"}
     */

    public String returnCode;
    public String returnMsg;
    public Data data;

    public static class Data implements Serializable {
        /**
         * openId :
         * terminalId : 129
         */

        public String openId;
        public String terminalId;
    }
}
