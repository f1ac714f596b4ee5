/*
 * Read-only access to like and comment counts and the current like state.
 */
package com.selmero.reader.interfaces;

/**
 * 书单/动态头部的点赞与评论信息
 */
public interface IHeaderInfo {
    int getLikesCount();

    boolean isLike();

    int getCommentsCount();
}
