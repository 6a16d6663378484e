/*
 * A greenDAO entity stored in HIS_SEND_INFO by HisSendInfoDao. It holds the same fields as
 * CurSendInfo, plus takeoutTime as a twelfth and last column. Field order matches the table's
 * column order. The DAO builds objects through the full constructor when loading rows and uses the
 * setters when refreshing an object it already holds. The two entities are separate types with no
 * shared base, so a change to one is not reflected in the other.
 */
package com.galvovex.fbncoursierapp.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A parcel that has left its locker (the history records), cached from the server.
 */
@Entity
public class HisSendInfo {
    /**
     * Null until stored: the DAO leaves _id unbound for a null id, SQLite assigns the row id, and
     * the DAO sets it here after the insert.
     */
    @Id
    private Long id;
    private String orderNum;
    private String phone;
    private String sendId;
    /**
     * This is a primitive, so it is never null: it is 0 on a fresh no-arg instance and is stored
     * in a NOT NULL column.
     */
    private int sendInformationSattus;
    private String storageGridId;
    private String storeTime;
    private String takeBackStatus;
    private String terminalId;
    private String terminalName;
    private String isChange;
    /**
     * Maps to ordinal 11, column TAKEOUT_TIME; it is the only field CurSendInfo does not have.
     */
    private String takeoutTime;

    /**
     * The parameter order must match the cursor order in HisSendInfoDao.readEntity; swapping two
     * String parameters would still compile but would load values into the wrong fields.
     */
    public HisSendInfo(Long id, String orderNum, String phone, String sendId, int sendInformationSattus, String storageGridId, String storeTime, String takeBackStatus, String terminalId, String terminalName, String isChange, String takeoutTime) {
        this.id = id;
        this.orderNum = orderNum;
        this.phone = phone;
        this.sendId = sendId;
        this.sendInformationSattus = sendInformationSattus;
        this.storageGridId = storageGridId;
        this.storeTime = storeTime;
        this.takeBackStatus = takeBackStatus;
        this.terminalId = terminalId;
        this.terminalName = terminalName;
        this.isChange = isChange;
        this.takeoutTime = takeoutTime;
    }

    /**
     * Leaves the reference fields null and the status 0.
     */
    public HisSendInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrderNum() {
        return this.orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSendId() {
        return this.sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public int getSendInformationSattus() {
        return this.sendInformationSattus;
    }

    public void setSendInformationSattus(int sendInformationSattus) {
        this.sendInformationSattus = sendInformationSattus;
    }

    public String getStorageGridId() {
        return this.storageGridId;
    }

    public void setStorageGridId(String storageGridId) {
        this.storageGridId = storageGridId;
    }

    public String getStoreTime() {
        return this.storeTime;
    }

    public void setStoreTime(String storeTime) {
        this.storeTime = storeTime;
    }

    public String getTakeBackStatus() {
        return this.takeBackStatus;
    }

    public void setTakeBackStatus(String takeBackStatus) {
        this.takeBackStatus = takeBackStatus;
    }

    public String getTerminalId() {
        return this.terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getTerminalName() {
        return this.terminalName;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    public String getIsChange() {
        return this.isChange;
    }

    public void setIsChange(String isChange) {
        this.isChange = isChange;
    }

    public String getTakeoutTime() {
        return this.takeoutTime;
    }

    public void setTakeoutTime(String takeoutTime) {
        this.takeoutTime = takeoutTime;
    }
}
