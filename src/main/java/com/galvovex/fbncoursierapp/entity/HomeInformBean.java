/*
 * Holds a parsed message-list response: a return code and message, then Data rows that each carry
 * an id, a read state, a creation time, a title and a type.
 */
package com.galvovex.fbncoursierapp.entity;

import java.util.List;

/**
 * The message list: one row per message, messageState 0 = unread.
 */
public class HomeInformBean {

    public int returnCode;
    public String returnMsg;
    public List<Data> data;

    public static class Data {
        public String id;
        public int messageState;
        public String createTime;
        public String messageTitle;
        public int type;

        public String getId() {
            return id;
        }

        public int getMessageState() {
            return messageState;
        }

        /**
         * Changes only the field on this object.
         */
        public void setMessageState(int messageState) {
            this.messageState = messageState;
        }
    }
}
