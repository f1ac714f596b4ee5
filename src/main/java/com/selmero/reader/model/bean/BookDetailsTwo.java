package com.selmero.reader.model.bean;

/**
 * 书单中的书籍
 */
public class BookDetailsTwo {
}
