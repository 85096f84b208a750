package com.obvidor.membermanagementsystem.Response;

/**
 * One uploaded file, given by its URL.
 */
public class FileResponse {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
