package com.selmero.reader.dao;

import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.dao.config.ShelfBookDao;

import java.util.List;

/**
 * 内置书籍：保存在书架表中，userId 为 INNER_USER_ID，不随用户切换清除
 */
public class InnerDataManager {
    public static final String INNER_USER_ID = "inner";

    //region 单例
    public static volatile InnerDataManager instance;

    public static InnerDataManager getInstance() {
        if (instance == null) {
            synchronized (InnerDataManager.class) {
                if (instance == null) {
                    instance = new InnerDataManager();
                }
            }
        }
        return instance;
    }
    //endregion

    public final ShelfBookDao shelfBookDao;

    private InnerDataManager() {
        shelfBookDao = DaoManager.getInstance().getShelfBookDao();
    }

    //非空即为内置书
    public ShelfBook queryBook_bookId(String bookId) {
        return shelfBookDao.queryBuilder()
                .where(ShelfBookDao.Properties.UserId.eq(INNER_USER_ID)
                        , ShelfBookDao.Properties.BookId.eq(bookId))
                .limit(1).unique();
    }

    //把内置书放进当前用户的书架，已在书架的不重复添加
    public void innerBookToShelf() {
        List<ShelfBook> innerBooks = shelfBookDao.queryBuilder()
                .where(ShelfBookDao.Properties.UserId.eq(INNER_USER_ID))
                .list();
        String userId = ShelfDataManager.getInstance().getUserId();
        for (ShelfBook inner : innerBooks) {
            if (ShelfDataManager.getInstance().isShelf(inner.getBookId(), inner.getBookVersion())) {
                continue;
            }
            inner.setId(null);
            inner.setUserId(userId);
            shelfBookDao.insert(inner);
        }
    }
}
