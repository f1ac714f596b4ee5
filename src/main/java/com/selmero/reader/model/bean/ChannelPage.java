/*
 * Holds one channel's numeric id, display name and router string, with plain getters and setters.
 */
package com.selmero.reader.model.bean;

/**
 * 顶部标签栏中的一个频道页
 */
public class ChannelPage {

    private long id;
    private String name;
    /**
     * Stored as given; this class does not read it.
     */
    private String router;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRouter() {
        return router;
    }

    public void setRouter(String router) {
        this.router = router;
    }
}
