/*
 * Holds one inbox message as three strings that MessageAdapter binds to a row unchanged;
 * CreateTime is shown as received, not parsed, so its format is whatever the server sends.
 */
package com.obvidor.membermanagementsystem.Response;

/**
 * One system message of the inbox.
 */
public class MessageResponse {

    private String Title;
    private String Content;
    private String CreateTime;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }
}
