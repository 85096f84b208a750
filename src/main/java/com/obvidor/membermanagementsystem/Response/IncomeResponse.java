/*
 * Holds one income record as plain fields with getters and setters, mixing ints, Strings and
 * untyped Object values; no method computes or checks anything.
 */
package com.obvidor.membermanagementsystem.Response;

public class IncomeResponse {

    private int ID;
    private int AID;
    private String Description;
    /**
     * BefIncome is an int while NowIncome and AftIncome are Object, and no code ties the three
     * together, so callers must check any relation between them.
     */
    private int BefIncome;
    private String Remark;
    /**
     * Status takes any int; no allowed set of values is enforced here, and an unset record reads
     * 0.
     */
    private int Status;
    /**
     * DateVal and CreateTime are kept as the Strings given, unparsed.
     */
    private String DateVal;
    private String CreateTime;
    /**
     * SerialNum, like NowIncome and AftIncome, accepts any object or null, so readers must test
     * its type before casting.
     */
    private Object SerialNum;
    private Object NowIncome;
    private Object AftIncome;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getAID() {
        return AID;
    }

    public void setAID(int AID) {
        this.AID = AID;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public int getBefIncome() {
        return BefIncome;
    }

    public void setBefIncome(int BefIncome) {
        this.BefIncome = BefIncome;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public String getDateVal() {
        return DateVal;
    }

    public void setDateVal(String DateVal) {
        this.DateVal = DateVal;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public Object getSerialNum() {
        return SerialNum;
    }

    public void setSerialNum(Object SerialNum) {
        this.SerialNum = SerialNum;
    }

    public Object getNowIncome() {
        return NowIncome;
    }

    public void setNowIncome(Object NowIncome) {
        this.NowIncome = NowIncome;
    }

    public Object getAftIncome() {
        return AftIncome;
    }

    public void setAftIncome(Object AftIncome) {
        this.AftIncome = AftIncome;
    }
}
