/*
 * Stores per-user reading and listening records in a greenDAO table, each identified by book id,
 * type, version, date, chain id and reader type. It offers filtered list queries, single-row
 * lookups, upserts, and a move of another user's rows onto the current user. The list query and
 * the single-row lookup always filter on the current user id from UserDataManager, so their
 * results depend on who is logged in when called. The overloads fill in defaults and lead into one
 * list query, one unique lookup and one upsert. Both the upsert and the move use the unique lookup
 * to find an existing row before writing.
 */
package com.selmero.reader.dao;

import android.text.TextUtils;
import android.util.Base64;

import com.selmero.reader.dao.bean.ReaderTimeOrProgress;
import com.selmero.reader.dao.config.ReaderTimeOrProgressDao;
import com.selmero.reader.util.ReaderTimeUtils;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class ReaderTimeOrProgressManager {
    /**
     * Marked volatile so that double-checked locking never hands another thread a reference to a
     * half-built instance.
     */
    public volatile static ReaderTimeOrProgressManager instance;

    /**
     * The outer null test skips locking once the instance exists. The inner test stops two threads
     * that both passed the first test from each building an instance.
     */
    public static ReaderTimeOrProgressManager getInstance() {
        if (instance == null) {
            synchronized (ReaderTimeOrProgressManager.class) {
                if (instance == null) {
                    instance = new ReaderTimeOrProgressManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fetched once when the singleton is built, so DaoManager must be usable before the first
     * getInstance call.
     */
    public ReaderTimeOrProgressDao dao = DaoManager.getInstance().getReaderTimeOrProgressDao();

    private ReaderTimeOrProgressManager() {

    }

    public void deleteReaderTimeOrProgress(ReaderTimeOrProgress entity) {
        dao.delete(entity);
    }

    public long insertReaderTimeOrProgress(ReaderTimeOrProgress readerTimeOrProgress) {
        // insertOrReplace overwrites any row with the same primary key and returns the row id,
        // which the upsert below stores on its entity.
        return dao.insertOrReplace(readerTimeOrProgress);
    }

    public List<ReaderTimeOrProgress> queryReaderTimeOrProgress(String bookId, String bookType, String bookVersion) {
        // A bookType of "mp3" selects "listen" and any other value selects "read". bookType must
        // be non-null because equals is called on it. A readerState of -1 means no state filter.
        return queryReaderTimeOrProgress(bookId, bookType, bookVersion, null, -1, bookType.equals("mp3") ? "listen" : "read");
    }

    public List<ReaderTimeOrProgress> queryReaderTimeOrProgress(String bookId, String bookType, String bookVersion, int readerState) {
        return queryReaderTimeOrProgress(bookId, bookType, bookVersion, null, readerState, bookType.equals("mp3") ? "listen" : "read");
    }

    public List<ReaderTimeOrProgress> queryReaderTimeOrProgress(String readerDate) {
        // Filters on date plus the "read" type, so rows typed "listen" are left out while rows
        // with a null type stay in.
        return queryReaderTimeOrProgress(null, null, null, readerDate, -1, "read");
    }

    public List<ReaderTimeOrProgress> queryReaderTimeOrProgress(int readerState) {
        // A null readerType skips the type filter, so rows of every type with that state are
        // returned.
        return queryReaderTimeOrProgress(null, null, null, null, readerState, null);
    }

    /**
     * Each non-null string and each readerState other than -1 adds an AND condition. For example,
     * (null, "mp3", null, "d", -1, "listen") filters on user, date and listen-or-null type only;
     * "mp3" is dropped because bookId is null.
     */
    public List<ReaderTimeOrProgress> queryReaderTimeOrProgress(String bookId, String bookType, String bookVersion, String readerDate, int readerState, String readerType) {
        long userId = UserDataManager.getInstance().getUserId();
        QueryBuilder<ReaderTimeOrProgress> builder = dao.queryBuilder();
        builder.where(ReaderTimeOrProgressDao.Properties.UserId.eq(userId));
        // Book type and version are only matched together with bookId. When bookId is null, they
        // are ignored even if set; a null type or version matches any.
        if (bookId != null) {
            builder.where(ReaderTimeOrProgressDao.Properties.BookId.eq(bookId));
            if (bookType != null) builder.where(ReaderTimeOrProgressDao.Properties.BookType.eq(bookType));
            if (bookVersion != null) builder.where(ReaderTimeOrProgressDao.Properties.BookVersion.eq(bookVersion));
        }
        if (readerDate != null) {
            builder.where(ReaderTimeOrProgressDao.Properties.ReaderDate.eq(readerDate));
        }
        if (readerState != -1) {
            builder.where(ReaderTimeOrProgressDao.Properties.ReaderState.eq(readerState));
        }
        if (readerType != null) {
            // "read" and "listen" are passed to builder.whereOr together with a second ReaderType
            // condition. Any other value is matched directly.
            if (readerType.equals("read") || readerType.equals("listen")) {
                // whereOr is ANDed with the earlier conditions, giving ReaderType = value OR
                // ReaderType IS NULL, so untyped rows count as both read and listen.
                builder.whereOr(
                        ReaderTimeOrProgressDao.Properties.ReaderType.eq(readerType),
                        ReaderTimeOrProgressDao.Properties.ReaderType.isNull()
                );
            } else {
                builder.where(ReaderTimeOrProgressDao.Properties.ReaderType.eq(readerType));
            }
        }

        return builder.build().list();
    }

    public ReaderTimeOrProgress queryReaderTimeOrProgress(String bookId, String bookType, String bookVersion, String readerDate) {
        // Defaults the chain id to "0", the same value the upsert stores for an empty chain id.
        return queryReaderTimeOrProgress(bookId, bookType, bookVersion, readerDate, "0");
    }

    public ReaderTimeOrProgress queryReaderTimeOrProgress(String bookId, String bookType, String bookVersion, String readerDate, int readerState) {
        return queryReaderTimeOrProgress(bookId, bookType, bookVersion, readerDate, "0", readerState);
    }

    public ReaderTimeOrProgress queryReaderTimeOrProgress(String bookId, String bookType, String bookVersion, String readerDate, String chainId) {
        return queryReaderTimeOrProgress(bookId, bookType, bookVersion, readerDate, chainId, -1);
    }

    public ReaderTimeOrProgress queryReaderTimeOrProgress(String bookId, String bookType, String bookVersion, String readerDate, String chainId, String readerType) {
        return queryReaderTimeOrProgress(bookId, bookType, bookVersion, readerDate, chainId, -1, readerType);
    }

    public ReaderTimeOrProgress queryReaderTimeOrProgress(String bookId, String bookType, String bookVersion, String readerDate, String chainId, int readerState) {
        // Derives readerType from bookType as above, so bookType must be non-null.
        return queryReaderTimeOrProgress(bookId, bookType, bookVersion, readerDate, chainId, readerState, bookType.equals("mp3") ? "listen" : "read");
    }

    public ReaderTimeOrProgress queryReaderTimeOrProgress(String bookId, String bookType, String bookVersion, String readerDate, String chainId, int readerState, String readerType) {
        long userId = UserDataManager.getInstance().getUserId();
        // A null or empty chain id is looked up as "0", matching how the upsert stores it.
        String storedChainId = TextUtils.isEmpty(chainId) ? "0" : chainId;
        QueryBuilder<ReaderTimeOrProgress> builder = dao.queryBuilder();
        builder.where(
                ReaderTimeOrProgressDao.Properties.UserId.eq(userId),
                ReaderTimeOrProgressDao.Properties.BookType.eq(bookType),
                ReaderTimeOrProgressDao.Properties.BookId.eq(bookId),
                ReaderTimeOrProgressDao.Properties.BookVersion.eq(bookVersion),
                ReaderTimeOrProgressDao.Properties.ReaderDate.eq(readerDate),
                ReaderTimeOrProgressDao.Properties.ChainId.eq(storedChainId)
        );
        if (readerState != -1) {
            builder.where(ReaderTimeOrProgressDao.Properties.ReaderState.eq(readerState));
        }
        // readerType must be non-null here because equals is called on it.
        if (readerType.equals("read") || readerType.equals("listen")) {
            builder.whereOr(
                    ReaderTimeOrProgressDao.Properties.ReaderType.eq(readerType),
                    ReaderTimeOrProgressDao.Properties.ReaderType.isNull()
            );
        } else {
            builder.where(ReaderTimeOrProgressDao.Properties.ReaderType.eq(readerType));
        }

        // unique() returns null when no row matches and throws when more than one does. For that
        // reason, rows sharing the same key columns and reader type must stay single.
        return builder.unique();
    }

    /**
     * other user 的记录转到当前登录用户
     * @param userId - other user id
     */
    public void syncOtherUserToCurrentUser(long userId) {
        // 其他用户 的 记录 加到 当期登录用户 上
        List<ReaderTimeOrProgress> otherUserReaderTimeOrProgressList = dao.queryBuilder().where(ReaderTimeOrProgressDao.Properties.UserId.eq(userId)).build().list();
        if (otherUserReaderTimeOrProgressList != null) {
            // 当前用户 userId
            long currentUserId = UserDataManager.getInstance().getUserId();
            for (ReaderTimeOrProgress otherItem : otherUserReaderTimeOrProgressList) {
                otherItem.setUserId(String.valueOf(currentUserId));
                // 当前用户同一天同一本书已有记录: 两份阅读分钟合并到这一行，原记录删除
                ReaderTimeOrProgress own = queryReaderTimeOrProgress(otherItem.getBookId(), otherItem.getBookType(), otherItem.getBookVersion(), otherItem.getReaderDate(), otherItem.getChainId(), -1, otherItem.getReaderType());
                if (own != null) {
                    // Starts from a zeroed array of length date_minute_threshold. Each decoded
                    // string is merged only when its length equals that length, so an empty or
                    // differently sized string adds nothing.
                    byte[] minutes = new byte[ReaderTimeUtils.date_minute_threshold];
                    for (String time : new String[]{own.getReaderTime(), otherItem.getReaderTime()}) {
                        byte[] bytes = TextUtils.isEmpty(time) ? null : Base64.decode(time, Base64.NO_WRAP);
                        if (bytes != null && bytes.length == minutes.length) ReaderTimeUtils.merge(minutes, bytes);
                    }
                    otherItem.setReaderTime(Base64.encodeToString(minutes, Base64.NO_WRAP));
                    // The minute count is recomputed from the merged array by cumulativeMin rather
                    // than by adding the two stored readerMinute values.
                    otherItem.setReaderMinute(ReaderTimeUtils.cumulativeMin(minutes));
                    // Deleting the current user's row leaves the moved row, which keeps its own
                    // id, as the only row with that key; otherwise two rows would match and
                    // unique() would throw.
                    dao.delete(own);
                }
            }
            // All rows are written in one transaction. They keep their primary keys, so
            // insertOrReplace overwrites them in place with the new user id and any merged time.
            dao.insertOrReplaceInTx(otherUserReaderTimeOrProgressList);
        }
    }

    /**
     * 插入时间记录，如果已存在相同的记录，则会覆盖之前的数据
     */
    public ReaderTimeOrProgress insertReaderTimeOrProgress(String bookId, String bookType,
                                                           String bookVersion, String readerDate, int readerMinute, String readerTime) {
        // Defaults readerState to 0.
        return insertReaderTimeOrProgress(bookId, bookType, bookVersion, readerDate, readerMinute, readerTime, 0);
    }

    /**
     * 插入时间记录，如果已存在相同的记录，则会覆盖之前的数据
     */
    public ReaderTimeOrProgress insertReaderTimeOrProgress(String bookId, String bookType,
                                                           String bookVersion, String readerDate, int readerMinute, String readerTime, int readerState) {
        // An updateTime of 0 is replaced by the current time when the row is written.
        return insertReaderTimeOrProgress(bookId, bookType, bookVersion, readerDate, readerMinute, readerTime, readerState, 0L);
    }

    /**
     * 插入时间记录，如果已存在相同的记录，则会覆盖之前的数据
     */
    public ReaderTimeOrProgress insertReaderTimeOrProgress(String bookId, String bookType,
                                                           String bookVersion, String readerDate, int readerMinute, String readerTime,
                                                           int readerState, long updateTime) {
        // Defaults the chain id to "0".
        return insertReaderTimeOrProgress(bookId, bookType, bookVersion,"0", readerDate, readerMinute, readerTime, readerState, updateTime);
    }

    /**
     * 插入时间记录，如果已存在相同的记录，则会覆盖之前的数据
     */
    public ReaderTimeOrProgress insertReaderTimeOrProgress(String bookId, String bookType,
                                                           String bookVersion, String chainId, String readerDate, int readerMinute, String readerTime,
                                                           int readerState, long updateTime) {
        // An "mp3" book type yields the flag "listen", and any other value yields "read".
        return insertReaderTimeOrProgress(bookId, bookType, bookVersion, chainId, bookType.equals("mp3") ? "listen" : "read", readerDate, readerMinute, readerTime, readerState, updateTime);
    }

    /**
     * bookType 为 mp3 时记为听书(listen)，否则为阅读(read);
     * 插入时间记录，如果已存在相同的记录，则会覆盖之前的数据
     */
    public ReaderTimeOrProgress insertReaderTimeOrProgress(String bookId, String bookType,
                                                           String bookVersion, String chainId, String readerType, String readerDate, int readerMinute, String readerTime,
                                                           int readerState, long updateTime) {
        // Normalizes the chain id before both the lookup and the stored value, so the two agree.
        chainId = TextUtils.isEmpty(chainId) ? "0" : chainId;
        // The lookup ignores readerState, so an existing row matches whatever its state and is
        // given the new state.
        ReaderTimeOrProgress query = queryReaderTimeOrProgress(bookId, bookType, bookVersion, readerDate, chainId, readerType);
        long userId = UserDataManager.getInstance().getUserId();
        ReaderTimeOrProgress rp = new ReaderTimeOrProgress();
        rp.setUserId(String.valueOf(userId));
        rp.setBookId(bookId);
        rp.setBookType(bookType);
        rp.setBookVersion(bookVersion);
        rp.setReaderType(readerType);
        rp.setChainId(chainId);
        rp.setReaderDate(readerDate);
        rp.setReaderMinute(readerMinute);
        rp.setReaderTime(readerTime);
        rp.setReaderState(readerState);
        // Progress is reset to "0" on both insert and update.
        rp.setProgress("0");
        // time is set to now on every write, while updateTime takes the caller's value unless it
        // is 0.
        rp.setTime(System.currentTimeMillis());
        rp.setUpdateTime(updateTime == 0 ? System.currentTimeMillis() : updateTime);

        if (query == null) {
            rp.setId(insertReaderTimeOrProgress(rp));
        } else {
            // Reusing the existing id makes dao.update overwrite that row's columns with rp's
            // values rather than adding a new row.
            rp.setId(query.getId());
            dao.update(rp);
        }

        // The returned entity carries the row id in both the insert and the update case.
        return rp;
    }
}
