/*
 * Maps CurSendInfo objects to and from rows of the CUR_SEND_INFO SQLite table for greenDAO.
 * Properties fixes each field's ordinal and column name. That ordinal is the cursor offset when
 * reading and, plus one, the statement index when writing, so createTable, both bindValues methods
 * and both readEntity methods must list the columns in the same order. DaoMaster creates and drops
 * the table through the static methods, and DaoSession builds the instance used at run time.
 */
package com.galvovex.fbncoursierapp.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CUR_SEND_INFO" (entity CurSendInfo), in greenDAO's generated form.
 */
public class CurSendInfoDao extends AbstractDao<CurSendInfo, Long> {

    public static final String TABLENAME = "CUR_SEND_INFO";

    /**
     * Properties of entity CurSendInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only primary-key property; its column is named _id, while the other columns
         * use the field names in upper case.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OrderNum = new Property(1, String.class, "orderNum", false, "ORDER_NUM");
        public final static Property Phone = new Property(2, String.class, "phone", false, "PHONE");
        public final static Property SendId = new Property(3, String.class, "sendId", false, "SEND_ID");
        /**
         * This is the single primitive property and is stored as NOT NULL; all the other
         * properties are nullable.
         */
        public final static Property SendInformationSattus = new Property(4, int.class, "sendInformationSattus", false, "SEND_INFORMATION_SATTUS");
        public final static Property StorageGridId = new Property(5, String.class, "storageGridId", false, "STORAGE_GRID_ID");
        public final static Property StoreTime = new Property(6, String.class, "storeTime", false, "STORE_TIME");
        public final static Property TakeBackStatus = new Property(7, String.class, "takeBackStatus", false, "TAKE_BACK_STATUS");
        public final static Property TerminalId = new Property(8, String.class, "terminalId", false, "TERMINAL_ID");
        public final static Property TerminalName = new Property(9, String.class, "terminalName", false, "TERMINAL_NAME");
        public final static Property IsChange = new Property(10, String.class, "isChange", false, "IS_CHANGE");
    }

    /**
     * Builds a DAO without a session; DaoSession uses the two-argument form.
     */
    public CurSendInfoDao(DaoConfig config) {
        super(config);
    }

    public CurSendInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY column holds SQLite's row id, so an insert that leaves it unbound
        // gets a fresh id.
        db.execSQL("CREATE TABLE " + constraint + "\"CUR_SEND_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ORDER_NUM\" TEXT," + // 1: orderNum
                "\"PHONE\" TEXT," + // 2: phone
                "\"SEND_ID\" TEXT," + // 3: sendId
                "\"SEND_INFORMATION_SATTUS\" INTEGER NOT NULL," + // 4: sendInformationSattus
                "\"STORAGE_GRID_ID\" TEXT," + // 5: storageGridId
                "\"STORE_TIME\" TEXT," + // 6: storeTime
                "\"TAKE_BACK_STATUS\" TEXT," + // 7: takeBackStatus
                "\"TERMINAL_ID\" TEXT," + // 8: terminalId
                "\"TERMINAL_NAME\" TEXT," + // 9: terminalName
                "\"IS_CHANGE\" TEXT);"); // 10: isChange
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Drops the table along with all its cached rows; without IF EXISTS, a missing table
        // raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUR_SEND_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CurSendInfo entity) {
        // Null fields are skipped below, so clearing first is what stores them as NULL; on a
        // reused statement those slots would otherwise keep the previous entity's values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indices are one-based, so ordinal 0 (id) goes to slot 1; for example, phone at
            // ordinal 2 goes to slot 3.
            stmt.bindLong(1, id);
        }

        String orderNum = entity.getOrderNum();
        if (orderNum != null) {
            stmt.bindString(2, orderNum);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }

        String sendId = entity.getSendId();
        if (sendId != null) {
            stmt.bindString(4, sendId);
        }
        // This value is always bound, since an int can't be null; 0 is stored when the field was
        // never set.
        stmt.bindLong(5, entity.getSendInformationSattus());

        String storageGridId = entity.getStorageGridId();
        if (storageGridId != null) {
            stmt.bindString(6, storageGridId);
        }

        String storeTime = entity.getStoreTime();
        if (storeTime != null) {
            stmt.bindString(7, storeTime);
        }

        String takeBackStatus = entity.getTakeBackStatus();
        if (takeBackStatus != null) {
            stmt.bindString(8, takeBackStatus);
        }

        String terminalId = entity.getTerminalId();
        if (terminalId != null) {
            stmt.bindString(9, terminalId);
        }

        String terminalName = entity.getTerminalName();
        if (terminalName != null) {
            stmt.bindString(10, terminalName);
        }

        String isChange = entity.getIsChange();
        if (isChange != null) {
            stmt.bindString(11, isChange);
        }
    }

    /**
     * Binds the same values as the DatabaseStatement overload, but for the raw Android statement
     * type; the two must stay in step when a column is added or moved.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CurSendInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String orderNum = entity.getOrderNum();
        if (orderNum != null) {
            stmt.bindString(2, orderNum);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }

        String sendId = entity.getSendId();
        if (sendId != null) {
            stmt.bindString(4, sendId);
        }
        stmt.bindLong(5, entity.getSendInformationSattus());

        String storageGridId = entity.getStorageGridId();
        if (storageGridId != null) {
            stmt.bindString(6, storageGridId);
        }

        String storeTime = entity.getStoreTime();
        if (storeTime != null) {
            stmt.bindString(7, storeTime);
        }

        String takeBackStatus = entity.getTakeBackStatus();
        if (takeBackStatus != null) {
            stmt.bindString(8, takeBackStatus);
        }

        String terminalId = entity.getTerminalId();
        if (terminalId != null) {
            stmt.bindString(9, terminalId);
        }

        String terminalName = entity.getTerminalName();
        if (terminalName != null) {
            stmt.bindString(10, terminalName);
        }

        String isChange = entity.getIsChange();
        if (isChange != null) {
            stmt.bindString(11, isChange);
        }
    }

    /**
     * Reads only the key column at the row's offset and returns null for a NULL key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * The offset says where this entity's columns start in the row, so the same code can read a
     * row whose first columns belong to something else; with offset 0 phone comes from column 2,
     * and with offset 5 from column 7.
     */
    @Override
    public CurSendInfo readEntity(Cursor cursor, int offset) {
        // The status is read without an isNull check because its column is NOT NULL.
        CurSendInfo entity = new CurSendInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // orderNum
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phone
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sendId
            cursor.getInt(offset + 4), // sendInformationSattus
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // storageGridId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // storeTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // takeBackStatus
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // terminalId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // terminalName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // isChange
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing object from the row, including id, so the object
     * matches the row.
     */
    @Override
    public void readEntity(Cursor cursor, CurSendInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrderNum(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSendId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSendInformationSattus(cursor.getInt(offset + 4));
        entity.setStorageGridId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStoreTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTakeBackStatus(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTerminalId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTerminalName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIsChange(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(CurSendInfo entity, long rowId) {
        // Stores the row id SQLite assigned, so an entity inserted with a null id ends up holding
        // its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CurSendInfo entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences the entity, so the entity must not be null; it returns true
     * when an id is present, whether from an earlier insert or set by hand.
     */
    @Override
    public boolean hasKey(CurSendInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
