/*
 * Stores book notes in NOTE through greenDAO. Each row holds book and chapter identifiers and
 * names, a start position given as paragraph and index within it, a note type and an update time.
 * The database key is the nullable _id: it is left unbound when null, assigned by AUTOINCREMENT,
 * and copied back by updateKeyAfterInsert. noteId is an ordinary NOT NULL column filled from the
 * entity. Properties, createTable, the bind positions and the cursor offsets share one order of
 * fourteen columns, so each must change with the others. bindValues feeds inserts and updates, and
 * readKey and readEntity turn query rows back into Note objects.
 */
package com.selmero.reader.dao.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selmero.reader.dao.bean.Note;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import daosession.DaoSession;

/**
 * Maps Note rows (handwritten notes of a book) to NOTE.
 */
public class NoteDao extends AbstractDao<Note, Long> {

    public static final String TABLENAME = "NOTE";

    public static class Properties {
        /**
         * The field is named "_id" to match get_id and set_id; it is the only key and is separate
         * from NoteId.
         */
        public static final Property Id = new Property(0, Long.class, "_id", true, "_id");
        public static final Property NoteId = new Property(1, long.class, "noteId", false, "NOTE_ID");
        public static final Property NoteName = new Property(2, String.class, "noteName", false, "NOTE_NAME");
        public static final Property BookId = new Property(3, String.class, "bookId", false, "BOOK_ID");
        public static final Property BookVersion = new Property(4, String.class, "bookVersion", false, "BOOK_VERSION");
        public static final Property BookType = new Property(5, String.class, "bookType", false, "BOOK_TYPE");
        public static final Property BookSource = new Property(6, int.class, "bookSource", false, "BOOK_SOURCE");
        public static final Property ChapterId = new Property(7, String.class, "chapterId", false, "CHAPTER_ID");
        public static final Property ChapterName = new Property(8, String.class, "chapterName", false, "CHAPTER_NAME");
        public static final Property ChapterVersion = new Property(9, String.class, "chapterVersion", false, "CHAPTER_VERSION");
        public static final Property StartParagraph = new Property(10, int.class, "startParagraph", false, "START_PARAGRAPH");
        public static final Property StartIndex = new Property(11, int.class, "startIndex", false, "START_INDEX");
        public static final Property NoteType = new Property(12, int.class, "noteType", false, "NOTE_TYPE");
        public static final Property UpdateTime = new Property(13, long.class, "updateTime", false, "UPDATE_TIME");
    }

    public NoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; otherwise creating an existing
        // table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Six NOT NULL integer columns hold the primitive fields and seven TEXT columns hold the
        // strings, which may be NULL; _id is the fourteenth column.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"NOTE_ID\" INTEGER NOT NULL ," + // 1: noteId
                "\"NOTE_NAME\" TEXT," + // 2: noteName
                "\"BOOK_ID\" TEXT," + // 3: bookId
                "\"BOOK_VERSION\" TEXT," + // 4: bookVersion
                "\"BOOK_TYPE\" TEXT," + // 5: bookType
                "\"BOOK_SOURCE\" INTEGER NOT NULL ," + // 6: bookSource
                "\"CHAPTER_ID\" TEXT," + // 7: chapterId
                "\"CHAPTER_NAME\" TEXT," + // 8: chapterName
                "\"CHAPTER_VERSION\" TEXT," + // 9: chapterVersion
                "\"START_PARAGRAPH\" INTEGER NOT NULL ," + // 10: startParagraph
                "\"START_INDEX\" INTEGER NOT NULL ," + // 11: startIndex
                "\"NOTE_TYPE\" INTEGER NOT NULL ," + // 12: noteType
                "\"UPDATE_TIME\" INTEGER NOT NULL);"); // 13: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists decides whether dropping a missing table is silently skipped or fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Note entity) {
        // The statement is reused between entities, so clearing ensures that every unbound string
        // slot below is NULL rather than a value left from the previous note.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id stays unbound, which makes SQLite choose the key on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        // noteId is bound even when it is 0, since a primitive has no null state to skip.
        stmt.bindLong(2, entity.getNoteId());
        String noteName = entity.getNoteName();
        if (noteName != null) {
            stmt.bindString(3, noteName);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(4, bookId);
        }
 
        String bookVersion = entity.getBookVersion();
        if (bookVersion != null) {
            stmt.bindString(5, bookVersion);
        }
 
        String bookType = entity.getBookType();
        if (bookType != null) {
            stmt.bindString(6, bookType);
        }
 
        // The int bookSource sits between string columns; positions follow the ordinals plus one,
        // so BookSource with ordinal 6 binds at 7.
        stmt.bindLong(7, entity.getBookSource());
        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(8, chapterId);
        }
 
        String chapterName = entity.getChapterName();
        if (chapterName != null) {
            stmt.bindString(9, chapterName);
        }
 
        String chapterVersion = entity.getChapterVersion();
        if (chapterVersion != null) {
            stmt.bindString(10, chapterVersion);
        }
 
        // Paragraph and index are stored at positions 11 and 12 exactly as given, with no range
        // check.
        stmt.bindLong(11, entity.getStartParagraph());
        stmt.bindLong(12, entity.getStartIndex());
        stmt.bindLong(13, entity.getNoteType());
        stmt.bindLong(14, entity.getUpdateTime());
    }

    /**
     * Overload for greenDAO's statement wrapper; keep its fourteen positions and null checks
     * identical to the SQLiteStatement version.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Note entity) {
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        stmt.bindLong(2, entity.getNoteId());
        String noteName = entity.getNoteName();
        if (noteName != null) {
            stmt.bindString(3, noteName);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(4, bookId);
        }
 
        String bookVersion = entity.getBookVersion();
        if (bookVersion != null) {
            stmt.bindString(5, bookVersion);
        }
 
        String bookType = entity.getBookType();
        if (bookType != null) {
            stmt.bindString(6, bookType);
        }
 
        stmt.bindLong(7, entity.getBookSource());
        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(8, chapterId);
        }
 
        String chapterName = entity.getChapterName();
        if (chapterName != null) {
            stmt.bindString(9, chapterName);
        }
 
        String chapterVersion = entity.getChapterVersion();
        if (chapterVersion != null) {
            stmt.bindString(10, chapterVersion);
        }
 
        stmt.bindLong(11, entity.getStartParagraph());
        stmt.bindLong(12, entity.getStartIndex());
        stmt.bindLong(13, entity.getNoteType());
        stmt.bindLong(14, entity.getUpdateTime());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only the _id at offset + 0, where offset skips any columns selected before this
        // entity's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Note readEntity(Cursor cursor, int offset) {
        // Strings left unbound on insert come back as null, not as empty text; int fields use
        // getInt and long fields use getLong, matching their Java types.
        Note entity = new Note(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // noteId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // noteName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bookId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bookVersion
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bookType
            cursor.getInt(offset + 6), // bookSource
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // chapterId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // chapterName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // chapterVersion
            cursor.getInt(offset + 10), // startParagraph
            cursor.getInt(offset + 11), // startIndex
            cursor.getInt(offset + 12), // noteType
            cursor.getLong(offset + 13) // updateTime
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Note entity, int offset) {
        // Same offsets as the constructor form, applied to an instance the caller already holds;
        // any new column belongs in both.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNoteId(cursor.getLong(offset + 1));
        entity.setNoteName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBookId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBookVersion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBookType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBookSource(cursor.getInt(offset + 6));
        entity.setChapterId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setChapterName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setChapterVersion(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStartParagraph(cursor.getInt(offset + 10));
        entity.setStartIndex(cursor.getInt(offset + 11));
        entity.setNoteType(cursor.getInt(offset + 12));
        entity.setUpdateTime(cursor.getLong(offset + 13));
     }

    @Override
    protected final Long updateKeyAfterInsert(Note entity, long rowId) {
        // Stores the row id SQLite assigned as _id, so later updates and deletes by key reach this
        // row.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Note entity) {
        if(entity != null) {
            // A null entity yields a null key rather than an exception.
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(Note entity) {
        // Requires a non-null entity; a null _id marks a note that has not been inserted yet.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Both set_id in updateKeyAfterInsert and the three-argument readEntity modify an existing
        // Note in place.
        return true;
    }

}
