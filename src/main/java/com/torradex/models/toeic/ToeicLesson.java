/*
 * One TOEIC lesson row: its title, a status text and a short content text, set through the
 * constructor and shown as they are.
 */
package com.torradex.models.toeic;

public class ToeicLesson {
    private String title;
    private String status;
    private String content;

    public ToeicLesson(String title, String status, String content) {
        this.title = title;
        this.status = status;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }
}
