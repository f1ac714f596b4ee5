/*
 * Maps User objects to and from rows of the USER table for greenDAO. Each property's ordinal fixes
 * its bind index (ordinal plus one) and its cursor column (offset plus ordinal), so Properties,
 * createTable and the bind and read methods must keep a single order. Both the key and TENANT_ID
 * are primitive longs in NOT NULL columns, so every row stores the id the entity carries instead
 * of one SQLite chooses. String columns may be NULL, while numbers and booleans are always
 * present, with booleans stored as 1 or 0.
 */
package com.selmero.reader.dao.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selmero.reader.dao.bean.User;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import daosession.DaoSession;

/**
 * Maps User rows to USER; the key is the server user id.
 */
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "USER";

    public static class Properties {
        /**
         * Id and TenantId use primitive long, so they can never be null; the true flag maps Id to
         * SQLite's _id column.
         */
        public static final Property Id = new Property(0, long.class, "id", true, "_id");
        public static final Property TenantId = new Property(1, long.class, "tenantId", false, "TENANT_ID");
        public static final Property Token = new Property(2, String.class, "token", false, "TOKEN");
        public static final Property AppId = new Property(3, String.class, "appId", false, "APP_ID");
        public static final Property Role = new Property(4, String.class, "role", false, "ROLE");
        public static final Property Secret = new Property(5, String.class, "secret", false, "SECRET");
        public static final Property NickName = new Property(6, String.class, "nickName", false, "NICK_NAME");
        public static final Property WxNickName = new Property(7, String.class, "wxNickName", false, "WX_NICK_NAME");
        public static final Property AuthId = new Property(8, String.class, "authId", false, "AUTH_ID");
        public static final Property BorrowAccount = new Property(9, String.class, "borrowAccount", false, "BORROW_ACCOUNT");
        public static final Property TenantName = new Property(10, String.class, "tenantName", false, "TENANT_NAME");
        /**
         * Numeric and boolean properties are primitives, matching the NOT NULL columns in
         * createTable.
         */
        public static final Property Status = new Property(11, int.class, "status", false, "STATUS");
        public static final Property RegisterLimit = new Property(12, int.class, "registerLimit", false, "REGISTER_LIMIT");
        public static final Property TenantNum = new Property(13, int.class, "tenantNum", false, "TENANT_NUM");
        public static final Property Base = new Property(14, boolean.class, "base", false, "BASE");
        public static final Property PayReader = new Property(15, boolean.class, "payReader", false, "PAY_READER");
        /**
         * SyncKey is a long, so it is bound with bindLong and read with getLong rather than
         * getInt, keeping values beyond the int range.
         */
        public static final Property SyncKey = new Property(16, long.class, "syncKey", false, "SYNC_KEY");
        public static final Property Current = new Property(17, boolean.class, "current", false, "CURRENT");
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists is skipped instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because bindValues always binds the id, inserting a User whose id matches an existing
        // row fails on this primary key unless greenDAO's insertOrReplace is used.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"TENANT_ID\" INTEGER NOT NULL ," + // 1: tenantId
                "\"TOKEN\" TEXT," + // 2: token
                "\"APP_ID\" TEXT," + // 3: appId
                "\"ROLE\" TEXT," + // 4: role
                "\"SECRET\" TEXT," + // 5: secret
                "\"NICK_NAME\" TEXT," + // 6: nickName
                "\"WX_NICK_NAME\" TEXT," + // 7: wxNickName
                "\"AUTH_ID\" TEXT," + // 8: authId
                "\"BORROW_ACCOUNT\" TEXT," + // 9: borrowAccount
                "\"TENANT_NAME\" TEXT," + // 10: tenantName
                "\"STATUS\" INTEGER NOT NULL ," + // 11: status
                "\"REGISTER_LIMIT\" INTEGER NOT NULL ," + // 12: registerLimit
                "\"TENANT_NUM\" INTEGER NOT NULL ," + // 13: tenantNum
                "\"BASE\" INTEGER NOT NULL ," + // 14: base
                "\"PAY_READER\" INTEGER NOT NULL ," + // 15: payReader
                "\"SYNC_KEY\" INTEGER NOT NULL ," + // 16: syncKey
                "\"CURRENT\" INTEGER NOT NULL);"); // 17: current
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Clearing resets every parameter to NULL before binding, so a null string field leaves
        // its column NULL instead of a value left over from the statement's previous use.
        stmt.clearBindings();
 
        // The id is bound unconditionally, so a User with id 0 is stored under key 0 rather than
        // getting an id chosen by SQLite.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTenantId());
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }
 
        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(4, appId);
        }
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(5, role);
        }
 
        String secret = entity.getSecret();
        if (secret != null) {
            stmt.bindString(6, secret);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(7, nickName);
        }
 
        String wxNickName = entity.getWxNickName();
        if (wxNickName != null) {
            stmt.bindString(8, wxNickName);
        }
 
        String authId = entity.getAuthId();
        if (authId != null) {
            stmt.bindString(9, authId);
        }
 
        String borrowAccount = entity.getBorrowAccount();
        if (borrowAccount != null) {
            stmt.bindString(10, borrowAccount);
        }
 
        String tenantName = entity.getTenantName();
        if (tenantName != null) {
            stmt.bindString(11, tenantName);
        }
 
        // Booleans become 1 or 0; for example, a base, non-paying, current user writes 1, 0 and 1
        // at indexes 15, 16 and 18.
        stmt.bindLong(12, entity.getStatus());
        stmt.bindLong(13, entity.getRegisterLimit());
        stmt.bindLong(14, entity.getTenantNum());
        stmt.bindLong(15, entity.isBase() ? 1L: 0L);
        stmt.bindLong(16, entity.isPayReader() ? 1L: 0L);
        stmt.bindLong(17, entity.getSyncKey());
        stmt.bindLong(18, entity.isCurrent() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Mirrors the SQLiteStatement overload through greenDAO's database-neutral statement type,
        // so the two must be edited together to keep every write path in one column order.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTenantId());
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }
 
        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(4, appId);
        }
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(5, role);
        }
 
        String secret = entity.getSecret();
        if (secret != null) {
            stmt.bindString(6, secret);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(7, nickName);
        }
 
        String wxNickName = entity.getWxNickName();
        if (wxNickName != null) {
            stmt.bindString(8, wxNickName);
        }
 
        String authId = entity.getAuthId();
        if (authId != null) {
            stmt.bindString(9, authId);
        }
 
        String borrowAccount = entity.getBorrowAccount();
        if (borrowAccount != null) {
            stmt.bindString(10, borrowAccount);
        }
 
        String tenantName = entity.getTenantName();
        if (tenantName != null) {
            stmt.bindString(11, tenantName);
        }
 
        stmt.bindLong(12, entity.getStatus());
        stmt.bindLong(13, entity.getRegisterLimit());
        stmt.bindLong(14, entity.getTenantNum());
        stmt.bindLong(15, entity.isBase() ? 1L: 0L);
        stmt.bindLong(16, entity.isPayReader() ? 1L: 0L);
        stmt.bindLong(17, entity.getSyncKey());
        stmt.bindLong(18, entity.isCurrent() ? 1L: 0L);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // No null check is needed because _id is NOT NULL and always bound.
        return cursor.getLong(offset + 0);
    }

    @Override
    protected User readEntity(Cursor cursor, int offset) {
        // Each column index is offset plus ordinal: with offset 0, syncKey comes from column 16
        // and the current flag from column 17, and a larger offset shifts every index when
        // greenDAO reads joined rows.
        User entity = new User(
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // tenantId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // token
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // appId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // role
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // secret
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nickName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // wxNickName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // authId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // borrowAccount
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // tenantName
            cursor.getInt(offset + 11), // status
            cursor.getInt(offset + 12), // registerLimit
            cursor.getInt(offset + 13), // tenantNum
            cursor.getShort(offset + 14) != 0, // base
            cursor.getShort(offset + 15) != 0, // payReader
            cursor.getLong(offset + 16), // syncKey
            cursor.getShort(offset + 17) != 0 // current
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, User entity, int offset) {
        // Refills an existing User in place when greenDAO refreshes an entity it already holds;
        // the order and conversions match the constructor call above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setTenantId(cursor.getLong(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAppId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRole(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSecret(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNickName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWxNickName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAuthId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBorrowAccount(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTenantName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStatus(cursor.getInt(offset + 11));
        entity.setRegisterLimit(cursor.getInt(offset + 12));
        entity.setTenantNum(cursor.getInt(offset + 13));
        // Any non-zero stored value reads as true, matching the 1 or 0 written by bindValues.
        entity.setBase(cursor.getShort(offset + 14) != 0);
        entity.setPayReader(cursor.getShort(offset + 15) != 0);
        entity.setSyncKey(cursor.getLong(offset + 16));
        entity.setCurrent(cursor.getShort(offset + 17) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // rowId is the SQLite rowid of the inserted row, which for an INTEGER PRIMARY KEY table
        // equals the bound id, so writing it back leaves the entity's id as it was.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(User entity) {
        // A null entity gives a null key; otherwise the primitive id is boxed, so a non-null User
        // never reports a missing key here.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(User entity) {
        // Always throws, because the id is a primitive that cannot be absent, so greenDAO's save,
        // which asks this, throws for User; callers use insert, insertOrReplace or update
        // directly.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO write into User objects in place, as updateKeyAfterInsert and the
        // refreshing readEntity do.
        return true;
    }

}
