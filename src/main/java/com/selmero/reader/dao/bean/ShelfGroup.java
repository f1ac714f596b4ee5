/*
 * A plain mutable holder of three values with no logic, filled positionally or through setters.
 */
package com.selmero.reader.dao.bean;

/**
 * A shelf folder ("archive") of a user.
 */
public class ShelfGroup {

    /**
     * Boxed, so it is null until set; userId here is a String, and updateTime is a long that
     * starts at 0.
     */
    private Long archiveId;
    private String userId;
    private long updateTime;

    public ShelfGroup(Long archiveId, String userId, long updateTime) {
        this.archiveId = archiveId;
        this.userId = userId;
        this.updateTime = updateTime;
    }

    public ShelfGroup() {
    }

    public Long getArchiveId() {
        return this.archiveId;
    }

    public void setArchiveId(Long archiveId) {
        this.archiveId = archiveId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

}
