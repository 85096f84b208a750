/*
 * Holds a nickname and an icon string; the accessors only store and return the references,
 * checking nothing.
 */
package com.obvidor.membermanagementsystem.Response;

public class UpDateInfoResponse {


    private String NickName;
    private String Icon;

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String Icon) {
        this.Icon = Icon;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String NickName) {
        this.NickName = NickName;
    }
}
