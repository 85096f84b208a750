package com.obvidor.membermanagementsystem.Response;

import java.util.List;

/**
 * One row of the order list. Status is 1 completed, 0 awaiting payment and -1 expired, matching
 * the order list tabs.
 */
public class OrderListResponse {

    private int OID;
    private String SN;
    private String Title;
    /**
     * Counts of AC and DC piles in the order.
     */
    private int ACsum;
    private int DCsum;
    private int Amount;
    private int Status;
    /**
     * Must not be null; it may be empty.
     */
    private List<OrderImgBean> OrderImg;

    public int getOID() {
        return OID;
    }

    public void setOID(int OID) {
        this.OID = OID;
    }

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public int getACsum() {
        return ACsum;
    }

    public void setACsum(int ACsum) {
        this.ACsum = ACsum;
    }

    public int getDCsum() {
        return DCsum;
    }

    public void setDCsum(int DCsum) {
        this.DCsum = DCsum;
    }

    public int getAmount() {
        return Amount;
    }

    public void setAmount(int Amount) {
        this.Amount = Amount;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public List<OrderImgBean> getOrderImg() {
        return OrderImg;
    }

    public void setOrderImg(List<OrderImgBean> OrderImg) {
        this.OrderImg = OrderImg;
    }

    public static class OrderImgBean {

        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
