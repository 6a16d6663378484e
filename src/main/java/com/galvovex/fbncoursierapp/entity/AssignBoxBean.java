/*
 * Carries a box pre-assignment reply whose data gives a box number string and a long sendId; both
 * levels are Serializable, so the reply can go into an Intent or Bundle.
 */
package com.galvovex.fbncoursierapp.entity;

import java.io.Serializable;

public class AssignBoxBean implements Serializable {

    /** 预分配终端号
     * returnCode : 1
     * returnMsg : success
     * data : {"strBoxNo":"369-02-12","sendId":20171165}
     */

    public int returnCode;
    public String returnMsg;
    public Data data;

    public static class Data implements Serializable {
        /**
         * strBoxNo : 369-02-12
         * sendId : 20171165
         */

        public String strBoxNo;
        public long sendId;
    }
}
