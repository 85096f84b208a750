package com.obvidor.membermanagementsystem.Response;

/**
 * One region (province, city or district) with its numeric ID.
 */
public class ProvinceResponse {

    private int ID;
    private String Name;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }
}
