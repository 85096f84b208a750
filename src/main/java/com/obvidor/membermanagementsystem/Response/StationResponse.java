/*
 * Pairs a station name with an integer SID in a plain bean whose accessors only read and write the
 * two fields.
 */
package com.obvidor.membermanagementsystem.Response;

public class StationResponse {


    private String StationName;
    private int SID;

    public int getSID() {
        return SID;
    }

    public void setSID(int SID) {
        this.SID = SID;
    }

    public String getStationName() {
        return StationName;
    }

    public void setStationName(String StationName) {
        this.StationName = StationName;
    }
}
