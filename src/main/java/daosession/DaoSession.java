/*
 * Builds one greenDAO DAO for each of the twelve entity tables over a single Database. Each DAO is
 * then registered under its entity class, so the generic session methods of AbstractDaoSession can
 * find the right DAO for a given entity object. Every DAO receives its own config carrying the
 * same identity-scope type, plus a back-reference to this session. createAllTables is static and
 * needs no session instance: it only creates tables that are missing on the given database.
 */
package daosession;

import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.dao.bean.Chapter_Sign_Comment;
import com.selmero.reader.dao.bean.CommentUser;
import com.selmero.reader.dao.bean.Note;
import com.selmero.reader.dao.bean.Permission;
import com.selmero.reader.dao.bean.ReadConfig;
import com.selmero.reader.dao.bean.ReadRecord_Book;
import com.selmero.reader.dao.bean.ReaderTimeOrProgress;
import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.dao.bean.ShelfGroup;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.dao.bean.User;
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

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * One session over the app database: builds every DAO with its config and registers it by entity
 * class.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One DAO per entity, fixed at construction; the getters below hand out these same instances
     * for the life of the session.
     */
    private final ReadConfigDao readConfigDao;
    private final ReadRecord_BookDao readRecord_BookDao;
    private final Chapter_SignDao chapter_SignDao;
    private final Chapter_Sign_CommentDao chapter_Sign_CommentDao;
    private final CommentUserDao commentUserDao;
    private final ReaderTimeOrProgressDao readerTimeOrProgressDao;
    private final UserDao userDao;
    private final TenantDao tenantDao;
    private final ShelfBookDao shelfBookDao;
    private final ShelfGroupDao shelfGroupDao;
    private final NoteDao noteDao;
    private final PermissionDao permissionDao;

    /**
     * type decides how loaded entities are cached. With a caching scope, loading the same key
     * twice through one DAO returns the same object; with IdentityScopeType.None every load builds
     * a new one.
     */
    public DaoSession(Database db, IdentityScopeType type) {
        super(db);
        // Each DAO gets a fresh DaoConfig from config(), so identity caches are never shared
        // between tables.
        readConfigDao = new ReadConfigDao(config(db, ReadConfigDao.class, type), this);
        readRecord_BookDao = new ReadRecord_BookDao(config(db, ReadRecord_BookDao.class, type), this);
        chapter_SignDao = new Chapter_SignDao(config(db, Chapter_SignDao.class, type), this);
        chapter_Sign_CommentDao = new Chapter_Sign_CommentDao(config(db, Chapter_Sign_CommentDao.class, type), this);
        commentUserDao = new CommentUserDao(config(db, CommentUserDao.class, type), this);
        readerTimeOrProgressDao = new ReaderTimeOrProgressDao(config(db, ReaderTimeOrProgressDao.class, type), this);
        userDao = new UserDao(config(db, UserDao.class, type), this);
        tenantDao = new TenantDao(config(db, TenantDao.class, type), this);
        shelfBookDao = new ShelfBookDao(config(db, ShelfBookDao.class, type), this);
        shelfGroupDao = new ShelfGroupDao(config(db, ShelfGroupDao.class, type), this);
        noteDao = new NoteDao(config(db, NoteDao.class, type), this);
        permissionDao = new PermissionDao(config(db, PermissionDao.class, type), this);

        // A new entity needs both a DAO built above and a registerDao line here, or session-level
        // insert, update or load calls for that entity class cannot find a DAO.
        registerDao(ReadConfig.class, readConfigDao);
        registerDao(ReadRecord_Book.class, readRecord_BookDao);
        registerDao(Chapter_Sign.class, chapter_SignDao);
        registerDao(Chapter_Sign_Comment.class, chapter_Sign_CommentDao);
        registerDao(CommentUser.class, commentUserDao);
        registerDao(ReaderTimeOrProgress.class, readerTimeOrProgressDao);
        registerDao(User.class, userDao);
        registerDao(Tenant.class, tenantDao);
        registerDao(ShelfBook.class, shelfBookDao);
        registerDao(ShelfGroup.class, shelfGroupDao);
        registerDao(Note.class, noteDao);
        registerDao(Permission.class, permissionDao);
    }

    // DaoConfig reads the table name and the Properties of the DAO class by reflection.
    private static DaoConfig config(Database db, Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        DaoConfig config = new DaoConfig(db, daoClass);
        // Creates the per-DAO cache for the session's scope type; this has to happen before the
        // DAO is constructed from the config.
        config.initIdentityScope(type);
        return config;
    }

    /** Creates every table that does not exist yet. */
    public static void createAllTables(Database db) {
        // Passing true makes each table creation conditional on the table being absent. Running
        // this twice is harmless, but it never changes the columns of a table that already exists.
        ReadConfigDao.createTable(db, true);
        ReadRecord_BookDao.createTable(db, true);
        Chapter_SignDao.createTable(db, true);
        Chapter_Sign_CommentDao.createTable(db, true);
        CommentUserDao.createTable(db, true);
        ReaderTimeOrProgressDao.createTable(db, true);
        UserDao.createTable(db, true);
        TenantDao.createTable(db, true);
        ShelfBookDao.createTable(db, true);
        ShelfGroupDao.createTable(db, true);
        NoteDao.createTable(db, true);
        PermissionDao.createTable(db, true);
    }

    /**
     * Each getter returns the instance built in the constructor and is never null once the session
     * exists.
     */
    public ReadConfigDao getReadConfigDao() {
        return readConfigDao;
    }

    public ReadRecord_BookDao getReadRecord_BookDao() {
        return readRecord_BookDao;
    }

    public Chapter_SignDao getChapter_SignDao() {
        return chapter_SignDao;
    }

    public Chapter_Sign_CommentDao getChapter_Sign_CommentDao() {
        return chapter_Sign_CommentDao;
    }

    public CommentUserDao getCommentUserDao() {
        return commentUserDao;
    }

    public ReaderTimeOrProgressDao getReaderTimeOrProgressDao() {
        return readerTimeOrProgressDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public TenantDao getTenantDao() {
        return tenantDao;
    }

    public ShelfBookDao getShelfBookDao() {
        return shelfBookDao;
    }

    public ShelfGroupDao getShelfGroupDao() {
        return shelfGroupDao;
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

    public PermissionDao getPermissionDao() {
        return permissionDao;
    }
}
