/*
 * Plain holder for one bound bank entry, with a getter and setter per field and a toString that
 * prints every field. Nothing here checks or converts values.
 */
package com.obvidor.membermanagementsystem.Response;

public class BindBankListResponse {

    private int BID;
    private String Icon;
    private String BankName;
    /**
     * Typed as Object, so callers must check its runtime type before using it.
     */
    private Object MyProperty;
    private String BankNum;
    private boolean IsDefault;

    public int getBID() {
        return BID;
    }

    public void setBID(int BID) {
        this.BID = BID;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String Icon) {
        this.Icon = Icon;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String BankName) {
        this.BankName = BankName;
    }

    public Object getMyProperty() {
        return MyProperty;
    }

    public void setMyProperty(Object MyProperty) {
        this.MyProperty = MyProperty;
    }

    public String getBankNum() {
        return BankNum;
    }

    public void setBankNum(String BankNum) {
        this.BankNum = BankNum;
    }

    /**
     * The doubled "Is" comes from the field name IsDefault plus the usual "is" prefix for boolean
     * getters, so callers must use this exact name.
     */
    public boolean isIsDefault() {
        return IsDefault;
    }

    public void setIsDefault(boolean IsDefault) {
        this.IsDefault = IsDefault;
    }

    /**
     * Prints the icon, bank name and bank number as they are stored, with no masking, so log
     * output shows them in full.
     */
    @Override
    public String toString() {
        return "BindBankListResponse{" +
                "BID=" + BID +
                ", Icon='" + Icon + '\'' +
                ", BankName='" + BankName + '\'' +
                ", MyProperty=" + MyProperty +
                ", BankNum='" + BankNum + '\'' +
                ", IsDefault=" + IsDefault +
                '}';
    }
}
