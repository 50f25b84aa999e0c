/*
 * Request body for a new comment, holding only its text.
 */
package de.velvitra.android.api.model;

public class NewComment {
    public String text;

    public NewComment(String text) {
        this.text = text;
    }
}
