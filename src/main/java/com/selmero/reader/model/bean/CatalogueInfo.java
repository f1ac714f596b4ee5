/*
 * Holds a book's catalogue read from JSON: its version and url, the chapter lists and the chapter
 * resources.
 */
package com.selmero.reader.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class CatalogueInfo {
    private String version;
    private String url;
    List<Chapter> sortList;  //可以用来封装章节 方便阅读

    /**
     * The JSON key is "chapter", so this field is filled from that key rather than from
     * "chapters".
     */
    @JSONField(name = "chapter")
    List<Chapter> chapters;

    /**
     * Filled from the "toc" key; sortList has no annotation and is kept apart from both lists.
     */
    @JSONField(name = "toc")
    List<Chapter> toc;  //自定义

    List<ChapterResources> resources;


    public List<Chapter> getSortList() {
        return sortList;
    }

    public void setSortList(List<Chapter> sortList) {
        this.sortList = sortList;
    }

    public List<Chapter> getToc() {
        return toc;
    }

    public void setToc(List<Chapter> toc) {
        this.toc = toc;
    }


    public List<ChapterResources> getResources() {
        return resources;
    }

    public void setResources(List<ChapterResources> resources) {
        this.resources = resources;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }

    public String getVersion() {
        return version;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
