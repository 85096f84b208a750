/*
 * Holds a created order, its piles and each pile's files as a three-level graph: order, then
 * PorductPileBean list, then PhoneFilesBean list. All three classes implement Serializable, and
 * the list implementations stored in the two List fields must be serializable too, or writing the
 * order fails. Every member is a plain getter or setter. No totals, times or states are computed
 * or checked, so keeping related fields consistent is up to the code that fills them.
 */
package com.obvidor.membermanagementsystem.Response;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable for passing between screens, with its PorductPileBean and PhoneFilesBean.
 */
public class CreateOrderResponse implements Serializable{

    private int OID;
    private String SN;
    private String CreateTime;
    /**
     * Amount and Sum are independent ints; nothing here computes one from the other or from the
     * pile prices.
     */
    private int Amount;
    private int Status;
    /**
     * Typed as Object, unlike the String CreateTime and ExpiredTime, so callers must check its
     * runtime type, including null, before use.
     */
    private Object PayTime;
    private String ExpiredTime;
    private int Sum;
    /**
     * An int kept alongside the String ExpiredTime; setting one does not update the other.
     */
    private int OutTime;
    private int CID;
    /**
     * Bare int state with no named constants or range check in this class.
     */
    private int Contract_State;
    private String OperateContractImg;
    private String BuyContractImg;
    /**
     * Each _Mode string is stored next to its matching image field, but the two are set
     * independently, so changing an image without its mode can leave them mismatched.
     */
    private String OperateContractImg_Mode;
    private String BuyContractImg_Mode;
    private List<PorductPileBean> PorductPile;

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

    public int getOutTime() {
        return OutTime;
    }

    public void setOutTime(int OutTime) {
        this.OutTime = OutTime;
    }

    public int getCID() {
        return CID;
    }

    public void setCID(int CID) {
        this.CID = CID;
    }

    public int getContract_State() {
        return Contract_State;
    }

    public void setContract_State(int Contract_State) {
        this.Contract_State = Contract_State;
    }

    public String getOperateContractImg() {
        return OperateContractImg;
    }

    /**
     * The parameter name differs from the field only in case, so the plain assignment targets the
     * field without needing "this".
     */
    public void setOperateContractImg(String operateContractImg) {
        OperateContractImg = operateContractImg;
    }

    public String getBuyContractImg() {
        return BuyContractImg;
    }

    public void setBuyContractImg(String buyContractImg) {
        BuyContractImg = buyContractImg;
    }

    public String getOperateContractImg_Mode() {
        return OperateContractImg_Mode;
    }

    public void setOperateContractImg_Mode(String OperateContractImg_Mode) {
        this.OperateContractImg_Mode = OperateContractImg_Mode;
    }

    public String getBuyContractImg_Mode() {
        return BuyContractImg_Mode;
    }

    public void setBuyContractImg_Mode(String BuyContractImg_Mode) {
        this.BuyContractImg_Mode = BuyContractImg_Mode;
    }

    public List<PorductPileBean> getPorductPile() {
        return PorductPile;
    }

    public void setPorductPile(List<PorductPileBean> PorductPile) {
        this.PorductPile = PorductPile;
    }

    /**
     * The type name is spelled PorductPileBean here, so references to it must use this exact
     * spelling.
     */
    public static class PorductPileBean implements Serializable {
        private int Id;
        private String SerialNumber;
        private String ProductName;
        /**
         * GunCount, Sum and Price are plain ints; nothing in the class multiplies or totals them.
         */
        private int GunCount;
        private int Sum;
        private int Price;
        /**
         * The PhoneImgs string and the PhoneFiles list are stored separately; updating one does
         * not change the other.
         */
        private String PhoneImgs;
        private int Style;
        private String AddressInfo;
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

        public String getAddressInfo() {
            return AddressInfo;
        }

        public void setAddressInfo(String AddressInfo) {
            this.AddressInfo = AddressInfo;
        }

        public List<PhoneFilesBean> getPhoneFiles() {
            return PhoneFiles;
        }

        public void setPhoneFiles(List<PhoneFilesBean> PhoneFiles) {
            this.PhoneFiles = PhoneFiles;
        }

        /**
         * One attached file. Its id is a String, and Name is an Object that callers must
         * type-check before use.
         */
        public static class PhoneFilesBean implements Serializable {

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
