package com.selmero.reader.model.bean;

/**
 * 分页列表
 */
public class NetPagerInfo<T> {
}
