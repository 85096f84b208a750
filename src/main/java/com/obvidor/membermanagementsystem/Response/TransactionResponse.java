/*
 * Carries one transaction record as a plain bean; each setter stores its argument unchanged and
 * each getter returns it, with no validation.
 */
package com.obvidor.membermanagementsystem.Response;

public class TransactionResponse {

    /**
     * Menoy and AftCash are ints, so only whole amounts are held.
     */
    private int Menoy;
    /**
     * Status is an int code that this class never checks.
     */
    private int Status;
    private String Remark;
    private int AftCash;
    /**
     * SerialNum and Createtime keep the text they were given.
     */
    private String SerialNum;
    private String Createtime;

    public String getSerialNum() {
        return SerialNum;
    }

    public void setSerialNum(String SerialNum) {
        this.SerialNum = SerialNum;
    }

    public int getMenoy() {
        return Menoy;
    }

    public void setMenoy(int Menoy) {
        this.Menoy = Menoy;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public int getAftCash() {
        return AftCash;
    }

    public void setAftCash(int AftCash) {
        this.AftCash = AftCash;
    }

    public String getCreatetime() {
        return Createtime;
    }

    public void setCreatetime(String Createtime) {
        this.Createtime = Createtime;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }
}
