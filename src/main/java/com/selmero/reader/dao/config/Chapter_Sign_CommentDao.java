/*
 * Reads and writes comment records in CHAPTER__SIGN__COMMENT through greenDAO's AbstractDao:
 * inserts and updates fill a statement in bindValues, queries turn cursor rows back into objects
 * with readKey and readEntity, and each insert ends in updateKeyAfterInsert. The twelve columns
 * appear in the same order in Properties, createTable, the bind positions and the cursor offsets,
 * so a change to one must be carried to the other three. The five numeric fields after the id are
 * always bound. The five strings are bound only when non-null and are otherwise stored as NULL.
 * The key is a nullable Long generated by SQLite on insert.
 */
package com.selmero.reader.dao.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selmero.reader.dao.bean.Chapter_Sign_Comment;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import daosession.DaoSession;

/**
 * Maps Chapter_Sign_Comment rows (comments on notes) to CHAPTER__SIGN__COMMENT.
 */
public class Chapter_Sign_CommentDao extends AbstractDao<Chapter_Sign_Comment, Long> {

    public static final String TABLENAME = "CHAPTER__SIGN__COMMENT";

    /**
     * Each Property ties a field to its column for greenDAO queries; for example,
     * Properties.NoteId refers to NOTE_ID, with ordinal 5 and bind position 6.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property SignTag = new Property(1, long.class, "signTag", false, "SIGN_TAG");
        public static final Property State = new Property(2, byte.class, "state", false, "STATE");
        public static final Property RelationNoteId = new Property(3, long.class, "relationNoteId", false, "RELATION_NOTE_ID");
        public static final Property CommentUserId = new Property(4, long.class, "commentUserId", false, "COMMENT_USER_ID");
        public static final Property NoteId = new Property(5, long.class, "noteId", false, "NOTE_ID");
        public static final Property BookId = new Property(6, String.class, "bookId", false, "BOOK_ID");
        public static final Property BookType = new Property(7, String.class, "bookType", false, "BOOK_TYPE");
        public static final Property BookVersion = new Property(8, String.class, "bookVersion", false, "BOOK_VERSION");
        public static final Property ChapterId = new Property(9, String.class, "chapterId", false, "CHAPTER_ID");
        public static final Property ChapterVersion = new Property(10, String.class, "chapterVersion", false, "CHAPTER_VERSION");
        public static final Property ClientTime = new Property(11, long.class, "clientTime", false, "CLIENT_TIME");
    }

    public Chapter_Sign_CommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Adding IF NOT EXISTS makes a repeated call harmless; without it, a second call fails
        // because the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Besides the auto-assigned id, only the five TEXT columns may hold NULL, so the primitive
        // fields never need an isNull check when read back.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAPTER__SIGN__COMMENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SIGN_TAG\" INTEGER NOT NULL ," + // 1: signTag
                "\"STATE\" INTEGER NOT NULL ," + // 2: state
                "\"RELATION_NOTE_ID\" INTEGER NOT NULL ," + // 3: relationNoteId
                "\"COMMENT_USER_ID\" INTEGER NOT NULL ," + // 4: commentUserId
                "\"NOTE_ID\" INTEGER NOT NULL ," + // 5: noteId
                "\"BOOK_ID\" TEXT," + // 6: bookId
                "\"BOOK_TYPE\" TEXT," + // 7: bookType
                "\"BOOK_VERSION\" TEXT," + // 8: bookVersion
                "\"CHAPTER_ID\" TEXT," + // 9: chapterId
                "\"CHAPTER_VERSION\" TEXT," + // 10: chapterVersion
                "\"CLIENT_TIME\" INTEGER NOT NULL);"); // 11: clientTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAPTER__SIGN__COMMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Chapter_Sign_Comment entity) {
        // Without clearing, a reused statement would keep, say, the previous entity's bookType
        // whenever this entity's bookType is null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // When id is null, position 1 stays NULL and SQLite assigns the next AUTOINCREMENT value,
        // which is never a value used before in this table.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        stmt.bindLong(2, entity.getSignTag());
        // The byte state is widened to long, and bind positions run one above the ordinal, so
        // state with ordinal 2 goes to position 3.
        stmt.bindLong(3, entity.getState());
        stmt.bindLong(4, entity.getRelationNoteId());
        stmt.bindLong(5, entity.getCommentUserId());
        stmt.bindLong(6, entity.getNoteId());
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(7, bookId);
        }
 
        String bookType = entity.getBookType();
        if (bookType != null) {
            stmt.bindString(8, bookType);
        }
 
        String bookVersion = entity.getBookVersion();
        if (bookVersion != null) {
            stmt.bindString(9, bookVersion);
        }
 
        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(10, chapterId);
        }
 
        String chapterVersion = entity.getChapterVersion();
        if (chapterVersion != null) {
            stmt.bindString(11, chapterVersion);
        }
 
        // clientTime is the last column: position 12, ordinal 11.
        stmt.bindLong(12, entity.getClientTime());
    }

    /**
     * Overload for greenDAO's own statement type; its positions and null checks must stay
     * identical to the SQLiteStatement version above.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Chapter_Sign_Comment entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        stmt.bindLong(2, entity.getSignTag());
        stmt.bindLong(3, entity.getState());
        stmt.bindLong(4, entity.getRelationNoteId());
        stmt.bindLong(5, entity.getCommentUserId());
        stmt.bindLong(6, entity.getNoteId());
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(7, bookId);
        }
 
        String bookType = entity.getBookType();
        if (bookType != null) {
            stmt.bindString(8, bookType);
        }
 
        String bookVersion = entity.getBookVersion();
        if (bookVersion != null) {
            stmt.bindString(9, bookVersion);
        }
 
        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(10, chapterId);
        }
 
        String chapterVersion = entity.getChapterVersion();
        if (chapterVersion != null) {
            stmt.bindString(11, chapterVersion);
        }
 
        stmt.bindLong(12, entity.getClientTime());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Only the key column at offset + 0 is read; offset counts the columns that come before
        // this entity's columns in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Chapter_Sign_Comment readEntity(Cursor cursor, int offset) {
        // Primitive columns are read directly because they are NOT NULL. STATE is read through
        // getShort and cast to byte, which keeps -128 to 127 unchanged and wraps wider values; for
        // example, 200 becomes -56.
        Chapter_Sign_Comment entity = new Chapter_Sign_Comment(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // signTag
            (byte) cursor.getShort(offset + 2), // state
            cursor.getLong(offset + 3), // relationNoteId
            cursor.getLong(offset + 4), // commentUserId
            cursor.getLong(offset + 5), // noteId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bookId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // bookType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // bookVersion
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // chapterId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // chapterVersion
            cursor.getLong(offset + 11) // clientTime
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Chapter_Sign_Comment entity, int offset) {
        // Same mapping as the constructor form, but it sets fields on an existing instance, so
        // both must list the same columns at the same offsets.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSignTag(cursor.getLong(offset + 1));
        entity.setState((byte) cursor.getShort(offset + 2));
        entity.setRelationNoteId(cursor.getLong(offset + 3));
        entity.setCommentUserId(cursor.getLong(offset + 4));
        entity.setNoteId(cursor.getLong(offset + 5));
        entity.setBookId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBookType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBookVersion(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setChapterId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setChapterVersion(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setClientTime(cursor.getLong(offset + 11));
     }

    @Override
    protected final Long updateKeyAfterInsert(Chapter_Sign_Comment entity, long rowId) {
        // rowId is the new _id value, because an INTEGER PRIMARY KEY column is SQLite's rowid;
        // storing it lets update and delete find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Chapter_Sign_Comment entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(Chapter_Sign_Comment entity) {
        // Needs a non-null entity; a null id marks a comment that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // The setters used by updateKeyAfterInsert and the three-argument readEntity change
        // entities in place.
        return true;
    }

}
