package com.selmero.reader.dao;

import com.selmero.reader.dao.bean.Note;
import com.selmero.reader.dao.config.NoteDao;

/**
 * 手写笔记数据
 */
public class NoteManager {
    //region 单例
    public static volatile NoteManager instance;

    public static NoteManager getInstance() {
        if (instance == null) {
            synchronized (NoteManager.class) {
                if (instance == null) {
                    instance = new NoteManager();
                }
            }
        }
        return instance;
    }
    //endregion

    public final NoteDao noteDao;

    private NoteManager() {
        noteDao = DaoManager.getInstance().getNoteDao();
    }

    public Note queryBookNote(int noteType, String bookId, String bookType, String bookVersion) {
        return noteDao.queryBuilder()
                .where(NoteDao.Properties.NoteType.eq(noteType)
                        , NoteDao.Properties.BookId.eq(bookId)
                        , NoteDao.Properties.BookType.eq(bookType)
                        , NoteDao.Properties.BookVersion.eq(bookVersion))
                .limit(1).unique();
    }

    //返回行 id
    public long insert(Note note) {
        return noteDao.insert(note);
    }
}
