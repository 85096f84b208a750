/*
 * Plain holder for one charging gun record, with a getter and setter per field and no logic. State
 * is a bare int and EditTime a bare String; nothing here limits their values or parses the time.
 */
package com.obvidor.membermanagementsystem.Response;

public class ChargeGunResponse {

    private int id;
    private int CID;
    private String PileNum;
    private String MuzzleNum;
    private int State;
    private String EditTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCID() {
        return CID;
    }

    public void setCID(int CID) {
        this.CID = CID;
    }

    public String getPileNum() {
        return PileNum;
    }

    public void setPileNum(String PileNum) {
        this.PileNum = PileNum;
    }

    public String getMuzzleNum() {
        return MuzzleNum;
    }

    public void setMuzzleNum(String MuzzleNum) {
        this.MuzzleNum = MuzzleNum;
    }

    public int getState() {
        return State;
    }

    public void setState(int State) {
        this.State = State;
    }

    public String getEditTime() {
        return EditTime;
    }

    public void setEditTime(String EditTime) {
        this.EditTime = EditTime;
    }
}
