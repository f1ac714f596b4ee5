/*
 * A plain mutable holder of four values with no logic, filled positionally or through setters.
 */
package com.selmero.reader.dao.bean;

/**
 * One reader setting: a value stored under a group name and a name (table READ_CONFIG).
 */
public class ReadConfig {

    private Long id;
    private String groupName;
    private String name;
    /**
     * Stored as text, so a numeric setting such as 16 is held as "16" and any reader must parse
     * it; the empty constructor leaves it null.
     */
    private String value;

    /**
     * groupName, name and value are all Strings, so passing them out of order still compiles.
     */
    public ReadConfig(Long id, String groupName, String name, String value) {
        this.id = id;
        this.groupName = groupName;
        this.name = name;
        this.value = value;
    }

    public ReadConfig() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
