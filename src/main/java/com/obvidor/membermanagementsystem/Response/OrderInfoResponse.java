/*
 * Holds an order summary whose PorductPile list nests product entries, each of which nests a list
 * of file entries, three levels deep. Every level only stores and returns values through getters
 * and setters, and none computes totals or checks consistency. Lists are kept by reference, so a
 * caller editing a list it passed in or got back changes the order object itself.
 */
package com.obvidor.membermanagementsystem.Response;

import java.util.List;

public class OrderInfoResponse {

    private String SN;
    private String CreateTime;
    /**
     * Amount and the order-level Sum are ints set independently. Nothing sums Price or Sum over
     * PorductPile to fill them, so they match the entries only if whoever sets them makes them
     * match.
     */
    private int Amount;
    private int Status;
    /**
     * PayTime is Object while CreateTime and ExpiredTime are Strings, so a reader must check
     * PayTime for null and for its type before use.
     */
    private Object PayTime;
    private String ExpiredTime;
    private int Sum;
    /**
     * Starts null, not empty, until setPorductPile runs.
     */
    private List<PorductPileBean> PorductPile;

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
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

    public Object getPayTime() {
        return PayTime;
    }

    public void setPayTime(Object PayTime) {
        this.PayTime = PayTime;
    }

    public String getExpiredTime() {
        return ExpiredTime;
    }

    public void setExpiredTime(String ExpiredTime) {
        this.ExpiredTime = ExpiredTime;
    }

    public int getSum() {
        return Sum;
    }

    public void setSum(int Sum) {
        this.Sum = Sum;
    }

    public List<PorductPileBean> getPorductPile() {
        return PorductPile;
    }

    public void setPorductPile(List<PorductPileBean> PorductPile) {
        this.PorductPile = PorductPile;
    }

    /**
     * One product entry. Price and Sum are plain ints with no derived total, so Price 3 and Sum 2
     * leave no stored 6 anywhere in this class.
     */
    public static class PorductPileBean {
        private int Id;
        private String SerialNumber;
        private String ProductName;
        private int GunCount;
        private int Sum;
        private int Price;
        /**
         * PhoneImgs is one String and PhoneFiles is a list; the two are set separately and never
         * reconciled.
         */
        private String PhoneImgs;
        /**
         * Style takes any int, and no allowed set of values is checked here.
         */
        private int Style;
        private List<PhoneFilesBean> PhoneFiles;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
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

        public int getGunCount() {
            return GunCount;
        }

        public void setGunCount(int GunCount) {
            this.GunCount = GunCount;
        }

        public int getSum() {
            return Sum;
        }

        public void setSum(int Sum) {
            this.Sum = Sum;
        }

        public int getPrice() {
            return Price;
        }

        public void setPrice(int Price) {
            this.Price = Price;
        }

        public String getPhoneImgs() {
            return PhoneImgs;
        }

        public void setPhoneImgs(String PhoneImgs) {
            this.PhoneImgs = PhoneImgs;
        }

        public int getStyle() {
            return Style;
        }

        public void setStyle(int Style) {
            this.Style = Style;
        }

        public List<PhoneFilesBean> getPhoneFiles() {
            return PhoneFiles;
        }

        public void setPhoneFiles(List<PhoneFilesBean> PhoneFiles) {
            this.PhoneFiles = PhoneFiles;
        }

        /**
         * The innermost entry has the same id, url and Name shape as the news file entries, but it
         * is a separate type nested inside PorductPileBean.
         */
        public static class PhoneFilesBean {
            private String id;
            private String url;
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
}
