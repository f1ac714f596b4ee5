package com.selmero.reader.model.bean;

/**
 * 发布者
 */
public class AuthorUser {
}
