/*
 * Maps a reply whose data is a list of companies, each a key and a display value.
 */
package com.galvovex.fbncoursierapp.entity;

import java.util.List;

public class CompanyInfoBean {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : [{"myValue":"圆通","myKey":"1120298b20ca62b535be"},{"myValue":"申通","myKey":"12120298bbca60b535bf"},{"myValue":"中通","myKey":"13120298bbca60b535bf"},{"myValue":"顺丰","myKey":"1120298b50ca62b535bf"}]
     */

    public int returnCode;
    public String returnMsg;
    public List<Company> data;

    public static class Company {
        @Override
		public String toString() {
			// Formats both fields in brackets; with myValue "a" and myKey "b" it returns Company
			// [myValue=a, myKey=b].
			return "Company [myValue=" + myValue + ", myKey=" + myKey + "]" ;
		}
		/**
         * myValue : 圆通
         * myKey : 1120298b20ca62b535be
         */

        public String myValue;
        public String myKey;
    }
}
