/*
 * Holds one reply's text, which CommentAdapter shows in its row.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

public class Comment {
    @Expose
    public String Business_comment_content;
}
