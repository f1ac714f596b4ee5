package com.selmero.reader.model.bean;

/**
 * 笔迹点
 */
public class Point {
}
