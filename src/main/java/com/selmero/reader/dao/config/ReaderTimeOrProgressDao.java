/*
 * Persists ReaderTimeOrProgress records in READER_TIME_OR_PROGRESS via greenDAO's AbstractDao,
 * which drives the schema helpers, the two bindValues overloads on write, and readKey and the
 * readEntity pair on read. Each of the 14 columns is tied to one Property ordinal, the same cursor
 * offset and the bind index one higher, so a change in one place must be mirrored in all of them.
 * The table has no index beyond its primary key, so several rows may share a user, book and date,
 * and each insert of an entity without an id adds a new row.
 */
package com.selmero.reader.dao.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selmero.reader.dao.bean.ReaderTimeOrProgress;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import daosession.DaoSession;

/**
 * Maps ReaderTimeOrProgress rows (reading minutes and progress per user, book, day and chain) to READER_TIME_OR_PROGRESS.
 */
public class ReaderTimeOrProgressDao extends AbstractDao<ReaderTimeOrProgress, Long> {

    public static final String TABLENAME = "READER_TIME_OR_PROGRESS";

    /**
     * Ordinals 0 to 13 follow the CREATE TABLE column order; String properties map to nullable
     * TEXT columns, while the int and long ones map to NOT NULL INTEGER columns.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public static final Property BookId = new Property(2, String.class, "bookId", false, "BOOK_ID");
        public static final Property BookType = new Property(3, String.class, "bookType", false, "BOOK_TYPE");
        public static final Property BookVersion = new Property(4, String.class, "bookVersion", false, "BOOK_VERSION");
        public static final Property ReaderDate = new Property(5, String.class, "readerDate", false, "READER_DATE");
        public static final Property ReaderMinute = new Property(6, int.class, "readerMinute", false, "READER_MINUTE");
        public static final Property ReaderTime = new Property(7, String.class, "readerTime", false, "READER_TIME");
        public static final Property Progress = new Property(8, String.class, "progress", false, "PROGRESS");
        public static final Property Time = new Property(9, long.class, "time", false, "TIME");
        public static final Property ReaderState = new Property(10, int.class, "readerState", false, "READER_STATE");
        public static final Property UpdateTime = new Property(11, long.class, "updateTime", false, "UPDATE_TIME");
        public static final Property ChainId = new Property(12, String.class, "chainId", false, "CHAIN_ID");
        public static final Property ReaderType = new Property(13, String.class, "readerType", false, "READER_TYPE");
    }

    public ReaderTimeOrProgressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id has a key constraint; with AUTOINCREMENT SQLite does not hand out the id of a
        // deleted row again.
        db.execSQL("CREATE TABLE " + constraint + "\"READER_TIME_OR_PROGRESS\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"BOOK_ID\" TEXT," + // 2: bookId
                "\"BOOK_TYPE\" TEXT," + // 3: bookType
                "\"BOOK_VERSION\" TEXT," + // 4: bookVersion
                "\"READER_DATE\" TEXT," + // 5: readerDate
                "\"READER_MINUTE\" INTEGER NOT NULL ," + // 6: readerMinute
                "\"READER_TIME\" TEXT," + // 7: readerTime
                "\"PROGRESS\" TEXT," + // 8: progress
                "\"TIME\" INTEGER NOT NULL ," + // 9: time
                "\"READER_STATE\" INTEGER NOT NULL ," + // 10: readerState
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 11: updateTime
                "\"CHAIN_ID\" TEXT," + // 12: chainId
                "\"READER_TYPE\" TEXT);"); // 13: readerType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"READER_TIME_OR_PROGRESS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReaderTimeOrProgress entity) {
        // Clears earlier bindings so every String left null below is written as NULL.
        stmt.clearBindings();
 
        // A null id leaves _id unbound, letting SQLite pick the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each String column is bound only when set, at its ordinal plus one; for example userId,
        // ordinal 1, goes to parameter 2.
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(3, bookId);
        }
 
        String bookType = entity.getBookType();
        if (bookType != null) {
            stmt.bindString(4, bookType);
        }
 
        String bookVersion = entity.getBookVersion();
        if (bookVersion != null) {
            stmt.bindString(5, bookVersion);
        }
 
        String readerDate = entity.getReaderDate();
        if (readerDate != null) {
            stmt.bindString(6, readerDate);
        }
 
        // readerMinute, time, readerState and updateTime are primitives, so they are bound on
        // every call, matching their NOT NULL columns; int values widen to long without loss.
        stmt.bindLong(7, entity.getReaderMinute());
        String readerTime = entity.getReaderTime();
        if (readerTime != null) {
            stmt.bindString(8, readerTime);
        }
 
        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(9, progress);
        }
 
        stmt.bindLong(10, entity.getTime());
        stmt.bindLong(11, entity.getReaderState());
        stmt.bindLong(12, entity.getUpdateTime());
        String chainId = entity.getChainId();
        if (chainId != null) {
            stmt.bindString(13, chainId);
        }
 
        String readerType = entity.getReaderType();
        if (readerType != null) {
            stmt.bindString(14, readerType);
        }
 
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReaderTimeOrProgress entity) {
        // Mirrors the SQLiteStatement overload parameter for parameter; which one runs depends on
        // the statement type passed in, so both must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(3, bookId);
        }
 
        String bookType = entity.getBookType();
        if (bookType != null) {
            stmt.bindString(4, bookType);
        }
 
        String bookVersion = entity.getBookVersion();
        if (bookVersion != null) {
            stmt.bindString(5, bookVersion);
        }
 
        String readerDate = entity.getReaderDate();
        if (readerDate != null) {
            stmt.bindString(6, readerDate);
        }
 
        stmt.bindLong(7, entity.getReaderMinute());
        String readerTime = entity.getReaderTime();
        if (readerTime != null) {
            stmt.bindString(8, readerTime);
        }
 
        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(9, progress);
        }
 
        stmt.bindLong(10, entity.getTime());
        stmt.bindLong(11, entity.getReaderState());
        stmt.bindLong(12, entity.getUpdateTime());
        String chainId = entity.getChainId();
        if (chainId != null) {
            stmt.bindString(13, chainId);
        }
 
        String readerType = entity.getReaderType();
        if (readerType != null) {
            stmt.bindString(14, readerType);
        }
 
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset, as null or a Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected ReaderTimeOrProgress readEntity(Cursor cursor, int offset) {
        // offset shifts every column index; with offset 3, for example, bookId comes from column 5
        // and readerType from column 16.
        ReaderTimeOrProgress entity = new ReaderTimeOrProgress(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bookId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bookType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bookVersion
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // readerDate
            cursor.getInt(offset + 6), // readerMinute
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // readerTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // progress
            cursor.getLong(offset + 9), // time
            cursor.getInt(offset + 10), // readerState
            cursor.getLong(offset + 11), // updateTime
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // chainId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // readerType
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, ReaderTimeOrProgress entity, int offset) {
        // Overwrites every field of an existing instance, nulls included, in the same order as the
        // constructor call.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBookId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBookType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBookVersion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReaderDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setReaderMinute(cursor.getInt(offset + 6));
        entity.setReaderTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setProgress(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTime(cursor.getLong(offset + 9));
        entity.setReaderState(cursor.getInt(offset + 10));
        entity.setUpdateTime(cursor.getLong(offset + 11));
        entity.setChainId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setReaderType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }

    @Override
    protected final Long updateKeyAfterInsert(ReaderTimeOrProgress entity, long rowId) {
        // The row id returned by the insert is the new _id, since an INTEGER PRIMARY KEY column is
        // SQLite's row id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(ReaderTimeOrProgress entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(ReaderTimeOrProgress entity) {
        // Stored or not is judged only by a non-null id; entity itself must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares the entity mutable to AbstractDao, consistent with updateKeyAfterInsert setting
        // the id on the passed object.
        return true;
    }

}
