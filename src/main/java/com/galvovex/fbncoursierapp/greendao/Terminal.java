/*
 * Holds one locker terminal as a greenDAO entity; TerminalDao builds it from a row through the
 * four-argument constructor or the setters, and stores it through the getters.
 */
package com.galvovex.fbncoursierapp.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A locker terminal, cached from the server's terminal list (orderId = the server's id).
 */
@Entity
public class Terminal {
    /**
     * Boxed so it can be null before the first insert; TerminalDao then binds no id, SQLite
     * assigns one, and updateKeyAfterInsert writes it back here.
     */
    @Id
    private Long id;
    private int orderId;
    private String terminalId;
    private String terminalName;

    public Terminal(Long id, int orderId, String terminalId, String terminalName) {
        this.id = id;
        this.orderId = orderId;
        this.terminalId = terminalId;
        this.terminalName = terminalName;
    }

    public Terminal() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getOrderId() {
        return this.orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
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
}
