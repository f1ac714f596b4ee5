package com.selmero.reader.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.dao.bean.ShelfGroup;
import com.selmero.reader.dao.config.ShelfBookDao;
import com.selmero.reader.dao.config.ShelfGroupDao;
import com.selmero.reader.fetcher.Shelf;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.util.Logger;

import java.util.List;
import java.util.Map;

/**
 * 书架数据：当前用户的书架书籍、分组，以及内置书(userId 为 InnerDataManager.INNER_USER_ID)
 */
public class ShelfDataManager {
    //region 单例
    public static volatile ShelfDataManager instance;

    public static ShelfDataManager getInstance() {
        if (instance == null) {
            synchronized (ShelfDataManager.class) {
                if (instance == null) {
                    instance = new ShelfDataManager();
                }
            }
        }
        return instance;
    }
    //endregion

    public final ShelfBookDao shelfBookDao;
    public final ShelfGroupDao shelfGroupDao;

    private ShelfDataManager() {
        shelfBookDao = DaoManager.getInstance().getShelfBookDao();
        shelfGroupDao = DaoManager.getInstance().getShelfGroupDao();
    }

    public String getUserId() {
        return String.valueOf(UserDataManager.getInstance().getUserId());
    }

    //**********************************************SELECT**************************************************************************************
    public ShelfBook queryShelf_book(String bookId, String bookVersion) {
        return shelfBookDao.queryBuilder()
                .where(ShelfBookDao.Properties.UserId.eq(getUserId())
                        , ShelfBookDao.Properties.BookId.eq(bookId)
                        , ShelfBookDao.Properties.BookVersion.eq(bookVersion))
                .limit(1).unique();
    }

    //下载服务按书籍 id 找当前用户书架上的书(任一版本)
    public ShelfBook queryShelf_book(String bookId) {
        return shelfBookDao.queryBuilder()
                .where(ShelfBookDao.Properties.UserId.eq(getUserId())
                        , ShelfBookDao.Properties.BookId.eq(bookId))
                .limit(1).unique();
    }

    public boolean isShelf(String bookId, String version) {
        return queryShelf_book(bookId, version) != null;
    }

    public ShelfGroup queryShelf_group(Long archiveId) {
        return archiveId == null ? null : shelfGroupDao.load(archiveId);
    }

    public List<ShelfBook> queryShelf_operate_state_books(int operateState) {
        return shelfBookDao.queryBuilder()
                .where(ShelfBookDao.Properties.UserId.eq(getUserId())
                        , ShelfBookDao.Properties.OperateState.eq(operateState))
                .list();
    }

    //**********************************************UPSERT**************************************************************************************
    public void insertNetBooks_local(List<ShelfBook> books) {
        shelfBookDao.insertOrReplaceInTx(books);
    }

    public void insertNetGroups_local(List<ShelfGroup> groups) {
        shelfGroupDao.insertOrReplaceInTx(groups);
    }

    public void updateShelfBook(ShelfBook book) {
        shelfBookDao.insertOrReplace(book);
    }

    //加入书架：先存本地，再同步到服务端，服务端返回书架 id
    public void addShelf(ShelfBook book) {
        book.setUserId(getUserId());
        book.setUpdateTime(System.currentTimeMillis());
        shelfBookDao.insertOrReplace(book);
        new Shelf.AddShelfFetcher(new Fetcher.Build<NetInfo<Map<String, Long>>>()
                .setParams("bookId", book.getBookId())
                .setParams("bookVersion", book.getBookVersion())
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Map<String, Long>>>() {
                    @Override
                    public void showView(NetInfo<Map<String, Long>> data, boolean isCache) {
                        Map<String, Long> ids = data == null ? null : data.getData();
                        Long id = ids == null ? null : ids.get(book.getBookId());
                        if (id != null && !id.equals(book.getId())) {
                            // 书架 id 上是别的书（本地 id 与之相同）时，那本书换一个本地 id；
                            // 本书原来的行由唯一索引（用户、书、版本）替换
                            ShelfBook other = shelfBookDao.load(id);
                            if (other != null && !(other.getUserId().equals(book.getUserId())
                                    && other.getBookId().equals(book.getBookId()))) {
                                shelfBookDao.delete(other);
                                other.setId(null);
                                shelfBookDao.insert(other);
                            }
                            book.setId(id);
                            shelfBookDao.insertOrReplace(book);
                        }
                    }
                })).fetch();
    }

    /**
     * Stores a built-in book. toShelf also puts it on the current user's shelf at once; otherwise
     * it reaches the shelf with the next InnerDataManager.innerBookToShelf.
     */
    public void addShelfInner(boolean toShelf, ShelfBook book) {
        ShelfBook inner = InnerDataManager.getInstance().queryBook_bookId(book.getBookId());
        book.setId(inner == null ? null : inner.getId());
        book.setUserId(InnerDataManager.INNER_USER_ID);
        book.setUpdateTime(System.currentTimeMillis());
        shelfBookDao.insertOrReplace(book);
        if (toShelf) {
            InnerDataManager.getInstance().innerBookToShelf();
        }
    }

    public void addShelfInner(ShelfGroup group) {
        group.setUserId(InnerDataManager.INNER_USER_ID);
        shelfGroupDao.insertOrReplace(group);
    }

    //同步阅读进度到书架，不在书架的书不处理
    public void updateShelf_progress_send(String bookId, String bookVersion, String chapterId, int para, int elem, String progress) {
        ShelfBook book = queryShelf_book(bookId, bookVersion);
        if (book == null) {
            return;
        }
        book.setChapterId(chapterId);
        book.setParagraphIndex(para);
        book.setElementIndex(elem);
        book.setProgress(progress);
        book.setUpdateTime(System.currentTimeMillis());
        shelfBookDao.update(book);
        new Fetcher.Build<NetInfo<Boolean>>()
                .setParams("bookId", bookId)
                .setParams("bookVersion", bookVersion)
                .setParams("chapterId", chapterId)
                .setParams("paragraphIndex", String.valueOf(para))
                .setParams("elementIndex", String.valueOf(elem))
                .setParams("progress", progress)
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                    @Override
                    public void showView(NetInfo<Boolean> data, boolean isCache) {
                        Logger.I("ShelfDataManager", "书架进度已同步 bookId=" + bookId);
                    }
                })
                .build(json -> JSON.parseObject(json, new TypeReference<NetInfo<Boolean>>() {
                }))
                .fetch_Post(UrlManager.getBasePath() + "/api/front/shelf/progress");
    }

    //**********************************************DELETE**************************************************************************************
    public void deleteShelf_book_local(Long id) {
        shelfBookDao.deleteByKey(id);
    }

    public void deleteShelf_group_local(Long archiveId) {
        shelfGroupDao.deleteByKey(archiveId);
    }

    //清除书架：所有用户的书籍和分组，内置书保留
    public void removeALLRes() {
        shelfBookDao.queryBuilder()
                .where(ShelfBookDao.Properties.UserId.notEq(InnerDataManager.INNER_USER_ID))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        shelfGroupDao.queryBuilder()
                .where(ShelfGroupDao.Properties.UserId.notEq(InnerDataManager.INNER_USER_ID))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    //清除当前用户的书架
    public void deleteUserBookShelf() {
        shelfBookDao.queryBuilder()
                .where(ShelfBookDao.Properties.UserId.eq(getUserId()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        shelfGroupDao.queryBuilder()
                .where(ShelfGroupDao.Properties.UserId.eq(getUserId()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
