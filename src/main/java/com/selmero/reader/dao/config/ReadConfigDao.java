/*
 * Maps ReadConfig objects to rows of the READ_CONFIG table through greenDAO: each row holds a
 * group name, a name and a value as text, under an auto-increment id. createTable and dropTable
 * manage the schema, including a unique index over group and name. The bindValues pair writes an
 * entity into a prepared statement, the readEntity pair and readKey read a cursor row back, and
 * updateKeyAfterInsert copies the new row id into the entity. They all rely on one column order
 * (id, groupName, name, value), which matches the Properties ordinals and the CREATE TABLE column
 * list.
 */
package com.selmero.reader.dao.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selmero.reader.dao.bean.ReadConfig;

import org.greenrobot.greendao.database.DatabaseStatement;

import daosession.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

public class ReadConfigDao extends AbstractDao<ReadConfig, Long> {

    public static final String TABLENAME = "READ_CONFIG";

    /**
     * Each ordinal is the column's cursor offset and, plus one, its statement bind index. For
     * example, value has ordinal 3 and is bound at index 4. Reordering a property therefore means
     * changing createTable, bindValues and readEntity to match.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property GroupName = new Property(1, String.class, "groupName", false, "GROUP_NAME");
        public static final Property Name = new Property(2, String.class, "name", false, "NAME");
        public static final Property Value = new Property(3, String.class, "value", false, "VALUE");
    }


    public ReadConfigDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The same prefix goes on the index statement, so that with ifNotExists set a run against
        // an existing schema skips both the table and the index instead of failing on either.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"READ_CONFIG\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GROUP_NAME\" TEXT," + // 1: groupName
                "\"NAME\" TEXT," + // 2: name
                "\"VALUE\" TEXT);"); // 3: value
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_READ_CONFIG_GROUP_NAME_DESC_NAME_DESC" +
                " ON \"READ_CONFIG\"" +
                " (\"GROUP_NAME\" DESC," + // 0: groupName
                "\"NAME\" DESC);"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"READ_CONFIG\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, ReadConfig entity) {
        // clearBindings resets every parameter to NULL. A field skipped below because it is null
        // is then written as NULL, not as a value left over from an earlier use of this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so it goes in as NULL. SQLite's INTEGER PRIMARY KEY then
        // assigns the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(2, groupName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }
    }

    /**
     * This overload does the same binding through greenDAO's DatabaseStatement wrapper instead of
     * the Android statement. Both overloads must keep identical bind indexes.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, ReadConfig entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(2, groupName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ReadConfig entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ReadConfig entity) {
        // This dereferences entity, so unlike getKey it needs a non-null argument. An entity that
        // has not been inserted yet reports false.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets the in-place readEntity overload refresh an existing instance
        // through its setters.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public ReadConfig readEntity(Cursor cursor, int offset) {
        // Column i of the entity is read at offset + i. With offset 4, for example, id comes from
        // column 4 and value from column 7. A SQL NULL becomes a Java null.
        ReadConfig entity = new ReadConfig(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // value
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ReadConfig entity, int offset) {
        // Fills an existing entity with the same offset arithmetic as the constructor overload, so
        // callers can keep one instance and refresh it.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(ReadConfig entity, long rowId) {
        // Called after an insert so the entity carries the row id SQLite assigned. Later updates
        // and deletes find the row through that id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at the given offset, giving null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
}
