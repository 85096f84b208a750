package com.obvidor.membermanagementsystem.Response;

/**
 * One pile the user has bought, as listed on the "my piles" tabs; Pid opens its detail.
 */
public class ChargeListResponse {

    private int Pid;
    private String ProductName;
    private String SerialNumber;
    private int GunCount;
    private String AddressInfo;
    /**
     * Raw status code, -1 to 3, as in the product detail.
     */
    private int BuildStatus;

    public int getPid() {
        return Pid;
    }

    public void setPid(int Pid) {
        this.Pid = Pid;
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

    public String getAddressInfo() {
        return AddressInfo;
    }

    public void setAddressInfo(String AddressInfo) {
        this.AddressInfo = AddressInfo;
    }

    public int getBuildStatus() {
        return BuildStatus;
    }

    public void setBuildStatus(int BuildStatus) {
        this.BuildStatus = BuildStatus;
    }
}
