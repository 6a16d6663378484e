/*
 * Maps a reply whose data is a list of terminals, each a display name and a terminalId, both held
 * as strings.
 */
package com.galvovex.fbncoursierapp.entity;

import java.util.List;

public class BaoGuiTerminalBean {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : [{"terminalName":"42001","terminalId":"BT3VDJ338VT4ADBX0315"}]
     */

    public int returnCode;
    public String returnMsg;
    public List<Data> data;

    public static class Data {
        /**
         * terminalName : 42001
         * terminalId : BT3VDJ338VT4ADBX0315
         */

        public String terminalName;
        public String terminalId;
    }
}
