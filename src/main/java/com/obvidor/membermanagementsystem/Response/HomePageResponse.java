/*
 * Carries three separate lists of identically shaped records under type1, type2 and type3, and
 * does nothing beyond storing and returning them. Each list holds its own nested bean type, and
 * all three beans declare the same fifteen fields with matching getters and setters. The outer
 * object never builds, filters or sorts the lists; it keeps the references it is given and hands
 * them back.
 */
package com.obvidor.membermanagementsystem.Response;

import java.util.List;

/**
 * With no declared constructor, the implicit no-argument one leaves type1, type2 and type3 null,
 * so calling a getter before its setter returns null, not an empty list.
 */
public class HomePageResponse {


    /**
     * Keeps the exact list reference passed to setType1, null included; element order is that
     * list's order, since nothing here reorders by sort or postion.
     */
    private List<Type1Bean> type1;
    private List<Type2Bean> type2;
    private List<Type3Bean> type3;

    /**
     * Returns the stored list itself, not a copy, so adding or removing elements through the
     * result changes this response's contents too.
     */
    public List<Type1Bean> getType1() {
        return type1;
    }

    /**
     * Replaces the previous reference outright; the caller still shares the list it passed, so its
     * later edits show up through getType1.
     */
    public void setType1(List<Type1Bean> type1) {
        this.type1 = type1;
    }

    /**
     * Follows the same sharing rule as getType1: the Type2Bean list comes back as stored, or null
     * if setType2 was never called.
     */
    public List<Type2Bean> getType2() {
        return type2;
    }

    /**
     * Only a List of Type2Bean fits here; a Type1Bean list is rejected at compile time even though
     * the element fields match, so moving records between groups means copying each field.
     */
    public void setType2(List<Type2Bean> type2) {
        this.type2 = type2;
    }

    public List<Type3Bean> getType3() {
        return type3;
    }

    public void setType3(List<Type3Bean> type3) {
        this.type3 = type3;
    }

    /**
     * A plain data holder with no validation: int fields start at 0 and String or Object fields at
     * null, so an unset int cannot be told apart from a stored 0.
     */
    public static class Type1Bean {
        private int BID;
        private String BName;
        /**
         * Under the JavaBeans naming rule, getRemark gives the property name remark, while getBID,
         * getBName and getURL keep BID, BName and URL because their second letter is uppercase.
         * Tools that work from accessors and tools that work from field names therefore see
         * different spellings for some of these fields.
         */
        private String Remark;
        private String URL;
        /**
         * The accessors getPostion and setPostion use this same spelling; renaming only one side
         * leaves the field name and the property name different.
         */
        private int postion;
        private int Btype;
        /**
         * Auto and Push are plain ints whose setters accept any value, negatives included; no set
         * of allowed values is enforced here.
         */
        private int Auto;
        private int Push;
        private int BusinessID;
        /**
         * Image1 and Image1Files are set independently, and nothing keeps this string consistent
         * with the Object held beside it.
         */
        private String Image1;
        /**
         * Declared as Object, so any value or null can be stored. Code reading it must check its
         * runtime type before casting, or a ClassCastException is thrown at that cast.
         */
        private Object Image1Files;
        private String Image2;
        private Object Image2Files;
        /**
         * Stored as the raw String given, with no parsing or format check; any date handling is
         * left to callers.
         */
        private String Createtime;
        /**
         * Nothing in this bean or in HomePageResponse orders records by this value; it is only
         * carried along.
         */
        private int sort;

        public int getBID() {
            return BID;
        }

        public void setBID(int BID) {
            this.BID = BID;
        }

        public String getBName() {
            return BName;
        }

        public void setBName(String BName) {
            this.BName = BName;
        }

        public String getRemark() {
            return Remark;
        }

        public void setRemark(String Remark) {
            this.Remark = Remark;
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        public int getPostion() {
            return postion;
        }

        public void setPostion(int postion) {
            this.postion = postion;
        }

        public int getBtype() {
            return Btype;
        }

        public void setBtype(int Btype) {
            this.Btype = Btype;
        }

        public int getAuto() {
            return Auto;
        }

        public void setAuto(int Auto) {
            this.Auto = Auto;
        }

        public int getPush() {
            return Push;
        }

        public void setPush(int Push) {
            this.Push = Push;
        }

        public int getBusinessID() {
            return BusinessID;
        }

        public void setBusinessID(int BusinessID) {
            this.BusinessID = BusinessID;
        }

        public String getImage1() {
            return Image1;
        }

        public void setImage1(String Image1) {
            this.Image1 = Image1;
        }

        public Object getImage1Files() {
            return Image1Files;
        }

        public void setImage1Files(Object Image1Files) {
            this.Image1Files = Image1Files;
        }

        public String getImage2() {
            return Image2;
        }

        public void setImage2(String Image2) {
            this.Image2 = Image2;
        }

        public Object getImage2Files() {
            return Image2Files;
        }

        public void setImage2Files(Object Image2Files) {
            this.Image2Files = Image2Files;
        }

        public String getCreatetime() {
            return Createtime;
        }

        public void setCreatetime(String Createtime) {
            this.Createtime = Createtime;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }
    }

    /**
     * Declares the same fifteen fields as Type1Bean but is a separate class, so a change to one
     * bean's fields does not reach the other two.
     */
    public static class Type2Bean {
        private int BID;
        private String BName;
        private String Remark;
        private String URL;
        private int postion;
        private int Btype;
        private int Auto;
        private int Push;
        private int BusinessID;
        private String Image1;
        private Object Image1Files;
        private String Image2;
        private Object Image2Files;
        /**
         * Kept as a String exactly as set, so two records' times compare only as text unless a
         * caller parses them.
         */
        private String Createtime;
        private int sort;

        public int getBID() {
            return BID;
        }

        public void setBID(int BID) {
            this.BID = BID;
        }

        public String getBName() {
            return BName;
        }

        public void setBName(String BName) {
            this.BName = BName;
        }

        public String getRemark() {
            return Remark;
        }

        public void setRemark(String Remark) {
            this.Remark = Remark;
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        public int getPostion() {
            return postion;
        }

        public void setPostion(int postion) {
            this.postion = postion;
        }

        public int getBtype() {
            return Btype;
        }

        public void setBtype(int Btype) {
            this.Btype = Btype;
        }

        public int getAuto() {
            return Auto;
        }

        public void setAuto(int Auto) {
            this.Auto = Auto;
        }

        public int getPush() {
            return Push;
        }

        public void setPush(int Push) {
            this.Push = Push;
        }

        public int getBusinessID() {
            return BusinessID;
        }

        public void setBusinessID(int BusinessID) {
            this.BusinessID = BusinessID;
        }

        public String getImage1() {
            return Image1;
        }

        public void setImage1(String Image1) {
            this.Image1 = Image1;
        }

        public Object getImage1Files() {
            return Image1Files;
        }

        public void setImage1Files(Object Image1Files) {
            this.Image1Files = Image1Files;
        }

        public String getImage2() {
            return Image2;
        }

        public void setImage2(String Image2) {
            this.Image2 = Image2;
        }

        public Object getImage2Files() {
            return Image2Files;
        }

        public void setImage2Files(Object Image2Files) {
            this.Image2Files = Image2Files;
        }

        public String getCreatetime() {
            return Createtime;
        }

        public void setCreatetime(String Createtime) {
            this.Createtime = Createtime;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }
    }

    /**
     * A third copy of the same field set. setType3 accepts only a List of Type3Bean, and no
     * conversion between Type1Bean, Type2Bean and Type3Bean is provided.
     */
    public static class Type3Bean {
        private int BID;
        private String BName;
        private String Remark;
        private String URL;
        private int postion;
        private int Btype;
        private int Auto;
        private int Push;
        private int BusinessID;
        private String Image1;
        private Object Image1Files;
        private String Image2;
        private Object Image2Files;
        private String Createtime;
        private int sort;

        /**
         * Reads and writes the primitive int directly, so BID is never null and an unset BID reads
         * 0.
         */
        public int getBID() {
            return BID;
        }

        public void setBID(int BID) {
            this.BID = BID;
        }

        public String getBName() {
            return BName;
        }

        public void setBName(String BName) {
            this.BName = BName;
        }

        public String getRemark() {
            return Remark;
        }

        public void setRemark(String Remark) {
            this.Remark = Remark;
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        public int getPostion() {
            return postion;
        }

        public void setPostion(int postion) {
            this.postion = postion;
        }

        public int getBtype() {
            return Btype;
        }

        public void setBtype(int Btype) {
            this.Btype = Btype;
        }

        public int getAuto() {
            return Auto;
        }

        public void setAuto(int Auto) {
            this.Auto = Auto;
        }

        public int getPush() {
            return Push;
        }

        public void setPush(int Push) {
            this.Push = Push;
        }

        public int getBusinessID() {
            return BusinessID;
        }

        public void setBusinessID(int BusinessID) {
            this.BusinessID = BusinessID;
        }

        public String getImage1() {
            return Image1;
        }

        public void setImage1(String Image1) {
            this.Image1 = Image1;
        }

        public Object getImage1Files() {
            return Image1Files;
        }

        public void setImage1Files(Object Image1Files) {
            this.Image1Files = Image1Files;
        }

        public String getImage2() {
            return Image2;
        }

        public void setImage2(String Image2) {
            this.Image2 = Image2;
        }

        public Object getImage2Files() {
            return Image2Files;
        }

        public void setImage2Files(Object Image2Files) {
            this.Image2Files = Image2Files;
        }

        public String getCreatetime() {
            return Createtime;
        }

        public void setCreatetime(String Createtime) {
            this.Createtime = Createtime;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }
    }
}
