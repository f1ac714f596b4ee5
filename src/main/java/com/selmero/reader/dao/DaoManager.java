package com.selmero.reader.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selmero.reader.app.APP;
import com.selmero.reader.dao.config.Chapter_SignDao;
import com.selmero.reader.dao.config.Chapter_Sign_CommentDao;
import com.selmero.reader.dao.config.CommentUserDao;
import com.selmero.reader.dao.config.NoteDao;
import com.selmero.reader.dao.config.PermissionDao;
import com.selmero.reader.dao.config.ReadConfigDao;
import com.selmero.reader.dao.config.ReadRecord_BookDao;
import com.selmero.reader.dao.config.ReaderTimeOrProgressDao;
import com.selmero.reader.dao.config.ShelfBookDao;
import com.selmero.reader.dao.config.ShelfGroupDao;
import com.selmero.reader.dao.config.TenantDao;
import com.selmero.reader.dao.config.UserDao;
import com.selmero.reader.util.Logger;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import daosession.DaoSession;

/**
 * Opens the app database (greenDAO over SQLite), creates the tables and hands out the DAOs. When
 * the database cannot be opened every getter returns null.
 */
public class DaoManager {
    public static final String DB_NAME = "selmero_reader.db";
    public static final int DB_VERSION = 1;

    public static volatile DaoManager instance;

    public static DaoManager getInstance() {
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null) {
                    instance = new DaoManager();
                }
            }
        }
        return instance;
    }

    private DaoSession daoSession;

    private DaoManager() {
        try {
            OpenHelper helper = new OpenHelper(APP.getContext());
            // No identity scope: every query reads the row as stored, so an entity changed
            // through another object is never served stale.
            daoSession = new DaoSession(new StandardDatabase(helper.getWritableDatabase()), IdentityScopeType.None);
        } catch (Exception e) {
            Logger.E("DaoManager", "数据库打开失败:" + e.getMessage());
        }
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public ReadConfigDao getReadConfigDao() {
        return daoSession == null ? null : daoSession.getReadConfigDao();
    }

    public ReadRecord_BookDao getReadRecord_BookDao() {
        return daoSession == null ? null : daoSession.getReadRecord_BookDao();
    }

    public Chapter_Sign_CommentDao getChapter_Sign_CommentDao() {
        return daoSession == null ? null : daoSession.getChapter_Sign_CommentDao();
    }

    public Chapter_SignDao getChapter_SignDao() {
        return daoSession == null ? null : daoSession.getChapter_SignDao();
    }

    public CommentUserDao getCommentUserDao() {
        return daoSession == null ? null : daoSession.getCommentUserDao();
    }

    public ReaderTimeOrProgressDao getReaderTimeOrProgressDao() {
        return daoSession == null ? null : daoSession.getReaderTimeOrProgressDao();
    }

    public UserDao getUserDao() {
        return daoSession == null ? null : daoSession.getUserDao();
    }

    public TenantDao getTenantDao() {
        return daoSession == null ? null : daoSession.getTenantDao();
    }

    public ShelfBookDao getShelfBookDao() {
        return daoSession == null ? null : daoSession.getShelfBookDao();
    }

    public ShelfGroupDao getShelfGroupDao() {
        return daoSession == null ? null : daoSession.getShelfGroupDao();
    }

    public NoteDao getNoteDao() {
        return daoSession == null ? null : daoSession.getNoteDao();
    }

    public PermissionDao getPermissionDao() {
        return daoSession == null ? null : daoSession.getPermissionDao();
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DaoSession.createAllTables(new StandardDatabase(db));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Tables are created with IF NOT EXISTS, so an upgrade only adds the missing ones.
            DaoSession.createAllTables(new StandardDatabase(db));
        }
    }
}
