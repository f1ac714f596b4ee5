/*
 * A plain mutable holder of five values with no logic, set through the positional constructor or
 * through setters.
 */
package com.selmero.reader.dao.bean;

/**
 * One feature switch of a user in a tenant: name is the "plugin/function" key (or touristId,
 * identity), value its setting.
 */
public class Permission {

    /**
     * Boxed and null after the empty constructor, while the other numbers start at 0.
     */
    private Long id;
    private long userId;
    private long tenantId;
    private String name;
    /**
     * Held as a long, so every setting kept here is numeric; the empty constructor leaves it 0,
     * which looks the same as an explicit 0.
     */
    private long value;

    /**
     * userId and tenantId are adjacent longs, so swapping them compiles silently.
     */
    public Permission(Long id, long userId, long tenantId, String name, long value) {
        this.id = id;
        this.userId = userId;
        this.tenantId = tenantId;
        this.name = name;
        this.value = value;
    }

    public Permission() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getTenantId() {
        return this.tenantId;
    }

    public void setTenantId(long tenantId) {
        this.tenantId = tenantId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getValue() {
        return this.value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
