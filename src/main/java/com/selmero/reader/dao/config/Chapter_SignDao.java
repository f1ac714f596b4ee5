/*
 * Stores the bookmark and note marks of a chapter in SQLite through greenDAO, whose AbstractDao
 * base calls every method here. Insert and update paths go through bindValues, and query paths go
 * through readKey and readEntity. The Properties ordinals, the column order in createTable, the
 * 1-based bind positions and the cursor offsets all follow one order of ten columns, so a column
 * added or moved must be changed in all four places. When the id is null it is left unbound and
 * SQLite assigns it, and updateKeyAfterInsert then writes the new row id back into the entity.
 */
package com.selmero.reader.dao.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selmero.reader.dao.bean.Chapter_Sign;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import daosession.DaoSession;

/**
 * Maps Chapter_Sign rows (bookmarks and notes) to CHAPTER__SIGN.
 */
public class Chapter_SignDao extends AbstractDao<Chapter_Sign, Long> {

    /**
     * Must match the quoted table name that createTable and dropTable build into their SQL.
     */
    public static final String TABLENAME = "CHAPTER__SIGN";

    /**
     * Ordinal 0 is the key, and each ordinal is the column's cursor offset and one less than its
     * bind position; for example, ChapterId has ordinal 4, binds at position 5 and is read at
     * offset + 4.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property CommentUserId = new Property(1, long.class, "commentUserId", false, "COMMENT_USER_ID");
        public static final Property BookId = new Property(2, String.class, "bookId", false, "BOOK_ID");
        public static final Property BookVersion = new Property(3, String.class, "bookVersion", false, "BOOK_VERSION");
        public static final Property ChapterId = new Property(4, String.class, "chapterId", false, "CHAPTER_ID");
        public static final Property ChapterVersion = new Property(5, String.class, "chapterVersion", false, "CHAPTER_VERSION");
        public static final Property Type = new Property(6, int.class, "type", false, "TYPE");
        public static final Property State = new Property(7, byte.class, "state", false, "STATE");
        public static final Property NoteId = new Property(8, long.class, "noteId", false, "NOTE_ID");
        public static final Property ClientTime = new Property(9, long.class, "clientTime", false, "CLIENT_TIME");
    }

    public Chapter_SignDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false it fails in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT lets SQLite pick the id when none is bound, and the four TEXT columns are
        // the only nullable ones, matching the values bindValues may leave unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAPTER__SIGN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COMMENT_USER_ID\" INTEGER NOT NULL ," + // 1: commentUserId
                "\"BOOK_ID\" TEXT," + // 2: bookId
                "\"BOOK_VERSION\" TEXT," + // 3: bookVersion
                "\"CHAPTER_ID\" TEXT," + // 4: chapterId
                "\"CHAPTER_VERSION\" TEXT," + // 5: chapterVersion
                "\"TYPE\" INTEGER NOT NULL ," + // 6: type
                "\"STATE\" INTEGER NOT NULL ," + // 7: state
                "\"NOTE_ID\" INTEGER NOT NULL ," + // 8: noteId
                "\"CLIENT_TIME\" INTEGER NOT NULL);"); // 9: clientTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAPTER__SIGN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Chapter_Sign entity) {
        // The compiled statement is reused, and a null string leaves its slot untouched, so
        // without clearing that slot would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so an insert receives a fresh AUTOINCREMENT key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        stmt.bindLong(2, entity.getCommentUserId());
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(3, bookId);
        }
 
        String bookVersion = entity.getBookVersion();
        if (bookVersion != null) {
            stmt.bindString(4, bookVersion);
        }
 
        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(5, chapterId);
        }
 
        String chapterVersion = entity.getChapterVersion();
        if (chapterVersion != null) {
            stmt.bindString(6, chapterVersion);
        }
 
        stmt.bindLong(7, entity.getType());
        // The byte state is widened to a long, so -1 is stored as -1 and reads back as -1 through
        // the short read in readEntity.
        stmt.bindLong(8, entity.getState());
        stmt.bindLong(9, entity.getNoteId());
        stmt.bindLong(10, entity.getClientTime());
    }

    /**
     * Same binding for greenDAO's statement wrapper; positions and null handling must stay
     * identical to the SQLiteStatement overload.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Chapter_Sign entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        stmt.bindLong(2, entity.getCommentUserId());
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(3, bookId);
        }
 
        String bookVersion = entity.getBookVersion();
        if (bookVersion != null) {
            stmt.bindString(4, bookVersion);
        }
 
        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(5, chapterId);
        }
 
        String chapterVersion = entity.getChapterVersion();
        if (chapterVersion != null) {
            stmt.bindString(6, chapterVersion);
        }
 
        stmt.bindLong(7, entity.getType());
        stmt.bindLong(8, entity.getState());
        stmt.bindLong(9, entity.getNoteId());
        stmt.bindLong(10, entity.getClientTime());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, which is nonzero when other
        // columns are selected ahead of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Chapter_Sign readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull, so NULL becomes null rather than 0 or an empty
        // value; STATE is read as a short and narrowed, so a stored 300 would come back as 44.
        Chapter_Sign entity = new Chapter_Sign(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // commentUserId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bookId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bookVersion
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // chapterId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // chapterVersion
            cursor.getInt(offset + 6), // type
            (byte) cursor.getShort(offset + 7), // state
            cursor.getLong(offset + 8), // noteId
            cursor.getLong(offset + 9) // clientTime
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Chapter_Sign entity, int offset) {
        // Refills an instance the caller already holds, using the same offsets as the constructor
        // form; a new column must be added to both.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCommentUserId(cursor.getLong(offset + 1));
        entity.setBookId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBookVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChapterId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChapterVersion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.getInt(offset + 6));
        entity.setState((byte) cursor.getShort(offset + 7));
        entity.setNoteId(cursor.getLong(offset + 8));
        entity.setClientTime(cursor.getLong(offset + 9));
     }

    @Override
    protected final Long updateKeyAfterInsert(Chapter_Sign entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so later updates and deletes by key
        // find this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Chapter_Sign entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(Chapter_Sign entity) {
        // Unlike getKey, this dereferences entity, which must therefore be non-null; a null id
        // marks an entity that has not been inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Entities here have setters, and both the three-argument readEntity and
        // updateKeyAfterInsert change an existing instance.
        return true;
    }

}
