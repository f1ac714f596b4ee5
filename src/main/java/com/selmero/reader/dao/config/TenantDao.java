/*
 * Maps Tenant objects to and from rows of the TENANT table for greenDAO, which calls createTable
 * and dropTable during schema setup and the bind and read methods on every insert, update and
 * query. Each property's ordinal in Properties is its column position: the bind index is ordinal
 * plus one and the cursor index is offset plus ordinal. Properties, the CREATE statement and the
 * bind and read methods must therefore keep the same order. The style and menu fields are
 * serialized with fastjson on write and parsed again on every read, and booleans are stored as 1
 * or 0. The primary key may be null, so SQLite can assign it on insert, and updateKeyAfterInsert
 * copies it back.
 */
package com.selmero.reader.dao.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alibaba.fastjson.JSON;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.model.bean.MainTabBean;
import com.selmero.reader.model.bean.TenantStyle;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import daosession.DaoSession;

/**
 * Maps Tenant rows to TENANT; the key is the tenant id. The tab style and tab list are kept as
 * JSON text.
 */
public class TenantDao extends AbstractDao<Tenant, Long> {

    /**
     * Table name used by greenDAO's generated SQL; it must match the literal quoted in createTable
     * and dropTable.
     */
    public static final String TABLENAME = "TENANT";

    /**
     * Column metadata for query builders; the first argument is the ordinal that fixes both the
     * bind and cursor position, and the true flag on TenantId marks the key mapped to SQLite's _id
     * column.
     */
    public static class Properties {
        public static final Property TenantId = new Property(0, Long.class, "tenantId", true, "_id");
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");
        public static final Property AppName = new Property(2, String.class, "appName", false, "APP_NAME");
        public static final Property Logo = new Property(3, String.class, "logo", false, "LOGO");
        public static final Property Cipher = new Property(4, String.class, "cipher", false, "CIPHER");
        public static final Property StartUrl = new Property(5, String.class, "startUrl", false, "START_URL");
        public static final Property CarsiUrl = new Property(6, String.class, "carsiUrl", false, "CARSI_URL");
        public static final Property ThemeColor = new Property(7, String.class, "themeColor", false, "THEME_COLOR");
        public static final Property MenuStyle = new Property(8, String.class, "menuStyle", false, "MENU_STYLE");
        public static final Property Menus = new Property(9, String.class, "menus", false, "MENUS");
        /**
         * From here on the properties are primitives, so createTable marks their columns NOT NULL
         * and the read methods take them from the cursor without null checks.
         */
        public static final Property ChannelVersion = new Property(10, int.class, "channelVersion", false, "CHANNEL_VERSION");
        public static final Property Expired = new Property(11, boolean.class, "expired", false, "EXPIRED");
        public static final Property RegisterLimit = new Property(12, int.class, "registerLimit", false, "REGISTER_LIMIT");
        public static final Property UserGroupEnabled = new Property(13, int.class, "userGroupEnabled", false, "USER_GROUP_ENABLED");
        public static final Property UserGroupBind = new Property(14, boolean.class, "userGroupBind", false, "USER_GROUP_BIND");
        public static final Property Vip = new Property(15, boolean.class, "vip", false, "VIP");
        public static final Property Current = new Property(16, boolean.class, "current", false, "CURRENT");
    }

    public TenantDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without NOT NULL, which makes it an alias of the SQLite
        // rowid, so inserting a null key lets SQLite pick the next id.
        db.execSQL("CREATE TABLE " + constraint + "\"TENANT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: tenantId
                "\"NAME\" TEXT," + // 1: name
                "\"APP_NAME\" TEXT," + // 2: appName
                "\"LOGO\" TEXT," + // 3: logo
                "\"CIPHER\" TEXT," + // 4: cipher
                "\"START_URL\" TEXT," + // 5: startUrl
                "\"CARSI_URL\" TEXT," + // 6: carsiUrl
                "\"THEME_COLOR\" TEXT," + // 7: themeColor
                "\"MENU_STYLE\" TEXT," + // 8: menuStyle
                "\"MENUS\" TEXT," + // 9: menus
                "\"CHANNEL_VERSION\" INTEGER NOT NULL ," + // 10: channelVersion
                "\"EXPIRED\" INTEGER NOT NULL ," + // 11: expired
                "\"REGISTER_LIMIT\" INTEGER NOT NULL ," + // 12: registerLimit
                "\"USER_GROUP_ENABLED\" INTEGER NOT NULL ," + // 13: userGroupEnabled
                "\"USER_GROUP_BIND\" INTEGER NOT NULL ," + // 14: userGroupBind
                "\"VIP\" INTEGER NOT NULL ," + // 15: vip
                "\"CURRENT\" INTEGER NOT NULL);"); // 16: current
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TENANT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Tenant entity) {
        // greenDAO reuses prepared statements, so clearing first resets every parameter to NULL; a
        // field skipped below because it is null is then written as NULL rather than as the
        // previous entity's value.
        stmt.clearBindings();
 
        Long tenantId = entity.getTenantId();
        // A null tenant id leaves parameter 1 unbound, so on insert SQLite assigns a rowid; in an
        // empty table that is 1, which updateKeyAfterInsert then stores on the entity.
        if (tenantId != null) {
            stmt.bindLong(1, tenantId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(3, appName);
        }
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(4, logo);
        }
 
        String cipher = entity.getCipher();
        if (cipher != null) {
            stmt.bindString(5, cipher);
        }
 
        String startUrl = entity.getStartUrl();
        if (startUrl != null) {
            stmt.bindString(6, startUrl);
        }
 
        String carsiUrl = entity.getCarsiUrl();
        if (carsiUrl != null) {
            stmt.bindString(7, carsiUrl);
        }
 
        String themeColor = entity.getThemeColor();
        if (themeColor != null) {
            stmt.bindString(8, themeColor);
        }
 
        // The style object is written as fastjson text, so TenantStyle must stay serializable and
        // readable by the parseObject call in readEntity.
        TenantStyle menuStyle = entity.getMenuStyle();
        if (menuStyle != null) {
            stmt.bindString(9, JSON.toJSONString(menuStyle));
        }
 
        // An empty list is stored as the text [] and reads back as an empty list, while a null
        // list is stored as NULL and reads back as null.
        java.util.List<MainTabBean> menus = entity.getMenus();
        if (menus != null) {
            stmt.bindString(10, JSON.toJSONString(menus));
        }
 
        // Primitive fields are always bound and booleans become 1 or 0; for example, a vip tenant
        // writes 1 at index 16.
        stmt.bindLong(11, entity.getChannelVersion());
        stmt.bindLong(12, entity.getExpired() ? 1L: 0L);
        stmt.bindLong(13, entity.getRegisterLimit());
        stmt.bindLong(14, entity.getUserGroupEnabled());
        stmt.bindLong(15, entity.isUserGroupBind() ? 1L: 0L);
        stmt.bindLong(16, entity.isVip() ? 1L: 0L);
        stmt.bindLong(17, entity.isCurrent() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Tenant entity) {
        // Same binding as the SQLiteStatement overload, through greenDAO's database-neutral
        // statement type, so the two must be edited together to keep every write path in one
        // column order.
        stmt.clearBindings();
 
        Long tenantId = entity.getTenantId();
        if (tenantId != null) {
            stmt.bindLong(1, tenantId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(3, appName);
        }
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(4, logo);
        }
 
        String cipher = entity.getCipher();
        if (cipher != null) {
            stmt.bindString(5, cipher);
        }
 
        String startUrl = entity.getStartUrl();
        if (startUrl != null) {
            stmt.bindString(6, startUrl);
        }
 
        String carsiUrl = entity.getCarsiUrl();
        if (carsiUrl != null) {
            stmt.bindString(7, carsiUrl);
        }
 
        String themeColor = entity.getThemeColor();
        if (themeColor != null) {
            stmt.bindString(8, themeColor);
        }
 
        TenantStyle menuStyle = entity.getMenuStyle();
        if (menuStyle != null) {
            stmt.bindString(9, JSON.toJSONString(menuStyle));
        }
 
        java.util.List<MainTabBean> menus = entity.getMenus();
        if (menus != null) {
            stmt.bindString(10, JSON.toJSONString(menus));
        }
 
        stmt.bindLong(11, entity.getChannelVersion());
        stmt.bindLong(12, entity.getExpired() ? 1L: 0L);
        stmt.bindLong(13, entity.getRegisterLimit());
        stmt.bindLong(14, entity.getUserGroupEnabled());
        stmt.bindLong(15, entity.isUserGroupBind() ? 1L: 0L);
        stmt.bindLong(16, entity.isVip() ? 1L: 0L);
        stmt.bindLong(17, entity.isCurrent() ? 1L: 0L);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key column may hold NULL, so isNull is checked before getLong, and a NULL key is
        // reported as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Tenant readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor and is above 0 when greenDAO
        // reads joined rows; with offset 3 the menus text comes from column 12. A NULL JSON column
        // becomes null without reaching fastjson, while other text is parsed into a TenantStyle or
        // a MainTabBean list.
        Tenant entity = new Tenant(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // tenantId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // appName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // logo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cipher
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // startUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // carsiUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // themeColor
            cursor.isNull(offset + 8) ? null : JSON.parseObject(cursor.getString(offset + 8), TenantStyle.class), // menuStyle
            cursor.isNull(offset + 9) ? null : JSON.parseArray(cursor.getString(offset + 9), MainTabBean.class), // menus
            cursor.getInt(offset + 10), // channelVersion
            cursor.getShort(offset + 11) != 0, // expired
            cursor.getInt(offset + 12), // registerLimit
            cursor.getInt(offset + 13), // userGroupEnabled
            cursor.getShort(offset + 14) != 0, // userGroupBind
            cursor.getShort(offset + 15) != 0, // vip
            cursor.getShort(offset + 16) != 0 // current
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Tenant entity, int offset) {
        // Refills an existing Tenant in place when greenDAO refreshes an entity it already holds;
        // the order and conversions must match the constructor call above.
        entity.setTenantId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLogo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCipher(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStartUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCarsiUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setThemeColor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // The JSON columns are parsed again on every refresh, so the style and menu list are
        // replaced by new objects rather than updated.
        entity.setMenuStyle(cursor.isNull(offset + 8) ? null : JSON.parseObject(cursor.getString(offset + 8), TenantStyle.class));
        entity.setMenus(cursor.isNull(offset + 9) ? null : JSON.parseArray(cursor.getString(offset + 9), MainTabBean.class));
        entity.setChannelVersion(cursor.getInt(offset + 10));
        // Boolean columns hold 1 or 0 from bindValues, so any non-zero value reads as true.
        entity.setExpired(cursor.getShort(offset + 11) != 0);
        entity.setRegisterLimit(cursor.getInt(offset + 12));
        entity.setUserGroupEnabled(cursor.getInt(offset + 13));
        entity.setUserGroupBind(cursor.getShort(offset + 14) != 0);
        entity.setVip(cursor.getShort(offset + 15) != 0);
        entity.setCurrent(cursor.getShort(offset + 16) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(Tenant entity, long rowId) {
        // rowId is the SQLite rowid of the inserted row; because _id is INTEGER PRIMARY KEY it
        // equals the key, so writing it back gives a freshly inserted tenant its id.
        entity.setTenantId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Tenant entity) {
        if(entity != null) {
            return entity.getTenantId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(Tenant entity) {
        // greenDAO's save uses this to choose between update and insert, so a tenant with a null
        // id is inserted; entity must not be null here.
        return entity.getTenantId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO change Tenant objects in place, as updateKeyAfterInsert and the
        // refreshing readEntity do.
        return true;
    }

}
