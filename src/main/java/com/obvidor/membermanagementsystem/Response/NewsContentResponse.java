/*
 * Holds one article record, with its text fields, a view count and a list of nested file entries,
 * as plain getters and setters with no logic.
 */
package com.obvidor.membermanagementsystem.Response;

import java.util.List;

public class NewsContentResponse {

    private int Id;
    private String Title;
    private String Author;
    private String Introduction;
    private String CreateTime;
    private int Views;
    private String Navmap;
    /**
     * Article, Introduction and the other Strings are stored exactly as set, with no length,
     * escaping or format handling here.
     */
    private String Article;
    /**
     * Unlike its neighbours this field is lowercase, but its accessors getType and setType give
     * the property name type either way.
     */
    private String type;
    /**
     * Videolink and Nid are typed Object, so any value or null may be stored, and readers must
     * check the type before casting.
     */
    private Object Videolink;
    private Object Nid;
    /**
     * Navmap is a single String while NavmapFiles is a list, and nothing here keeps the two in
     * step. The list is stored and returned by reference, so edits made through either side are
     * shared.
     */
    private List<NavmapFilesBean> NavmapFiles;

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String Author) {
        this.Author = Author;
    }

    public String getIntroduction() {
        return Introduction;
    }

    public void setIntroduction(String Introduction) {
        this.Introduction = Introduction;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public int getViews() {
        return Views;
    }

    public void setViews(int Views) {
        this.Views = Views;
    }

    public String getNavmap() {
        return Navmap;
    }

    public void setNavmap(String Navmap) {
        this.Navmap = Navmap;
    }

    public String getArticle() {
        return Article;
    }

    public void setArticle(String Article) {
        this.Article = Article;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getVideolink() {
        return Videolink;
    }

    public void setVideolink(Object Videolink) {
        this.Videolink = Videolink;
    }

    public Object getNid() {
        return Nid;
    }

    public void setNid(Object Nid) {
        this.Nid = Nid;
    }

    public List<NavmapFilesBean> getNavmapFiles() {
        return NavmapFiles;
    }

    public void setNavmapFiles(List<NavmapFilesBean> NavmapFiles) {
        this.NavmapFiles = NavmapFiles;
    }

    /**
     * Each entry carries a String id and url plus an Object Name; all three stay null until set.
     */
    public static class NavmapFilesBean {
        private String id;
        private String url;
        private Object Name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Object getName() {
            return Name;
        }

        public void setName(Object Name) {
            this.Name = Name;
        }
    }
}
