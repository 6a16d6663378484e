/*
 * Maps Terminal objects to rows of the TERMINAL table through the hooks that greenDAO's
 * AbstractDao calls when it inserts, loads and updates. The four columns keep one fixed order:
 * _id, ORDER_ID, TERMINAL_ID, TERMINAL_NAME. The Property ordinals, the CREATE TABLE text, the
 * 1-based bind indexes and the 0-based cursor offsets all follow that order, so a new field must
 * be added in all four places. createTable has to run before any other call reaches the table.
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
 * DAO for table "TERMINAL" (entity Terminal), in greenDAO's generated form.
 */
public class TerminalDao extends AbstractDao<Terminal, Long> {

    public static final String TABLENAME = "TERMINAL";

    /**
     * Properties of entity Terminal.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OrderId = new Property(1, int.class, "orderId", false, "ORDER_ID");
        public final static Property TerminalId = new Property(2, String.class, "terminalId", false, "TERMINAL_ID");
        public final static Property TerminalName = new Property(3, String.class, "terminalName", false, "TERMINAL_NAME");
    }

    public TerminalDao(DaoConfig config) {
        super(config);
    }

    public TerminalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so it is SQLite's rowid, and a NULL written to it gets the
        // next free number.
        db.execSQL("CREATE TABLE " + constraint + "\"TERMINAL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ORDER_ID\" INTEGER NOT NULL," + // 1: orderId
                "\"TERMINAL_ID\" TEXT," + // 2: terminalId
                "\"TERMINAL_NAME\" TEXT);"); // 3: terminalName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TERMINAL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Terminal entity) {
        // The statement is reused between entities; a null field skips its bind, and only this
        // clear makes that column NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind index 2 is ORDER_ID; an int cannot be null, so it is always bound, matching its NOT
        // NULL column.
        stmt.bindLong(2, entity.getOrderId());

        String terminalId = entity.getTerminalId();
        if (terminalId != null) {
            stmt.bindString(3, terminalId);
        }

        String terminalName = entity.getTerminalName();
        if (terminalName != null) {
            stmt.bindString(4, terminalName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Terminal entity) {
        // Same binding as the DatabaseStatement form above; the two must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getOrderId());

        String terminalId = entity.getTerminalId();
        if (terminalId != null) {
            stmt.bindString(3, terminalId);
        }

        String terminalName = entity.getTerminalName();
        if (terminalName != null) {
            stmt.bindString(4, terminalName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position of _id in the cursor row, and each column is read at offset plus
        // its Property ordinal.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Terminal readEntity(Cursor cursor, int offset) {
        Terminal entity = new Terminal( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // orderId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // terminalId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // terminalName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Terminal entity, int offset) {
        // Refills an existing object with the same column rules as the readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrderId(cursor.getInt(offset + 1));
        entity.setTerminalId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTerminalName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Terminal entity, long rowId) {
        // Copies the row id SQLite chose into the entity, so a Terminal inserted with a null id
        // comes back holding its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Terminal entity) {
        // A null entity yields a null key; hasKey, by contrast, needs a non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Terminal entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
