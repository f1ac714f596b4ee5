package com.selmero.reader.dao.bean;

/**
 * Author of note comments, cached by user id so comments can show a nickname and avatar.
 */
public class CommentUser {

    private long id;
    private String nickname;
    private String avatar;

    public CommentUser(String nickname, String avatar, long id) {
        this.nickname = nickname;
        this.avatar = avatar;
        this.id = id;
    }

    public CommentUser() {
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
