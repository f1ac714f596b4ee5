/*
 * Serializable position at which the reader opens: a chapter id, a paragraph index, and an element
 * index within that paragraph. Until they are set, both indices are 0 and the chapter id is null.
 */
package com.selmero.reader.model.bean;

import java.io.Serializable;

/**
 * 阅读器打开时定位的位置
 */
public class TextPosition implements Serializable {

    private String chapterId;
    private int paragraphIndex; //段落索引
    private int elementIndex; //段内元素索引

    public TextPosition() {
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public void setParagraphIndex(int paragraphIndex) {
        this.paragraphIndex = paragraphIndex;
    }

    public int getElementIndex() {
        return elementIndex;
    }

    public void setElementIndex(int elementIndex) {
        this.elementIndex = elementIndex;
    }
}
