/*
 * Describes one product (PID, serial number, name) with a list of usage records in Obj, each tied
 * to a gun. Both classes are plain getters and setters. Neither implements Serializable, so
 * instances cannot be written with Java serialization.
 */
package com.obvidor.membermanagementsystem.Response;

import java.util.List;

public class ChargeUseResponse {

    private int PID;
    private String SerialNumber;
    private String ProductName;
    /**
     * May be null if never set; callers should check before iterating.
     */
    private List<ObjBean> Obj;

    public int getPID() {
        return PID;
    }

    public void setPID(int PID) {
        this.PID = PID;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String SerialNumber) {
        this.SerialNumber = SerialNumber;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String ProductName) {
        this.ProductName = ProductName;
    }

    public List<ObjBean> getObj() {
        return Obj;
    }

    public void setObj(List<ObjBean> Obj) {
        this.Obj = Obj;
    }

    /**
     * One usage record. Start and end times are kept as unparsed Strings, so any time arithmetic
     * is left to callers.
     */
    public static class ObjBean {

        private int ID;
        private int GID;
        private String GunName;
        private String Stime;
        private String Etime;
        /**
         * Stored separately from Stime and Etime; nothing here derives it from them or checks that
         * they agree.
         */
        private int TimeMin;
        /**
         * A double here, unlike the int Electricity in the income list entries, so values moved
         * between the two types lose their fraction.
         */
        private double Electricity;
        private String CreateTime;

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public int getGID() {
            return GID;
        }

        public void setGID(int GID) {
            this.GID = GID;
        }

        public String getGunName() {
            return GunName;
        }

        public void setGunName(String GunName) {
            this.GunName = GunName;
        }

        public String getStime() {
            return Stime;
        }

        public void setStime(String Stime) {
            this.Stime = Stime;
        }

        public String getEtime() {
            return Etime;
        }

        public void setEtime(String Etime) {
            this.Etime = Etime;
        }

        public int getTimeMin() {
            return TimeMin;
        }

        public void setTimeMin(int TimeMin) {
            this.TimeMin = TimeMin;
        }

        public double getElectricity() {
            return Electricity;
        }

        public void setElectricity(double Electricity) {
            this.Electricity = Electricity;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }
    }
}
