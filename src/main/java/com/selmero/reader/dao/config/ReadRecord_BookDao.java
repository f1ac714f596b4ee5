/*
 * Maps ReadRecord_Book objects to rows of the READ_RECORD__BOOK table through greenDAO. Each row
 * records a user's position in a book: book and chapter identity, paragraph and element indexes,
 * progress strings, a time value and a read range. createTable builds the table plus a unique
 * index over user, book, book type, book version and reader type, and dropTable removes it. The
 * bindValues pair writes an entity into a prepared statement, the readEntity pair and readKey turn
 * a cursor row back into one, and updateKeyAfterInsert stores the assigned row id. All of these
 * rely on the 19-column order fixed by the ordinals in Properties.
 */
package com.selmero.reader.dao.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selmero.reader.dao.bean.ReadRecord_Book;

import org.greenrobot.greendao.database.DatabaseStatement;

import daosession.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

public class ReadRecord_BookDao extends AbstractDao<ReadRecord_Book, Long> {

    public static final String TABLENAME = "READ_RECORD__BOOK";

    /**
     * Each ordinal is the column's cursor offset and, plus one, its statement bind index. For
     * example, readerType has ordinal 18 and is bound at index 19. Properties typed int or long
     * map to primitive entity fields and to NOT NULL columns. The String properties and id may
     * hold NULL.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public static final Property BookId = new Property(2, String.class, "bookId", false, "BOOK_ID");
        public static final Property BookName = new Property(3, String.class, "bookName", false, "BOOK_NAME");
        public static final Property Cove = new Property(4, String.class, "cove", false, "COVE");
        public static final Property BookType = new Property(5, String.class, "bookType", false, "BOOK_TYPE");
        /**
         * bookSource is a primitive int, so it is always bound and read directly, never as null.
         * The same applies to wordCount, paraIndex, elemIndex, time and readRange.
         */
        public static final Property BookSource = new Property(6, int.class, "bookSource", false, "BOOK_SOURCE");
        public static final Property BookVersion = new Property(7, String.class, "bookVersion", false, "BOOK_VERSION");
        public static final Property WordCount = new Property(8, int.class, "wordCount", false, "WORD_COUNT");
        public static final Property ChapterId = new Property(9, String.class, "chapterId", false, "CHAPTER_ID");
        public static final Property ChapterName = new Property(10, String.class, "chapterName", false, "CHAPTER_NAME");
        public static final Property ChapterVersion = new Property(11, String.class, "chapterVersion", false, "CHAPTER_VERSION");
        public static final Property ParaIndex = new Property(12, int.class, "paraIndex", false, "PARA_INDEX");
        public static final Property ElemIndex = new Property(13, int.class, "elemIndex", false, "ELEM_INDEX");
        public static final Property Progress = new Property(14, String.class, "progress", false, "PROGRESS");
        public static final Property RealProgress = new Property(15, String.class, "realProgress", false, "REAL_PROGRESS");
        public static final Property Time = new Property(16, long.class, "time", false, "TIME");
        public static final Property ReadRange = new Property(17, int.class, "readRange", false, "READ_RANGE");
        public static final Property ReaderType = new Property(18, String.class, "readerType", false, "READER_TYPE");
    }


    public ReadRecord_BookDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The same prefix goes on the index statement, so that with ifNotExists set a rerun skips
        // both the table and the index instead of failing on either.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, because bindValues and readEntity
        // address columns by position, not by name.
        db.execSQL("CREATE TABLE " + constraint + "\"READ_RECORD__BOOK\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"BOOK_ID\" TEXT," + // 2: bookId
                "\"BOOK_NAME\" TEXT," + // 3: bookName
                "\"COVE\" TEXT," + // 4: cove
                "\"BOOK_TYPE\" TEXT," + // 5: bookType
                "\"BOOK_SOURCE\" INTEGER NOT NULL ," + // 6: bookSource
                "\"BOOK_VERSION\" TEXT," + // 7: bookVersion
                "\"WORD_COUNT\" INTEGER NOT NULL ," + // 8: wordCount
                "\"CHAPTER_ID\" TEXT," + // 9: chapterId
                "\"CHAPTER_NAME\" TEXT," + // 10: chapterName
                "\"CHAPTER_VERSION\" TEXT," + // 11: chapterVersion
                "\"PARA_INDEX\" INTEGER NOT NULL ," + // 12: paraIndex
                "\"ELEM_INDEX\" INTEGER NOT NULL ," + // 13: elemIndex
                "\"PROGRESS\" TEXT," + // 14: progress
                "\"REAL_PROGRESS\" TEXT," + // 15: realProgress
                "\"TIME\" INTEGER NOT NULL ," + // 16: time
                "\"READ_RANGE\" INTEGER NOT NULL ," + // 17: readRange
                "\"READER_TYPE\" TEXT);"); // 18: readerType
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_READ_RECORD__BOOK_USER_ID_DESC_BOOK_ID_DESC_BOOK_TYPE_DESC_BOOK_VERSION_DESC_READER_TYPE_DESC" +
                " ON \"READ_RECORD__BOOK\"" +
                " (\"USER_ID\" DESC," + // 0: userId
                "\"BOOK_ID\" DESC," + // 1: bookId
                "\"BOOK_TYPE\" DESC," + // 2: bookType
                "\"BOOK_VERSION\" DESC," + // 3: bookVersion
                "\"READER_TYPE\" DESC);"); // 4: readerType
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"READ_RECORD__BOOK\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, ReadRecord_Book entity) {
        // clearBindings resets every parameter to NULL. A String field skipped below because it is
        // null is then written as NULL, not as a value left over from an earlier use of this
        // statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so SQLite assigns the next row id on insert.
        // updateKeyAfterInsert then copies that id back.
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
 
        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(4, bookName);
        }
 
        String cove = entity.getCove();
        if (cove != null) {
            stmt.bindString(5, cove);
        }
 
        String bookType = entity.getBookType();
        if (bookType != null) {
            stmt.bindString(6, bookType);
        }
        // Primitive fields are bound unconditionally through bindLong, with ints widened to long.
        // This always supplies a value for the NOT NULL columns.
        stmt.bindLong(7, entity.getBookSource());
 
        String bookVersion = entity.getBookVersion();
        if (bookVersion != null) {
            stmt.bindString(8, bookVersion);
        }
        stmt.bindLong(9, entity.getWordCount());
 
        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(10, chapterId);
        }
 
        String chapterName = entity.getChapterName();
        if (chapterName != null) {
            stmt.bindString(11, chapterName);
        }
 
        String chapterVersion = entity.getChapterVersion();
        if (chapterVersion != null) {
            stmt.bindString(12, chapterVersion);
        }
        // paraIndex and elemIndex sit at indexes 13 and 14, so the String fields after them shift
        // to 15 and 16.
        stmt.bindLong(13, entity.getParaIndex());
        stmt.bindLong(14, entity.getElemIndex());
 
        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(15, progress);
        }
 
        String realProgress = entity.getRealProgress();
        if (realProgress != null) {
            stmt.bindString(16, realProgress);
        }
        // time is already a long, and readRange, an int, follows it at index 18. readerType, the
        // last column, takes index 19.
        stmt.bindLong(17, entity.getTime());
        stmt.bindLong(18, entity.getReadRange());
 
        String readerType = entity.getReaderType();
        if (readerType != null) {
            stmt.bindString(19, readerType);
        }
    }

    /**
     * This overload does the same binding through greenDAO's DatabaseStatement wrapper. Any change
     * to indexes or null handling must be made in both overloads.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, ReadRecord_Book entity) {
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
 
        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(4, bookName);
        }
 
        String cove = entity.getCove();
        if (cove != null) {
            stmt.bindString(5, cove);
        }
 
        String bookType = entity.getBookType();
        if (bookType != null) {
            stmt.bindString(6, bookType);
        }
        stmt.bindLong(7, entity.getBookSource());
 
        String bookVersion = entity.getBookVersion();
        if (bookVersion != null) {
            stmt.bindString(8, bookVersion);
        }
        stmt.bindLong(9, entity.getWordCount());
 
        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(10, chapterId);
        }
 
        String chapterName = entity.getChapterName();
        if (chapterName != null) {
            stmt.bindString(11, chapterName);
        }
 
        String chapterVersion = entity.getChapterVersion();
        if (chapterVersion != null) {
            stmt.bindString(12, chapterVersion);
        }
        stmt.bindLong(13, entity.getParaIndex());
        stmt.bindLong(14, entity.getElemIndex());
 
        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(15, progress);
        }
 
        String realProgress = entity.getRealProgress();
        if (realProgress != null) {
            stmt.bindString(16, realProgress);
        }
        stmt.bindLong(17, entity.getTime());
        stmt.bindLong(18, entity.getReadRange());
 
        String readerType = entity.getReaderType();
        if (readerType != null) {
            stmt.bindString(19, readerType);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ReadRecord_Book entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ReadRecord_Book entity) {
        // This dereferences entity, so it needs a non-null argument. It returns false until an
        // insert has set the id.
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
    public ReadRecord_Book readEntity(Cursor cursor, int offset) {
        // Column i of the entity is read at offset + i, so with offset 2 readerType comes from
        // column 20. String columns and id turn SQL NULL into Java null. The primitive columns are
        // read without a null check, because the table declares them NOT NULL.
        ReadRecord_Book entity = new ReadRecord_Book(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bookId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bookName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cove
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bookType
            cursor.getInt(offset + 6), // bookSource
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // bookVersion
            cursor.getInt(offset + 8), // wordCount
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // chapterId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // chapterName
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // chapterVersion
            cursor.getInt(offset + 12), // paraIndex
            cursor.getInt(offset + 13), // elemIndex
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // progress
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // realProgress
            cursor.getLong(offset + 16), // time
            cursor.getInt(offset + 17), // readRange
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // readerType
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ReadRecord_Book entity, int offset) {
        // Refreshes an existing entity with the same offsets and null handling as the constructor
        // overload, setting all 19 fields.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBookId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBookName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCove(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBookType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Primitive setters take the cursor value directly, matching the unchecked reads in the
        // constructor overload.
        entity.setBookSource(cursor.getInt(offset + 6));
        entity.setBookVersion(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setWordCount(cursor.getInt(offset + 8));
        entity.setChapterId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setChapterName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setChapterVersion(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setParaIndex(cursor.getInt(offset + 12));
        entity.setElemIndex(cursor.getInt(offset + 13));
        entity.setProgress(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRealProgress(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // time is read with getLong to keep the full 64-bit value bound by bindLong. Reading it
        // with getInt would cut it off.
        entity.setTime(cursor.getLong(offset + 16));
        entity.setReadRange(cursor.getInt(offset + 17));
        entity.setReaderType(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(ReadRecord_Book entity, long rowId) {
        // Stores the row id SQLite assigned on insert, so later updates and deletes through this
        // DAO can find the row.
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
