/*
 * Maps the carousel reply: data is a list of entries, each with an image field, a target address,
 * a type code, an id, a creator and three time objects for begin, creation and end. The three time
 * classes declare the same nine fields and differ only in field order, yet as separate Java types
 * none can be assigned to another.
 */
package com.galvovex.fbncoursierapp.entity;

import java.util.List;

/** viewpager轮播bean类
 *
 */
public class ViewpagerBean {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : [{"adtbegintime":{"timezoneOffset":-480,"minutes":2,"month":7,"date":4,"year":117,"seconds":38,"hours":17,"day":5,"time":1501838558000},"imagadd":"","creattime":{"day":0,"timezoneOffset":-480,"minutes":14,"month":7,"date":5,"year":117,"seconds":54,"hours":10,"time":1501898094000},"adtadd":"www.baidu.com","id":1,"adtendtime":{"timezoneOffset":-480,"minutes":2,"month":7,"date":25,"year":117,"seconds":38,"hours":17,"day":5,"time":1503652958000},"creator":"1","adttype":"1"}]
     */

    public int returnCode;
    public String returnMsg;
    public List<Data> data;

    public static class Data {
        /**
         * adtbegintime : {"timezoneOffset":-480,"minutes":2,"month":7,"date":4,"year":117,"seconds":38,"hours":17,"day":5,"time":1501838558000}
         * imagadd :
         * creattime : {"day":0,"timezoneOffset":-480,"minutes":14,"month":7,"date":5,"year":117,"seconds":54,"hours":10,"time":1501898094000}
         * adtadd : www.baidu.com
         * id : 1
         * adtendtime : {"timezoneOffset":-480,"minutes":2,"month":7,"date":25,"year":117,"seconds":38,"hours":17,"day":5,"time":1503652958000}
         * creator : 1
         * adttype : 1
         */

        public Adtbegintime adtbegintime;
        public String imagadd;
        public Creattime creattime;
        public String adtadd;
        public int id;
        public Adtendtime adtendtime;
        public String creator;
        public String adttype;

        /**
         * The nine fields have the names of java.util.Date's bean properties, such as getYear,
         * getMonth and getTimezoneOffset.
         */
        public static class Adtbegintime {
            /**
             * timezoneOffset : -480
             * minutes : 2
             * month : 7
             * date : 4
             * year : 117
             * seconds : 38
             * hours : 17
             * day : 5
             * time : 1501838558000
             */

            public int timezoneOffset;
            public int minutes;
            public int month;
            public int date;
            public int year;
            public int seconds;
            public int hours;
            public int day;
            /**
             * time is a boxed Long, so it stays null when missing and unboxing it then throws
             * NullPointerException; the other fields are primitive ints that default to 0.
             */
            public Long time;
        }

        /**
         * Creattime lists day first but otherwise declares the same fields as Adtbegintime.
         */
        public static class Creattime {
            /**
             * day : 0
             * timezoneOffset : -480
             * minutes : 14
             * month : 7
             * date : 5
             * year : 117
             * seconds : 54
             * hours : 10
             * time : 1501898094000
             */

            public int day;
            public int timezoneOffset;
            public int minutes;
            public int month;
            public int date;
            public int year;
            public int seconds;
            public int hours;
            public Long time;
        }

        /**
         * Adtendtime has the same fields in the same order as Adtbegintime; its sample time
         * 1503652958000 is larger than the begin sample 1501838558000.
         */
        public static class Adtendtime {
            /**
             * timezoneOffset : -480
             * minutes : 2
             * month : 7
             * date : 25
             * year : 117
             * seconds : 38
             * hours : 17
             * day : 5
             * time : 1503652958000
             */

            public int timezoneOffset;
            public int minutes;
            public int month;
            public int date;
            public int year;
            public int seconds;
            public int hours;
            public int day;
            public Long time;
        }
    }
}
