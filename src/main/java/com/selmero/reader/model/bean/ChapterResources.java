package com.selmero.reader.model.bean;

/**
 * 章节附带的资源文件
 */
public class ChapterResources {
}
