/*
 * Holds one title and text pair of a notice; both are plain fields that callers set and read, and
 * either may stay null.
 */
package com.ixnovio.platform.prelogin;

/**
 * One block of a notice: an optional title over its text.
 */
public class UpdateModel {

    private String title;
    private String text;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
