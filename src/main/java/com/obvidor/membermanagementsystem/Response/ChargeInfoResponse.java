/*
 * Holds the details of one charge pile together with its guns and images. The outer class and both
 * nested beans implement Serializable, because Java serialization needs every object in the graph
 * to be serializable. The List implementations stored in Guns and images must be serializable as
 * well, or writing the object fails. Getters return the stored references themselves, so changes
 * made through a returned list alter this object.
 */
package com.obvidor.membermanagementsystem.Response;

import java.io.Serializable;
import java.util.List;

public class ChargeInfoResponse implements Serializable{

    private int Pid;
    private String Position;
    /**
     * Stored as a single String, separate from the images list; nothing here keeps the two in
     * step.
     */
    private String PhoneImgs;
    /**
     * Bare int status with no range check or named constants in this class.
     */
    private int BuildStatus;
    private String SerialNumber;
    private String Number;
    private String OperateContractImg;
    private String BuyContractImg;
    private String AddressInfo;
    /**
     * May be null when never set; callers iterating it must check first.
     */
    private List<GunsBean> Guns;
    private List<ImagesBean> images;

    public int getPid() {
        return Pid;
    }

    public void setPid(int Pid) {
        this.Pid = Pid;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String Position) {
        this.Position = Position;
    }

    public String getPhoneImgs() {
        return PhoneImgs;
    }

    public void setPhoneImgs(String PhoneImgs) {
        this.PhoneImgs = PhoneImgs;
    }

    public int getBuildStatus() {
        return BuildStatus;
    }

    public void setBuildStatus(int BuildStatus) {
        this.BuildStatus = BuildStatus;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String SerialNumber) {
        this.SerialNumber = SerialNumber;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String Number) {
        this.Number = Number;
    }

    public String getOperateContractImg() {
        return OperateContractImg;
    }

    public void setOperateContractImg(String OperateContractImg) {
        this.OperateContractImg = OperateContractImg;
    }

    public String getBuyContractImg() {
        return BuyContractImg;
    }

    public void setBuyContractImg(String BuyContractImg) {
        this.BuyContractImg = BuyContractImg;
    }

    public List<GunsBean> getGuns() {
        return Guns;
    }

    public void setGuns(List<GunsBean> Guns) {
        this.Guns = Guns;
    }

    public List<ImagesBean> getImages() {
        return images;
    }

    public void setImages(List<ImagesBean> images) {
        this.images = images;
    }

    public String getAddressInfo() {
        return AddressInfo;
    }

    public void setAddressInfo(String AddressInfo) {
        this.AddressInfo = AddressInfo;
    }

    public static class GunsBean implements Serializable {

        private String GunName;
        private String GunNumber;
        /**
         * GunStatus and GunStatusVal are set independently, so a caller that changes one must also
         * update the other, or the two will disagree.
         */
        private int GunStatus;
        private String GunStatusVal;

        public String getGunName() {
            return GunName;
        }

        public void setGunName(String GunName) {
            this.GunName = GunName;
        }

        public String getGunNumber() {
            return GunNumber;
        }

        public void setGunNumber(String GunNumber) {
            this.GunNumber = GunNumber;
        }

        public int getGunStatus() {
            return GunStatus;
        }

        public void setGunStatus(int GunStatus) {
            this.GunStatus = GunStatus;
        }

        public String getGunStatusVal() {
            return GunStatusVal;
        }

        public void setGunStatusVal(String GunStatusVal) {
            this.GunStatusVal = GunStatusVal;
        }
    }

    /**
     * Wraps a single image string per list entry. It is serializable so the images list can be
     * written with the outer object.
     */
    public static class ImagesBean implements Serializable {

        private String img;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
