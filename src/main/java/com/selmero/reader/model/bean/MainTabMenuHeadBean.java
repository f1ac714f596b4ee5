/*
 * Holds the top bar header's settings: a sieving flag, a scan flag, the search placeholder text
 * and a search type string, each behind a plain getter and setter.
 */
package com.selmero.reader.model.bean;

public class MainTabMenuHeadBean {
    private boolean sieving;

    public boolean isSieving() {
        return sieving;
    }

    public void setSieving(boolean sieving) {
        this.sieving = sieving;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    private String placeholder;

    public boolean isScan() {
        return scan;
    }

    public void setScan(boolean scan) {
        this.scan = scan;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    /**
     * searchType is free text; no values are checked here.
     */
    private String searchType;
    private boolean scan;
}
