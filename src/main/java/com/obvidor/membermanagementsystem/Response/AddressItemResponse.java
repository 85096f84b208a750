package com.obvidor.membermanagementsystem.Response;

/**
 * One entry of the area chooser (province, city, district or station), built by hand from the
 * region lists, not parsed from JSON.
 */
public class AddressItemResponse {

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
        return "AddressItemResponse{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", ischeck=" + ischeck +
                '}';
    }
}
