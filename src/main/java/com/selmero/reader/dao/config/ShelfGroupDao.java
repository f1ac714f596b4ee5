/*
 * Persists ShelfGroup records in SHELF_GROUP via greenDAO's AbstractDao, with the same split into
 * schema helpers, statement binding and cursor reading, but only three columns. Unlike an
 * AUTOINCREMENT key, _id here is a plain INTEGER PRIMARY KEY, so a set archiveId is written as
 * given and becomes the row id, and updateKeyAfterInsert copies that row id back into archiveId.
 */
package com.selmero.reader.dao.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selmero.reader.dao.bean.ShelfGroup;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import daosession.DaoSession;

/**
 * Maps ShelfGroup rows to SHELF_GROUP; the key is the server archive id.
 */
public class ShelfGroupDao extends AbstractDao<ShelfGroup, Long> {

    public static final String TABLENAME = "SHELF_GROUP";

    public static class Properties {
        /**
         * archiveId is the primary-key property and maps to _id, so greenDAO's key lookups use it.
         */
        public static final Property ArchiveId = new Property(0, Long.class, "archiveId", true, "_id");
        public static final Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public static final Property UpdateTime = new Property(2, long.class, "updateTime", false, "UPDATE_TIME");
    }

    public ShelfGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without AUTOINCREMENT, an insert with a null archiveId gets, in SQLite's usual case, one
        // more than the largest current _id, and ids of deleted rows can be handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"SHELF_GROUP\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: archiveId
                "\"USER_ID\" TEXT," + // 1: userId
                "\"UPDATE_TIME\" INTEGER NOT NULL);"); // 2: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite raises an error for a missing table unless ifExists is true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHELF_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ShelfGroup entity) {
        // Clearing first means a null userId is stored as NULL.
        stmt.clearBindings();
 
        // A set archiveId is bound as the _id value itself, so 42 makes the row's _id 42; null
        // leaves SQLite to choose it.
        Long archiveId = entity.getArchiveId();
        if (archiveId != null) {
            stmt.bindLong(1, archiveId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        // updateTime is a primitive and is bound on every call for its NOT NULL column.
        stmt.bindLong(3, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ShelfGroup entity) {
        // Kept identical to the SQLiteStatement overload, position for position.
        stmt.clearBindings();
 
        Long archiveId = entity.getArchiveId();
        if (archiveId != null) {
            stmt.bindLong(1, archiveId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        stmt.bindLong(3, entity.getUpdateTime());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected ShelfGroup readEntity(Cursor cursor, int offset) {
        // Offsets 0 to 2 follow the Property ordinals; only updateTime is read without a null
        // check.
        ShelfGroup entity = new ShelfGroup(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // archiveId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.getLong(offset + 2) // updateTime
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, ShelfGroup entity, int offset) {
        // Updates an existing instance in place with the same offsets as the constructor path.
        entity.setArchiveId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUpdateTime(cursor.getLong(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(ShelfGroup entity, long rowId) {
        // When the entity already had archiveId 42, the row id is also 42, so this leaves the
        // value unchanged; with a null archiveId it stores the key SQLite chose.
        entity.setArchiveId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(ShelfGroup entity) {
        if(entity != null) {
            // A null entity gives a null key rather than an exception.
            return entity.getArchiveId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(ShelfGroup entity) {
        // Stored or not is decided by archiveId alone; entity must not be null.
        return entity.getArchiveId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares ShelfGroup objects mutable to AbstractDao, consistent with updateKeyAfterInsert
        // setting archiveId on the passed object.
        return true;
    }

}
