/*
 * Serializable pair of a purchased flag and a price string; OpenReadInfo.addPurchasedInfo copies
 * both into its own fields.
 */
package com.selmero.reader.model.bean;

import java.io.Serializable;

/**
 * 书籍的购买状态
 */
public class BookPurchasedInfo implements Serializable {

    private boolean purchased;
    /**
     * Kept as text, so no number format is assumed.
     */
    private String price;

    /**
     * Leaves purchased false and price null.
     */
    public BookPurchasedInfo() {
    }

    public BookPurchasedInfo(boolean purchased, String price) {
        this.purchased = purchased;
        this.price = price;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
