/*
 * Maps a reply listing terminals: data wraps terminalList, and each entry gives a model, a string
 * terminalId, an int id and a display name.
 */
package com.galvovex.fbncoursierapp.entity;

import java.util.ArrayList;

/**所有终端柜
 */
public class AllTerminalListBean {

    /**
     * returnCode : 2
     * returnMsg : success
     * data : {"terminalList":[{"model":"smart","terminalId":"3876","id":369,"terminalName":"第四餐厅"}]}
     */

    public int returnCode;
    public String returnMsg;
    public Data data;
    public static class Data {
        public ArrayList<TerminalList> terminalList;
        public static class TerminalList {
            /**
             * model : smart
             * terminalId : 3876
             * id : 369
             * terminalName : 第四餐厅
             */

            public String model;
            public String terminalId;
            /**
             * id is an int kept apart from the string terminalId; the sample pairs id 369 with
             * terminalId 3876.
             */
            public int id;
            public String terminalName;

        }
    }
}
