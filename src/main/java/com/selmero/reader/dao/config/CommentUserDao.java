/*
 * Keeps comment authors in COMMENT_USER through greenDAO, one row per user id. The id is a
 * primitive long taken from the entity and bound on every insert, so SQLite never generates it,
 * and a plain insert of an id that is already stored violates the primary key. Nickname and avatar
 * are optional and stored as NULL when missing.
 */
package com.selmero.reader.dao.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selmero.reader.dao.bean.CommentUser;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import daosession.DaoSession;

/**
 * Maps CommentUser rows to COMMENT_USER; the key is the user id, so one row per comment author.
 */
public class CommentUserDao extends AbstractDao<CommentUser, Long> {

    public static final String TABLENAME = "COMMENT_USER";

    /**
     * Id is long.class rather than Long, so a CommentUser always carries a key value, 0 if never
     * set.
     */
    public static class Properties {
        public static final Property Id = new Property(0, long.class, "id", true, "_id");
        public static final Property Nickname = new Property(1, String.class, "nickname", false, "NICKNAME");
        public static final Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
    }

    public CommentUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PRIMARY KEY NOT NULL without AUTOINCREMENT means every id comes from the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"COMMENT_USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NICKNAME\" TEXT," + // 1: nickname
                "\"AVATAR\" TEXT);"); // 2: avatar
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMENT_USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CommentUser entity) {
        stmt.clearBindings();
 
        // The id is bound unconditionally, because a primitive long has no null case.
        stmt.bindLong(1, entity.getId());
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }
 
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CommentUser entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }
 
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // No isNull check is made, because the column is declared NOT NULL.
        return cursor.getLong(offset + 0);
    }

    @Override
    protected CommentUser readEntity(Cursor cursor, int offset) {
        // The constructor takes id last, so the argument order differs from the column order, but
        // the offsets still select the right columns.
        CommentUser entity = new CommentUser(
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nickname
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar
            cursor.getLong(offset + 0) // id
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, CommentUser entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setNickname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(CommentUser entity, long rowId) {
        // For an INTEGER PRIMARY KEY the row id equals the bound id, so inserting id 42 writes 42
        // back and returns 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(CommentUser entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(CommentUser entity) {
        // Always throws, so no base-class operation that asks whether a CommentUser has a key can
        // complete for this type.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // The setters used by updateKeyAfterInsert and the three-argument readEntity change
        // entities in place.
        return true;
    }

}
