package com.selmero.reader.model.bean;

/**
 * 书单关联的主题
 */
public class BooklistThemeInfo {
}
