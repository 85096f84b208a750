package com.obvidor.membermanagementsystem.Response;

import java.util.List;

/**
 * One pile in the product list. The image list is PhoneImgsFile here, unlike PhoneImgsFlies in
 * ProductContentResponse.
 */
public class ProductResponse {

    private int Id;
    private String ProductName;
    private int Price;
    /**
     * Must not be null; the list shows it with every "~" removed.
     */
    private String AddressInfo;
    /**
     * Must not be null; it may be empty.
     */
    private List<PhoneImgsFileBean> PhoneImgsFile;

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

    public int getPrice() {
        return Price;
    }

    public void setPrice(int Price) {
        this.Price = Price;
    }

    public String getAddressInfo() {
        return AddressInfo;
    }

    public void setAddressInfo(String AddressInfo) {
        this.AddressInfo = AddressInfo;
    }

    public List<PhoneImgsFileBean> getPhoneImgsFile() {
        return PhoneImgsFile;
    }

    public void setPhoneImgsFile(List<PhoneImgsFileBean> PhoneImgsFile) {
        this.PhoneImgsFile = PhoneImgsFile;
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
