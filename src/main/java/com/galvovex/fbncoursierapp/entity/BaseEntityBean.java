/*
 * Reads a reply only for returnCode and returnMsg; Data declares no fields, so no data contents
 * are kept in it.
 */
package com.galvovex.fbncoursierapp.entity;

/**应对数据为空情况
 *
 */
public class BaseEntityBean {

    /**
     * returnCode : 5997
     * returnMsg : 暂没有数据
     * data : {}
     */

    public int returnCode;
    public String returnMsg;
    public Data data;

    public static class Data {
    }
}
