package com.obvidor.membermanagementsystem.Response;

/**
 * One choice of a product list filter (build status, style, power), built by hand; ischeck marks
 * the chosen one.
 */
public class PopItemResponse {

    private int id;
    private String name;
    private boolean ischeck;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    @Override
    public String toString() {
        return "PopItemResponse{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", ischeck=" + ischeck +
                '}';
    }
}
