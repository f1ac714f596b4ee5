/*
 * Persists ShelfBook records in SHELF_BOOK through greenDAO's AbstractDao, which calls createTable
 * and dropTable for the schema, a bindValues overload to fill insert and update statements, and
 * readKey or readEntity to rebuild objects from cursor rows. All of these share one order of 16
 * columns: Property ordinal, table position and cursor offset are equal and the bind index is one
 * higher. A unique index over user, book id and book version allows one row per such triple, and
 * operateState is a byte that is widened on write and narrowed on read.
 */
package com.selmero.reader.dao.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selmero.reader.dao.bean.ShelfBook;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import daosession.DaoSession;

/**
 * Maps ShelfBook rows to SHELF_BOOK; one row per user, book id and book version.
 */
public class ShelfBookDao extends AbstractDao<ShelfBook, Long> {

    public static final String TABLENAME = "SHELF_BOOK";

    /**
     * Eight String properties map to nullable TEXT columns; the int, long and byte ones map to NOT
     * NULL INTEGER columns, and Id is the key.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public static final Property BookId = new Property(2, String.class, "bookId", false, "BOOK_ID");
        public static final Property BookVersion = new Property(3, String.class, "bookVersion", false, "BOOK_VERSION");
        public static final Property BookName = new Property(4, String.class, "bookName", false, "BOOK_NAME");
        public static final Property BookCoverUrl = new Property(5, String.class, "bookCoverUrl", false, "BOOK_COVER_URL");
        public static final Property BookType = new Property(6, String.class, "bookType", false, "BOOK_TYPE");
        public static final Property BookSource = new Property(7, int.class, "bookSource", false, "BOOK_SOURCE");
        public static final Property WordCount = new Property(8, int.class, "wordCount", false, "WORD_COUNT");
        public static final Property Type = new Property(9, int.class, "type", false, "TYPE");
        public static final Property ChapterId = new Property(10, String.class, "chapterId", false, "CHAPTER_ID");
        public static final Property Progress = new Property(11, String.class, "progress", false, "PROGRESS");
        public static final Property ParagraphIndex = new Property(12, int.class, "paragraphIndex", false, "PARAGRAPH_INDEX");
        public static final Property ElementIndex = new Property(13, int.class, "elementIndex", false, "ELEMENT_INDEX");
        public static final Property UpdateTime = new Property(14, long.class, "updateTime", false, "UPDATE_TIME");
        public static final Property OperateState = new Property(15, byte.class, "operateState", false, "OPERATE_STATE");
    }

    public ShelfBookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The IF NOT EXISTS prefix also guards the CREATE UNIQUE INDEX that follows, so both
        // statements can be rerun on an existing database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // After the table, a unique index on USER_ID, BOOK_ID and BOOK_VERSION rejects a plain
        // insert that repeats all three; as the columns are nullable and SQLite treats NULLs as
        // distinct, rows with any of them null are not matched against each other. An INSERT OR
        // REPLACE with a repeated triple deletes the existing row and inserts the new one.
        db.execSQL("CREATE TABLE " + constraint + "\"SHELF_BOOK\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"BOOK_ID\" TEXT," + // 2: bookId
                "\"BOOK_VERSION\" TEXT," + // 3: bookVersion
                "\"BOOK_NAME\" TEXT," + // 4: bookName
                "\"BOOK_COVER_URL\" TEXT," + // 5: bookCoverUrl
                "\"BOOK_TYPE\" TEXT," + // 6: bookType
                "\"BOOK_SOURCE\" INTEGER NOT NULL ," + // 7: bookSource
                "\"WORD_COUNT\" INTEGER NOT NULL ," + // 8: wordCount
                "\"TYPE\" INTEGER NOT NULL ," + // 9: type
                "\"CHAPTER_ID\" TEXT," + // 10: chapterId
                "\"PROGRESS\" TEXT," + // 11: progress
                "\"PARAGRAPH_INDEX\" INTEGER NOT NULL ," + // 12: paragraphIndex
                "\"ELEMENT_INDEX\" INTEGER NOT NULL ," + // 13: elementIndex
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 14: updateTime
                "\"OPERATE_STATE\" INTEGER NOT NULL);"); // 15: operateState
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SHELF_BOOK_USER_ID_DESC_BOOK_ID_DESC_BOOK_VERSION_DESC" +
                " ON \"SHELF_BOOK\"" +
                " (\"USER_ID\" DESC,\"BOOK_ID\" DESC,\"BOOK_VERSION\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also removes its unique index in SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHELF_BOOK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ShelfBook entity) {
        // Starts from cleared bindings so any String skipped below is written as NULL rather than
        // a value from an earlier entity.
        stmt.clearBindings();
 
        // A null id is left unbound so AUTOINCREMENT chooses _id; a set id is written as given.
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
 
        String bookVersion = entity.getBookVersion();
        if (bookVersion != null) {
            stmt.bindString(4, bookVersion);
        }
 
        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(5, bookName);
        }
 
        String bookCoverUrl = entity.getBookCoverUrl();
        if (bookCoverUrl != null) {
            stmt.bindString(6, bookCoverUrl);
        }
 
        String bookType = entity.getBookType();
        if (bookType != null) {
            stmt.bindString(7, bookType);
        }
 
        // bookSource, wordCount and type are primitives and bound unconditionally, at positions 8
        // to 10 for ordinals 7 to 9.
        stmt.bindLong(8, entity.getBookSource());
        stmt.bindLong(9, entity.getWordCount());
        stmt.bindLong(10, entity.getType());
        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(11, chapterId);
        }
 
        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(12, progress);
        }
 
        // Reading-position and timestamp values are bound on every call to satisfy their NOT NULL
        // columns.
        stmt.bindLong(13, entity.getParagraphIndex());
        stmt.bindLong(14, entity.getElementIndex());
        stmt.bindLong(15, entity.getUpdateTime());
        // The byte widens to long, so values written here stay within -128 to 127.
        stmt.bindLong(16, entity.getOperateState());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ShelfBook entity) {
        // Same field order as the SQLiteStatement overload; a column added to one must be added to
        // the other.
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
 
        String bookVersion = entity.getBookVersion();
        if (bookVersion != null) {
            stmt.bindString(4, bookVersion);
        }
 
        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(5, bookName);
        }
 
        String bookCoverUrl = entity.getBookCoverUrl();
        if (bookCoverUrl != null) {
            stmt.bindString(6, bookCoverUrl);
        }
 
        String bookType = entity.getBookType();
        if (bookType != null) {
            stmt.bindString(7, bookType);
        }
 
        stmt.bindLong(8, entity.getBookSource());
        stmt.bindLong(9, entity.getWordCount());
        stmt.bindLong(10, entity.getType());
        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(11, chapterId);
        }
 
        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(12, progress);
        }
 
        stmt.bindLong(13, entity.getParagraphIndex());
        stmt.bindLong(14, entity.getElementIndex());
        stmt.bindLong(15, entity.getUpdateTime());
        stmt.bindLong(16, entity.getOperateState());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads just the key column at the given offset, returning null for a NULL _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected ShelfBook readEntity(Cursor cursor, int offset) {
        // Builds a new ShelfBook from 16 consecutive columns starting at offset; nullable TEXT
        // columns are checked with isNull, NOT NULL integer columns are read directly.
        // operateState is read as a short and cast to byte, so a stored 200 would come back as
        // -56, while values written by bindValues come back unchanged.
        ShelfBook entity = new ShelfBook(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bookId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bookVersion
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bookName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bookCoverUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bookType
            cursor.getInt(offset + 7), // bookSource
            cursor.getInt(offset + 8), // wordCount
            cursor.getInt(offset + 9), // type
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // chapterId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // progress
            cursor.getInt(offset + 12), // paragraphIndex
            cursor.getInt(offset + 13), // elementIndex
            cursor.getLong(offset + 14), // updateTime
            (byte) cursor.getShort(offset + 15) // operateState
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, ShelfBook entity, int offset) {
        // Refreshes an existing instance with the same offsets and conversions as the constructor
        // path, including the short-to-byte cast.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBookId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBookVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBookName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBookCoverUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBookType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBookSource(cursor.getInt(offset + 7));
        entity.setWordCount(cursor.getInt(offset + 8));
        entity.setType(cursor.getInt(offset + 9));
        entity.setChapterId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setProgress(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setParagraphIndex(cursor.getInt(offset + 12));
        entity.setElementIndex(cursor.getInt(offset + 13));
        entity.setUpdateTime(cursor.getLong(offset + 14));
        entity.setOperateState((byte) cursor.getShort(offset + 15));
     }

    @Override
    protected final Long updateKeyAfterInsert(ShelfBook entity, long rowId) {
        // The insert's row id equals the new _id, because _id is an INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(ShelfBook entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(ShelfBook entity) {
        // A null id marks an entity not yet inserted; this method needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares ShelfBook objects mutable to AbstractDao, consistent with updateKeyAfterInsert
        // setting the id on the passed object.
        return true;
    }

}
