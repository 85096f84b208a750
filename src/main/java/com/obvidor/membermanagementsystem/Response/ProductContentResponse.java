/*
 * Holds the data of one product as a plain bean. Each private field has one getter/setter pair
 * that only reads or writes it, with no checks or conversion. The nested PhoneImgsFliesBean holds
 * the entries of the image list. Both classes implement Serializable, so a whole object, list
 * included, can go through Java serialization, but only while every stored value is serializable
 * too. Unset fields keep Java defaults: 0 for int, false for boolean, and null for strings and the
 * list.
 */
package com.obvidor.membermanagementsystem.Response;

import java.io.Serializable;
import java.util.List;

public class ProductContentResponse implements Serializable {


    private String LiveImg;
    private boolean HasLED;
    private int Style;
    private String Position;

    /**
     * Kept as a bare int code; this class neither checks it nor gives the numbers any meaning.
     */
    private int BuildStatus;

    private int Id;

    private String ProductName;

    private String Program;

    private String SName;


    private String SerialNumber;


    /**
     * Power, Visits and GunCount are plain ints and read as 0 until set.
     */
    private int Power;


    private int Visits;


    private int GunCount;


    /**
     * Price is an int, so only whole amounts can be stored; a fractional amount must be converted
     * before calling setPrice.
     */
    private int Price;
    private String AddressInfo;

    /**
     * CityID and CityName have separate setters, and nothing here keeps the id and the name in
     * step.
     */
    private int CityID;


    private String Title;


    private String Detail;

    private String CityName;

    /**
     * CreateTime stays the text it was set to; it is not parsed or checked as a date.
     */
    private String CreateTime;

    /**
     * Null until setPhoneImgsFlies is called. The getter returns the stored list itself, so a
     * caller's changes to it show up in this object.
     */
    private List<PhoneImgsFliesBean> PhoneImgsFlies;

    /**
     * The flag is read through getHasLED; the class has no isHasLED method.
     */
    public boolean getHasLED() {
        return HasLED;
    }

    public void setHasLED(boolean HasLED) {
        this.HasLED = HasLED;
    }


    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public int getPower() {
        return Power;
    }

    public void setPower(int Power) {
        this.Power = Power;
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

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getDetail() {
        return Detail;
    }

    public void setDetail(String Detail) {
        this.Detail = Detail;
    }

    public int getPrice() {
        return Price;
    }

    public void setPrice(int Price) {
        this.Price = Price;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String Position) {
        this.Position = Position;
    }

    public int getBuildStatus() {
        return BuildStatus;
    }

    public void setBuildStatus(int BuildStatus) {
        this.BuildStatus = BuildStatus;
    }

    public int getStyle() {
        return Style;
    }

    public void setStyle(int Style) {
        this.Style = Style;
    }

    public int getGunCount() {
        return GunCount;
    }

    public void setGunCount(int GunCount) {
        this.GunCount = GunCount;
    }

    public int getCityID() {
        return CityID;
    }

    public void setCityID(int CityID) {
        this.CityID = CityID;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String CityName) {
        this.CityName = CityName;
    }

    public String getProgram() {
        return Program;
    }

    public void setProgram(String Program) {
        this.Program = Program;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getSName() {
        return SName;
    }

    public void setSName(String SName) {
        this.SName = SName;
    }

    public int getVisits() {
        return Visits;
    }

    public void setVisits(int Visits) {
        this.Visits = Visits;
    }

    public String getAddressInfo() {
        return AddressInfo;
    }

    public void setAddressInfo(String AddressInfo) {
        this.AddressInfo = AddressInfo;
    }

    public String getLiveImg() {
        return LiveImg;
    }

    public void setLiveImg(String LiveImg) {
        this.LiveImg = LiveImg;
    }

    public List<PhoneImgsFliesBean> getPhoneImgsFlies() {
        return PhoneImgsFlies;
    }

    public void setPhoneImgsFlies(List<PhoneImgsFliesBean> PhoneImgsFlies) {
        this.PhoneImgsFlies = PhoneImgsFlies;
    }

    /**
     * One image entry of the product, with a string id and a string url. Serializable is needed
     * because the outer object holds a list of these.
     */
    public static class PhoneImgsFliesBean implements Serializable {
        private String id;
        private String url;
        /**
         * Name is typed Object, so it takes any value; callers must cast what getName returns.
         * Serialization succeeds only if that value is itself Serializable.
         */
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
