/*
 * Stores Permission objects in the PERMISSION table through greenDAO's AbstractDao, which calls
 * the methods below: createTable builds the table and its unique index, the bindValues overloads
 * fill insert and update statements, readKey and readEntity turn cursor rows back into objects,
 * and updateKeyAfterInsert writes the new row id into the entity. Column order is the shared
 * contract: each Property ordinal, the CREATE TABLE position and the cursor offset are equal and
 * the bind index is one higher, so a new column must go in at the same place in all of them.
 */
package com.selmero.reader.dao.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selmero.reader.dao.bean.Permission;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import daosession.DaoSession;

/**
 * Maps Permission rows to PERMISSION; one row per user, tenant and name.
 */
public class PermissionDao extends AbstractDao<Permission, Long> {

    public static final String TABLENAME = "PERMISSION";

    /**
     * Property ordinals double as cursor offsets in readEntity; Id is the only primary-key
     * property and maps to _id.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public static final Property TenantId = new Property(2, long.class, "tenantId", false, "TENANT_ID");
        public static final Property Name = new Property(3, String.class, "name", false, "NAME");
        public static final Property Value = new Property(4, long.class, "value", false, "VALUE");
    }

    public PermissionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for the index statement, so with ifNotExists true a database
        // that already has both skips both instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // After the table, a unique index on USER_ID, TENANT_ID and NAME makes a plain insert of
        // an existing triple fail; since SQLite treats NULLs as distinct, rows whose NAME is null
        // do not collide with each other. DESC only sets the index order, not what counts as a
        // duplicate.
        db.execSQL("CREATE TABLE " + constraint + "\"PERMISSION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"TENANT_ID\" INTEGER NOT NULL ," + // 2: tenantId
                "\"NAME\" TEXT," + // 3: name
                "\"VALUE\" INTEGER NOT NULL );"); // 4: value
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_PERMISSION_USER_ID_DESC_TENANT_ID_DESC_NAME_DESC" +
                " ON \"PERMISSION\"" +
                " (\"USER_ID\" DESC,\"TENANT_ID\" DESC,\"NAME\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops the table's index together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERMISSION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Permission entity) {
        // Clearing first leaves every parameter skipped below as NULL, instead of a value from an
        // earlier use of the statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id unbound, so AUTOINCREMENT assigns the next key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are bound unconditionally, which satisfies the NOT NULL columns;
        // positions are ordinal plus one because SQLite parameters start at 1.
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getTenantId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.getValue());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Permission entity) {
        // Same binding as the SQLiteStatement overload, for greenDAO's DatabaseStatement type; the
        // two must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getTenantId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.getValue());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is not 0 when other
        // columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Permission readEntity(Cursor cursor, int offset) {
        // Only the nullable columns, id and name, are checked with isNull; the NOT NULL columns
        // are read directly.
        Permission entity = new Permission(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // userId
            cursor.getLong(offset + 2), // tenantId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.getLong(offset + 4) // value
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Permission entity, int offset) {
        // Refreshes an existing instance in place, with the same offsets as the constructor call
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setTenantId(cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setValue(cursor.getLong(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(Permission entity, long rowId) {
        // For an INTEGER PRIMARY KEY the SQLite row id is the _id value, so the entity now holds
        // its database key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Permission entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(Permission entity) {
        // A null id marks an entity not yet inserted; unlike getKey, this needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares to AbstractDao that Permission objects can be modified in place, which matches
        // the setters used by updateKeyAfterInsert and the in-place readEntity.
        return true;
    }

}
