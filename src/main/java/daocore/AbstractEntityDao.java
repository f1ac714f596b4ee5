package daocore;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;

import daosession.DaoSession;

/**
 * Base of the app's DAOs: greenDAO's AbstractDao bound to the app's DaoSession. Reads, writes and
 * queries are AbstractDao's own (queryBuilder, insertOrReplace, update, delete…).
 */
public abstract class AbstractEntityDao<T, K> extends AbstractDao<T, K> {

    public AbstractEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
}
