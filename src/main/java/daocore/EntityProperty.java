package daocore;

import org.greenrobot.greendao.Property;

/**
 * A column of a DAO's Properties: greenDAO's Property (eq, notEq, gt, isNull… build the where
 * conditions).
 */
public class EntityProperty extends Property {

    public EntityProperty(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        super(ordinal, type, name, primaryKey, columnName);
    }
}
