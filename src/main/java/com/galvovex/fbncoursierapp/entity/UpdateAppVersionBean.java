/*
 * Maps the app update reply: data describes one release with a file path, id, type, validity flag,
 * creation time, flag, description text, creator and version string.
 */
package com.galvovex.fbncoursierapp.entity;

/**
 * 应用更新bean类
 */
public class UpdateAppVersionBean {

    /**
     * returnCode : 1
     * returnMsg : success
     * data : {"filepath":"","id":1,"type":"2","valid":true,"createtime":1502107856000,"flag":0,"description":"1.若干问题完全修复2.界面修改3.某某功能移除","creator":"1","version":"131432"}
     */

    public int returnCode;
    public String returnMsg;
    public Data data;

    public static class Data {
        /**
         * filepath :
         * id : 1
         * type : 2
         * valid : true
         * createtime : 1502107856000
         * flag : 0
         * description : 1.若干问题完全修复2.界面修改3.某某功能移除
         * creator : 1
         * version : 131432
         */

        public String filepath;
        public int id;
        public String type;
        /**
         * valid and createtime are strings, though the sample gives a boolean and a plain number,
         * so code comparing them must parse them first.
         */
        public String valid;
        public String createtime;
        public int flag;
        public String description;
        public String creator;
        public String version;
    }
}
