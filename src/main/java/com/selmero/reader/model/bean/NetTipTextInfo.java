/*
 * Plain holder of seven fields for one prompt message: its text, a link with a jump type, and the
 * prompt's id, code, name and type, each set and read with no checks.
 */
package com.selmero.reader.model.bean;

/**
 * 无网的提示文字
 */

public class NetTipTextInfo {

    private String content;
    private String href;
    /**
     * The id is a String here, unlike the long ids of the book list and tab beans, so it is kept
     * and passed as text.
     */
    private String id;
    private int jumpType;
    private String promptCode;
    private String promptName;
    private String promptType;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public String getPromptCode() {
        return promptCode;
    }

    public void setPromptCode(String promptCode) {
        this.promptCode = promptCode;
    }

    public String getPromptName() {
        return promptName;
    }

    public void setPromptName(String promptName) {
        this.promptName = promptName;
    }

    public String getPromptType() {
        return promptType;
    }

    public void setPromptType(String promptType) {
        this.promptType = promptType;
    }
}
