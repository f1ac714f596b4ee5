/*
 * Keeps one shared object that stores and reads the reader's local data through greenDAO: per-user
 * reading records, chapter signs, comments on those signs, comment users and reader config values.
 * Saving a record first looks up the row for the current user, book, type, version and reader
 * type, then rewrites that row or inserts a new one. It can then push the progress to the shelf
 * through ShelfDataManager. Most record queries are scoped to the current user id from
 * UserDataManager. deleteData needs the book ids of the records before it deletes them, so its
 * steps must keep their order.
 */
package com.selmero.reader.dao;

import android.text.TextUtils;

import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.dao.bean.Chapter_Sign_Comment;
import com.selmero.reader.dao.bean.CommentUser;
import com.selmero.reader.dao.bean.ReadConfig;
import com.selmero.reader.dao.bean.ReadRecord_Book;
import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.dao.config.Chapter_SignDao;
import com.selmero.reader.dao.config.Chapter_Sign_CommentDao;
import com.selmero.reader.dao.config.CommentUserDao;
import com.selmero.reader.dao.config.ReadConfigDao;
import com.selmero.reader.dao.config.ReadRecord_BookDao;
import com.selmero.reader.global.rely.PluginRely;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class ReaderDataManager {
    //region 单例
    public static volatile ReaderDataManager instance;
    /**
     * Lazy double-checked singleton: the volatile field lets a second thread see a fully built
     * instance, and the inner null check inside the class lock stops two threads from each
     * building one.
     */
    public static ReaderDataManager getInstance() {
        if (instance == null) {
            synchronized (ReaderDataManager.class) {
                if (instance == null) {
                    instance = new ReaderDataManager();
                }
            }
        }
        return instance;
    }
    //endregion

    public final ReadConfigDao readConfigDao;
    public final ReadRecord_BookDao readRecordBookDao;
    public final Chapter_Sign_CommentDao chapterSignCommentDao;
    public final Chapter_SignDao chapterSignDao;
    public final CommentUserDao commentUserDao;

    /**
     * Each DAO is fetched once from DaoManager and kept in a final field, so every method of this
     * object works on the same DAO instances for its whole life.
     */
    private ReaderDataManager() {
        readConfigDao = DaoManager.getInstance().getReadConfigDao();
        readRecordBookDao = DaoManager.getInstance().getReadRecord_BookDao();
        chapterSignCommentDao = DaoManager.getInstance().getChapter_Sign_CommentDao();
        chapterSignDao = DaoManager.getInstance().getChapter_SignDao();
        commentUserDao = DaoManager.getInstance().getCommentUserDao();
    }

    //region *******************************************UPSERT*****************************************************************************************

    public Long insertReadRecord_book(ReadRecord_Book readRecord_book) {
        // insertOrReplace writes by primary key: a record with an id overwrites that row, and one
        // without an id is inserted. The returned row id is what the 16-argument save puts back
        // into the record's id.
        return readRecordBookDao.insertOrReplace(readRecord_book);
    }

    //endregion

    //region **********************************************DELETE**************************************************************************************

    public void deleteData() {
        // removeALLRes must run before removeALLRecord: it reads the record list to find each book
        // id, and that list is empty once the records are deleted. Records go only through the
        // filtered list of queryReaderRecord_noInner, while the other four tables are cleared
        // outright.
        removeALLRes();
        removeALLRecord();
        removeALLSign();
        removeALLCommentUser();
        removeALLSignComment();
        removeALLReaderConfig();
    }

    public void removeALLRecord(){
        // Deletes only what queryReaderRecord_noInner returns: the current user's "read" or
        // untyped records whose book is in neither InnerDataManager nor DownloadBookManager.
        // Records of other users, "listen" records and inner or downloaded books stay.
        deleteReaderRecord(queryReaderRecord_noInner());
    }
    public void deleteReaderRecord(List<ReadRecord_Book> readRecordBooks) {
        // A null or empty list returns early, so callers can pass a query result without checking
        // it; otherwise every record is removed in one transaction.
        if (readRecordBooks == null || readRecordBooks.isEmpty())
            return;
        readRecordBookDao.deleteInTx(readRecordBooks);
    }
    public void removeALLRes(){
        // Walks the same filtered record list that removeALLRecord deletes and calls
        // PluginRely.deleteOne once for each record's book id.
        List<ReadRecord_Book> readRecordBooks = queryReaderRecord_noInner();
        for (ReadRecord_Book readRecordBook : readRecordBooks) {
            PluginRely.deleteOne(readRecordBook.getBookId());
        }
    }

    private void removeALLSign() {
        // Each clear-all helper skips a null DAO and otherwise deletes every row of its table, for
        // all users.
        if (this.chapterSignDao != null) {
            this.chapterSignDao.deleteAll();
        }
    }

    private void removeALLCommentUser() {
        if (this.commentUserDao != null) {
            this.commentUserDao.deleteAll();
        }
    }

    private void removeALLSignComment() {
        if (this.chapterSignCommentDao != null) {
            this.chapterSignCommentDao.deleteAll();
        }
    }

    private void removeALLReaderConfig() {
        if (this.readConfigDao != null) {
            this.readConfigDao.deleteAll();
        }
    }
    //endregion

    public ReadRecord_Book insertReadRecord_book(String bookId, String bookName, String bookType, String bookVersion, int bookSource,int wordCount, String cove,
                                                 String chapterId, String chapterVersion, String chapterName, int paraIndex,
                                                 int elemIndex, String progress, String realProgress) {
        // Shorthand for the full save with shelf_end_send set to true, so the saved progress is
        // also sent to the shelf.
        return insertReadRecord_book(true, bookId, bookName, bookType, bookVersion, bookSource, wordCount, cove, chapterId, chapterVersion, chapterName, paraIndex, elemIndex, progress, realProgress);
    }

    //mp3 记为收听，其余记为阅读
    public ReadRecord_Book insertReadRecord_book(boolean shelf_end_send,String bookId, String bookName, String bookType, String bookVersion, int bookSource,int wordCount, String cove,
                                                 String chapterId, String chapterVersion, String chapterName, int paraIndex,
                                                 int elemIndex, String progress, String realProgress) {
        // Derives the reader type from the book type: "mp3" gives "listen", and any other value,
        // null included, gives "read". For example, bookType "epub" is saved as a "read" record.
        return insertReadRecord_book(shelf_end_send,bookId, bookName, bookType, bookVersion, bookSource, wordCount, cove, "mp3".equals(bookType) ? "listen" : "read", chapterId, chapterVersion, chapterName, paraIndex, elemIndex, progress, realProgress);
    }

    public ReadRecord_Book insertReadRecord_book(boolean shelf_end_send,String bookId, String bookName, String bookType, String bookVersion, int bookSource,int wordCount, String cove,
                                                 String type, String chapterId, String chapterVersion, String chapterName, int paraIndex,
                                                 int elemIndex, String progress, String realProgress) {
        // The user id is stored as a string of the numeric id, and the lookup below uses that same
        // string.
        String userId = String.valueOf(UserDataManager.getInstance().getUserId());

        // A found row may be the untyped fallback from queryReaderRecord. Setting the reader type
        // below then stamps that row with the type, so later lookups match it on the first pass.
        ReadRecord_Book readRecord_book = queryReaderRecord(userId,bookId, bookType, bookVersion, type);

        if (null == readRecord_book){
            readRecord_book = new ReadRecord_Book();
        }
        readRecord_book.setUserId(userId);
        readRecord_book.setBookId(bookId);
        readRecord_book.setBookName(bookName);
        // Stored with the defaults queryReaderRecord looks them up by, so the next save finds this row.
        readRecord_book.setBookType(TextUtils.isEmpty(bookType) ? "epub" : bookType);
        readRecord_book.setBookVersion(TextUtils.isEmpty(bookVersion) ? "1.0" : bookVersion);
        readRecord_book.setBookSource(bookSource);
        readRecord_book.setWordCount(wordCount);
        readRecord_book.setCove(cove);

        readRecord_book.setReaderType(type);
        readRecord_book.setChapterId(chapterId);
        readRecord_book.setChapterVersion(chapterVersion);
        readRecord_book.setChapterName(chapterName);
        readRecord_book.setParaIndex(paraIndex);
        readRecord_book.setElemIndex(elemIndex);
        // An empty progress is stored as "0", and that same defaulted value is what goes to the
        // shelf below.
        progress = TextUtils.isEmpty(progress)? "0":progress;
        readRecord_book.setProgress(progress);
        // An empty realProgress leaves the value already held by a reused row unchanged, rather
        // than clearing it.
        if (!TextUtils.isEmpty(realProgress)) readRecord_book.setRealProgress(realProgress);
        // The save time is what syncBookProgress compares against the shelf's update time to
        // decide which progress is newer.
        readRecord_book.setTime(System.currentTimeMillis());

        // For a new row this fills in the generated id, so the returned object can later be passed
        // to updateReadRecord_book.
        readRecord_book.setId(insertReadRecord_book(readRecord_book));//写入本地数据库

        if (shelf_end_send){
            ShelfDataManager.getInstance().updateShelf_progress_send(bookId, bookVersion, chapterId, paraIndex, elemIndex, progress);//同步书架进度
        }

        return readRecord_book;
    }

    /**
     * Starts from queryAllReaderRecord and drops each record whose book is on the shelf (matched
     * by id and version), is known to InnerDataManager or is known to DownloadBookManager. A null
     * or empty source list is returned as it is, not as a new list.
     */
    public List<ReadRecord_Book> queryReaderRecord_noShelfOrInner(){
        List<ReadRecord_Book> readRecord_books = queryAllReaderRecord();
        if (readRecord_books != null && !readRecord_books.isEmpty()){
            List<ReadRecord_Book> returnData = new ArrayList<>();
            for (ReadRecord_Book recordBook:readRecord_books
                 ) {
                if (ShelfDataManager.getInstance().isShelf(recordBook.getBookId(),recordBook.getBookVersion())){
                    continue;
                }
                if (InnerDataManager.getInstance().queryBook_bookId(recordBook.getBookId()) != null){
                    continue;
                }
                if (DownloadBookManager.getInstance().query_book(recordBook.getBookId()) != null){
                    continue;
                }

                returnData.add(recordBook);
            }
            return returnData;
        }
        return readRecord_books;
    }

    /**
     * Same filter as queryReaderRecord_noShelfOrInner without the shelf check, so shelf books are
     * kept and only inner or downloaded books are dropped.
     */
    public List<ReadRecord_Book> queryReaderRecord_noInner(){
        List<ReadRecord_Book> readRecord_books = queryAllReaderRecord();
        if (readRecord_books != null && !readRecord_books.isEmpty()){
            List<ReadRecord_Book> returnData = new ArrayList<>();
            for (ReadRecord_Book recordBook:readRecord_books
                 ) {
                if (InnerDataManager.getInstance().queryBook_bookId(recordBook.getBookId()) != null){
                    continue;
                }
                if (DownloadBookManager.getInstance().query_book(recordBook.getBookId()) != null){
                    continue;
                }
                returnData.add(recordBook);
            }
            return returnData;
        }
        return readRecord_books;
    }

    //**********************************************SELECT**************************************************************************************
    public List<ReadRecord_Book> queryAllReaderRecord() {
        long userId = UserDataManager.getInstance().getUserId();
        QueryBuilder<ReadRecord_Book> readRecordBookQuery = readRecordBookDao.queryBuilder();
        // greenDAO ANDs the whereOr group with this condition, giving UserId = current AND
        // (ReaderType = 'read' OR ReaderType IS NULL). "listen", "tts" and any other reader types
        // are left out.
        readRecordBookQuery.where(ReadRecord_BookDao.Properties.UserId.eq(userId));
        Property readerType = ReadRecord_BookDao.Properties.ReaderType;
        readRecordBookQuery.whereOr(readerType.eq("read"), readerType.isNull());
        return readRecordBookQuery.build().list();
    }

    public List<Chapter_Sign_Comment> queryChapterSignComment(long signTag, byte state) {
        // Both conditions must hold: the sign tag and the exact state.
        return chapterSignCommentDao.queryBuilder()
                .where(Chapter_Sign_CommentDao.Properties.SignTag.eq(signTag), Chapter_Sign_CommentDao.Properties.State.eq(state))
                .build().list();
    }

    public List<Chapter_Sign_Comment> queryChapterSignComment_signTag(long signTag) {
        // Matches a comment either by its own sign tag or by its RelationNoteId, so the comments
        // tied to a note through either field come back together. updateChapterSignComments relies
        // on this.
        return chapterSignCommentDao.queryBuilder()
                .whereOr(Chapter_Sign_CommentDao.Properties.SignTag.eq(signTag), Chapter_Sign_CommentDao.Properties.RelationNoteId.eq(signTag))
                .build().list();
    }

    public List<Chapter_Sign_Comment> queryChapterSignComment_state(byte state) {
        // With no signed-in user this returns an empty list and skips the query; otherwise it
        // returns comments in the given state with a RelationNoteId above 0, from all books.
        if (UserDataManager.getInstance().getCurrentUser() == null) {
            return new ArrayList<>();
        }
        return chapterSignCommentDao.queryBuilder()
                .where(Chapter_Sign_CommentDao.Properties.RelationNoteId.gt(0)
                        , Chapter_Sign_CommentDao.Properties.State.eq(state))
                .build().list();
    }

    public List<Chapter_Sign_Comment> queryChapterSignComment_Chapter(String bookId, String bookType, String bookVersion, String chapterId, String chapterVersion) {
        // Every one of the five book and chapter fields must match exactly, so a comment saved
        // under another book type or chapter version is not returned.
        return chapterSignCommentDao.queryBuilder()
                .where(Chapter_Sign_CommentDao.Properties.BookId.eq(bookId)
                        , Chapter_Sign_CommentDao.Properties.BookType.eq(bookType)
                        , Chapter_Sign_CommentDao.Properties.BookVersion.eq(bookVersion)
                        , Chapter_Sign_CommentDao.Properties.ChapterId.eq(chapterId)
                        , Chapter_Sign_CommentDao.Properties.ChapterVersion.eq(chapterVersion))
                .build().list();
    }

    public List<Chapter_Sign> queryChapterSigns(String bookId, String bookVersion,String chapterId,String chapterVersion, int type) {
        // Unlike queryChapterSigns_type, this leaves out signs whose state is 0 and returns every
        // other state.
        return chapterSignDao.queryBuilder()
                .where(Chapter_SignDao.Properties.BookId.eq(bookId)
                        , Chapter_SignDao.Properties.BookVersion.eq(bookVersion)
                        , Chapter_SignDao.Properties.ChapterId.eq(chapterId)
                        , Chapter_SignDao.Properties.ChapterVersion.eq(chapterVersion)
                        , Chapter_SignDao.Properties.Type.eq(type)
                        ,Chapter_SignDao.Properties.State.notEq(0))
                .build().list();
    }

    //查询章节的书签|笔记
    public List<Chapter_Sign> queryChapterSigns_type(String bookId, String bookVersion, String chapterId, String chapterVersion, int type) {
        // Returns signs of the given type in every state, state 0 included.
        return chapterSignDao.queryBuilder()
                .where(Chapter_SignDao.Properties.BookId.eq(bookId)
                        , Chapter_SignDao.Properties.BookVersion.eq(bookVersion)
                        , Chapter_SignDao.Properties.ChapterId.eq(chapterId)
                        , Chapter_SignDao.Properties.ChapterVersion.eq(chapterVersion)
                        , Chapter_SignDao.Properties.Type.eq(type))
                .build().list();
    }

    public List<Chapter_Sign> queryChapterSigns_type_state(int type, byte state) {
        // No signed-in user gives an empty list; otherwise signs of this type and state are
        // returned from every book and chapter.
        if (UserDataManager.getInstance().getCurrentUser() == null) {
            return new ArrayList<>();
        }
        return chapterSignDao.queryBuilder()
                .where(Chapter_SignDao.Properties.Type.eq(type)
                        , Chapter_SignDao.Properties.State.eq(state))
                .build().list();
    }

    public List<Chapter_Sign> queryChapterSigns_type_state(String bookId, String bookVersion, String chapterId, String chapterVersion, int type, byte state) {
        // The narrowest sign query: one chapter version, one type and one exact state.
        return chapterSignDao.queryBuilder()
                .where(Chapter_SignDao.Properties.BookId.eq(bookId)
                        , Chapter_SignDao.Properties.BookVersion.eq(bookVersion)
                        , Chapter_SignDao.Properties.ChapterId.eq(chapterId)
                        , Chapter_SignDao.Properties.ChapterVersion.eq(chapterVersion)
                        , Chapter_SignDao.Properties.Type.eq(type)
                        , Chapter_SignDao.Properties.State.eq(state))
                .build().list();
    }

    public List<Chapter_Sign> queryBookSigns_type(String bookId, String bookVersion, int type) {
        // Book-wide: returns signs of the type from all chapters and chapter versions of this book
        // version.
        return chapterSignDao.queryBuilder()
                .where(Chapter_SignDao.Properties.BookId.eq(bookId)
                        , Chapter_SignDao.Properties.BookVersion.eq(bookVersion)
                        , Chapter_SignDao.Properties.Type.eq(type))
                .build().list();
    }

    //查询阅读设置
    public ReadConfig queryReadConfig(String groupName, String name) {
        // unique() returns null when no row matches and throws when more than one does.
        // updateReadConfig keeps a single row per group and name, which this depends on.
        return readConfigDao.queryBuilder()
                .where(ReadConfigDao.Properties.GroupName.eq(groupName)
                        , ReadConfigDao.Properties.Name.eq(name))
                .build().unique();
    }

    //查询阅读记录
    public ReadRecord_Book queryReaderRecord(String book_id,String bookType, String bookVersion) {
        // A null user id makes the full lookup use the current user.
        return queryReaderRecord(null, book_id, bookType, bookVersion);
    }

    public ReadRecord_Book queryReaderRecord(String userID, String bookId, String bookType, String bookVersion) {
        // Picks the reader type with the same "mp3" rule the save path uses, so a lookup and a
        // save for the same book resolve to the same row.
        return queryReaderRecord(userID,bookId, bookType, bookVersion, "mp3".equals(bookType) ? "listen" : "read");
    }

    public ReadRecord_Book queryReaderRecord(String user_id,String book_id, String book_type, String bookVersion, String readerType) {
        // Defaults: a null user_id becomes the current user, an empty bookVersion becomes "1.0"
        // and an empty book_type becomes "epub". An empty book_id returns null without querying.
        // The readerType argument is matched against ReaderType.
        if (user_id == null) user_id = String.valueOf(UserDataManager.getInstance().getUserId());
        // Only the book id is required; the user, version and type have fallbacks, so a missing
        // book id ends the lookup with null.
        if (TextUtils.isEmpty(book_id)) return null;
        if (TextUtils.isEmpty(bookVersion)) bookVersion = "1.0";
        if (TextUtils.isEmpty(book_type)) book_type = "epub";

        QueryBuilder<ReadRecord_Book> builder = readRecordBookDao.queryBuilder();
        Property userIdProp = ReadRecord_BookDao.Properties.UserId;
        WhereCondition userIdCondition = userIdProp.eq(user_id);
        Property bookIdProp = ReadRecord_BookDao.Properties.BookId;
        WhereCondition bookIdCondition = bookIdProp.eq(book_id);
        Property bookTypeProp = ReadRecord_BookDao.Properties.BookType;
        WhereCondition bookTypeCondition = bookTypeProp.eq(book_type);
        Property bookVersionProp = ReadRecord_BookDao.Properties.BookVersion;
        WhereCondition bookVersionCondition = bookVersionProp.eq(bookVersion);
        Property readerTypeProp = ReadRecord_BookDao.Properties.ReaderType;
        WhereCondition readerTypeCondition = readerTypeProp.eq(readerType);
        builder.where(userIdCondition, bookIdCondition, bookTypeCondition ,bookVersionCondition,readerTypeCondition);

        // unique() throws if more than one row matches all five fields, so the save path must keep
        // one row per such key.
        ReadRecord_Book readRecord_book = builder.build().unique();
        if (readRecord_book != null){
            return readRecord_book;
        }
        //未找到对应类型时，查找阅读类型为空的记录
        builder = readRecordBookDao.queryBuilder();
        // Second pass: the same key with no reader type. For example, a "listen" lookup for an mp3
        // book with no "listen" row returns an untyped row for that book, which the save path then
        // turns into the "listen" row.
        builder.where(userIdProp.eq(user_id), bookIdProp.eq(book_id), bookTypeProp.eq(book_type), bookVersionProp.eq(bookVersion), readerTypeProp.isNull());
        return  builder.build().unique();
    }

    public List<ReadRecord_Book> random(int limit){
        // Picks up to limit records of epub books with book source 0 and a reader type of "read"
        // or none, in random order. This query has no user condition, so records of every user can
        // be returned.
        QueryBuilder<ReadRecord_Book> builder = readRecordBookDao.queryBuilder();
        Property bookTypeProp = ReadRecord_BookDao.Properties.BookType;
        Property bookSourceProp = ReadRecord_BookDao.Properties.BookSource;
        Property readerTypeProp = ReadRecord_BookDao.Properties.ReaderType;
        WhereCondition bookTypeCondition = bookTypeProp.eq("epub");
        WhereCondition bookSourceCondition = bookSourceProp.eq(0);
        WhereCondition readerTypeCondition = readerTypeProp.eq("read");
        builder.where(bookTypeCondition, bookSourceCondition);
        builder.whereOr(readerTypeCondition,readerTypeProp.isNull());
        // RANDOM() is SQLite's random function, so each call returns a fresh order; limit caps how
        // many rows come back.
        return builder.orderRaw("RANDOM()").limit(limit).list();
    }

    //**********************************************UPDATE**************************************************************************************
    public void updateSign_Comment(Chapter_Sign_Comment chapter_comment) {
        chapterSignCommentDao.update(chapter_comment);
    }
    public void updateSign(Chapter_Sign chapter_sign) {
        chapterSignDao.update(chapter_sign);
    }

    public void updateReadRecord_book(ReadRecord_Book readRecord_book) {
        // Writes the record by its primary key, so the record must already carry its row id, for
        // example the one set by the save path.
        readRecordBookDao.update(readRecord_book);

        // "tts" records are written locally only; every other reader type also sends its chapter,
        // paragraph, element and progress to the shelf.
        if ("tts".equals(readRecord_book.getReaderType())){
            return;
        }
        ShelfDataManager.getInstance().updateShelf_progress_send(readRecord_book.getBookId(),
                readRecord_book.getBookVersion(),
                readRecord_book.getChapterId(),
                readRecord_book.getParaIndex(),
                readRecord_book.getElemIndex(),
                readRecord_book.getProgress());
    }

    public void updateReadConfig(boolean needCalculate,
                                 String groupName,String name,String value){

        // Upsert keyed on group and name: an existing row gets only its value replaced, and a
        // missing pair gets a new row. This keeps at most one row per pair for queryReadConfig.
        ReadConfig config = readConfigDao.queryBuilder()
                .where(ReadConfigDao.Properties.GroupName.eq(groupName)
                        , ReadConfigDao.Properties.Name.eq(name))
                .build().unique();

        if (config != null){
            config.setValue(value);
            readConfigDao.update(config);
        }else{
            config = new ReadConfig();
            config.setGroupName(groupName);
            config.setName(name);
            config.setValue(value);
            readConfigDao.insertOrReplace(config);
        }
    }

    public void updateChapterSignComments(long oldNoteId, long newNoteId) {
        // Finds comments whose sign tag or relation id equals the old note id and points each
        // one's RelationNoteId at the new id. Sign tags are left as they are. Each comment is
        // written by its own update, not in one transaction.
        List<Chapter_Sign_Comment> oldSigns = queryChapterSignComment_signTag(oldNoteId);
        if (oldSigns != null && oldSigns.size() > 0) {
            for (Chapter_Sign_Comment chapterSignComment : oldSigns) {
                chapterSignComment.setRelationNoteId(newNoteId);
                updateSign_Comment(chapterSignComment);
            }
        }
    }

    //**********************************************DELETE**************************************************************************************
    public void deleteChapterSign(Chapter_Sign current) {
        chapterSignDao.delete(current);
    }

    public void deleteChapterSigns(List<Chapter_Sign> signs) {
        chapterSignDao.deleteInTx(signs);
    }

    public void deleteChapterSignComment(Chapter_Sign_Comment newCallBackComment) {
        // Removes the comment that has this user, book version, chapter version and note id, all
        // in one SQL delete. Entity objects already loaded in the session are not detached, so
        // they can still be reached through it.
        chapterSignCommentDao.queryBuilder()
                .where(Chapter_Sign_CommentDao.Properties.CommentUserId.eq(newCallBackComment.getCommentUserId())
                        , Chapter_Sign_CommentDao.Properties.BookId.eq(newCallBackComment.getBookId())
                        , Chapter_Sign_CommentDao.Properties.BookVersion.eq(newCallBackComment.getBookVersion())
                        , Chapter_Sign_CommentDao.Properties.ChapterId.eq(newCallBackComment.getChapterId())
                        , Chapter_Sign_CommentDao.Properties.ChapterVersion.eq(newCallBackComment.getChapterVersion())
                        , Chapter_Sign_CommentDao.Properties.NoteId.eq(newCallBackComment.getNoteId()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public void deleteChapterSignComments(long oldSignTag, long newSingTag) {
        // Deletes every comment carrying the old sign tag in one statement; only oldSignTag takes
        // part in the match.
        chapterSignCommentDao.queryBuilder()
                .where(Chapter_Sign_CommentDao.Properties.SignTag.eq(oldSignTag))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public void deleteChapterSigns_noteIds(List<Long> noteIds){
        // Runs one delete per note id, each its own statement with no shared transaction, so an
        // exception partway leaves earlier ids already deleted.
        for (Long noteId:noteIds){
            deleteChapterSign_noteId(noteId);
        }
    }

    public void deleteChapterSign_noteId(long noteId) {
        chapterSignDao
                .queryBuilder()
                .where(Chapter_SignDao.Properties.NoteId.eq(noteId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void insertOrReplace(Chapter_Sign chapter_sign){
        // The client time is stamped on every write, insert or replace, before it reaches the
        // table.
        chapter_sign.setClientTime(System.currentTimeMillis());
        chapterSignDao.insertOrReplace(chapter_sign);
    }

    public void insertOwnChapterSign_Comment(Chapter_Sign_Comment newSignComment) {
        newSignComment.setClientTime(System.currentTimeMillis());
        // Deduplicates by note id: if a comment with this note id exists, the new object takes the
        // first match's row id and overwrites that row. For example, a note id already stored at
        // row 7 is updated in place at row 7 instead of getting a second row.
        List<Chapter_Sign_Comment> sign_comments = chapterSignCommentDao
                .queryBuilder()
                .where(Chapter_Sign_CommentDao.Properties.NoteId.eq(newSignComment.getNoteId()))
                .build().list();

        if(null != sign_comments && !sign_comments.isEmpty()){
            newSignComment.setId(sign_comments.get(0).getId());
            updateSign_Comment(newSignComment);
        }else{
            chapterSignCommentDao.insertOrReplace(newSignComment);
        }
    }

    public void syncBookProgress(ShelfBook shelfBook) {
        // Looks up the current user's record for the shelf book and keeps whichever side was
        // updated later.
        ReadRecord_Book read_book = queryReaderRecord(shelfBook.getBookId(),shelfBook.getBookType(), shelfBook.getBookVersion());
        if (read_book != null){
            // Shelf newer: the record gets the shelf's chapter, progress and positions through a
            // plain DAO update, so nothing is sent back to the shelf and the record's time is not
            // refreshed.
            if (shelfBook.getUpdateTime() >  read_book.getTime()){//书架记录较新，以书架为准
                read_book.setChapterId(shelfBook.getChapterId());
                read_book.setProgress(shelfBook.getProgress());
                read_book.setParaIndex(shelfBook.getParagraphIndex());
                read_book.setElemIndex(shelfBook.getElementIndex());
                readRecordBookDao.update(read_book);
            }else {
                shelfBook.setChapterId(read_book.getChapterId());
                shelfBook.setProgress(read_book.getProgress());
                shelfBook.setParagraphIndex(read_book.getParaIndex());
                shelfBook.setElementIndex(read_book.getElemIndex());
            }
        }else {
            // No record yet: one is created from the shelf data with shelf_end_send false, so the
            // shelf is not sent its own progress back. The chapter version is "1.0", the chapter
            // name is empty, and the empty realProgress is not stored.
            insertReadRecord_book(false,shelfBook.getBookId(), shelfBook.getBookName(), shelfBook.getBookType(), shelfBook.getBookVersion(), shelfBook.getBookSource(),shelfBook.getWordCount(), shelfBook.getBookCoverUrl(),
                    shelfBook.getChapterId(), "1.0", "",
                    shelfBook.getParagraphIndex(),shelfBook.getElementIndex(), shelfBook.getProgress(), "");
        }
    }

    public void syncOtherUserToCurrentUser(long userId) {
        // Copies the data of another user id to the current user, table by table, with each table
        // in its own transaction. Original rows keep their owner.
        long currentUserId = UserDataManager.getInstance().getUserId();
        //同步历史记录
        List<ReadRecord_Book> recordBooks = readRecordBookDao.queryBuilder().where(ReadRecord_BookDao.Properties.UserId.eq(userId)).build().list();
        if (recordBooks != null){
            for (ReadRecord_Book readBook:recordBooks){
                // Clearing the id makes insertOrReplace insert a new row instead of overwriting
                // the source row, so the source user keeps its records.
                readBook.setId(null);
                readBook.setUserId(String.valueOf(currentUserId));
            }
            readRecordBookDao.insertOrReplaceInTx(recordBooks);
        }
        //同步评论用户
        List<CommentUser> commentUsers = commentUserDao.queryBuilder().where(CommentUserDao.Properties.Id.eq(userId)).build().list();
        if (commentUsers != null){
            for (CommentUser commentUser:commentUsers){
                // A comment user is keyed by the user id itself, so this copy replaces any
                // existing comment-user row of the current user.
                commentUser.setId(currentUserId);
            }
            commentUserDao.insertOrReplaceInTx(commentUsers);
        }
        //同步书签|笔记
        List<Chapter_Sign> signs = chapterSignDao.queryBuilder().where(Chapter_SignDao.Properties.CommentUserId.eq(userId)).build().list();
        if (signs != null){
            for (Chapter_Sign sign:signs){
                // As with records, a null id turns each sign into a new row owned by the current
                // user.
                sign.setId(null);
                sign.setCommentUserId(currentUserId);
            }
            chapterSignDao.insertOrReplaceInTx(signs);
        }
        //同步笔记评论
        List<Chapter_Sign_Comment> signComments = chapterSignCommentDao.queryBuilder().where(Chapter_Sign_CommentDao.Properties.CommentUserId.eq(userId)).build().list();
        if (signComments != null){
            for (Chapter_Sign_Comment signComment:signComments){
                // Comments are copied as new rows as well, with the comment user id switched to
                // the current user.
                signComment.setId(null);
                signComment.setCommentUserId(currentUserId);
            }
            chapterSignCommentDao.insertOrReplaceInTx(signComments);
        }
    }

    public void updateComment(long id, String nickname,String avatar) {
        // The constructor gets the nickname, the avatar and the id, and insertOrReplace keyed on
        // that id updates an existing comment user or inserts a new one.
        CommentUser commentUser = new CommentUser(nickname,avatar,id);
        commentUserDao.insertOrReplace(commentUser);
    }
}
