package com.obvidor.membermanagementsystem.Response;

import java.util.List;

/**
 * One pile in the shopping cart. The server fields match the product detail; Checked is kept on
 * the client only.
 */
public class CarResponse {

    private int Id;
    private String ProductName;
    private String SerialNumber;
    private int GunCount;
    /**
     * Raw status code, -1 to 3, shown as a label by the cart adapter.
     */
    private int BuildStatus;
    /**
     * Whole units, summed into an int total by the cart.
     */
    private int Price;
    /**
     * The cart must hold at least one image per item.
     */
    private List<PhoneImgsFileBean> PhoneImgsFile;
    /**
     * Not sent by the server; true by default, because the cart counts every loaded item as
     * selected.
     */
    private boolean Checked = true;

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String ProductName) {
        this.ProductName = ProductName;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String SerialNumber) {
        this.SerialNumber = SerialNumber;
    }

    public int getGunCount() {
        return GunCount;
    }

    public void setGunCount(int GunCount) {
        this.GunCount = GunCount;
    }

    public int getBuildStatus() {
        return BuildStatus;
    }

    public void setBuildStatus(int BuildStatus) {
        this.BuildStatus = BuildStatus;
    }

    public int getPrice() {
        return Price;
    }

    public void setPrice(int Price) {
        this.Price = Price;
    }

    public List<PhoneImgsFileBean> getPhoneImgsFile() {
        return PhoneImgsFile;
    }

    public void setPhoneImgsFile(List<PhoneImgsFileBean> PhoneImgsFile) {
        this.PhoneImgsFile = PhoneImgsFile;
    }

    public boolean getChecked() {
        return Checked;
    }

    public void setChecked(boolean Checked) {
        this.Checked = Checked;
    }

    public static class PhoneImgsFileBean {

        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
