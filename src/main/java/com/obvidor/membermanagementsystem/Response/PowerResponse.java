package com.obvidor.membermanagementsystem.Response;

/**
 * One power rating for the product list filter; Power is in kW.
 */
public class PowerResponse {

    private int ID;
    private int Power;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getPower() {
        return Power;
    }

    public void setPower(int Power) {
        this.Power = Power;
    }
}
