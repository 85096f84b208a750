package com.obvidor.membermanagementsystem.Response;

/**
 * One bank that a card can be bound to.
 */
public class BankListResponse {

    private int BankID;
    private String BankName;
    /**
     * Icon URL; may be empty, in which case the list shows a local image.
     */
    private String Icon;

    public int getBankID() {
        return BankID;
    }

    public void setBankID(int BankID) {
        this.BankID = BankID;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String BankName) {
        this.BankName = BankName;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String Icon) {
        this.Icon = Icon;
    }
}
