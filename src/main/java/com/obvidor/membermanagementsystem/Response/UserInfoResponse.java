/*
 * Holds a user's profile and account figures as a Serializable bean. Every field is a String or a
 * primitive, so the whole object can go through Java serialization. Getters and setters only read
 * and write their fields; unset numbers read as 0 and unset strings as null.
 */
package com.obvidor.membermanagementsystem.Response;

import java.io.Serializable;

public class UserInfoResponse implements Serializable {


    private String ShareUrl;
    private int PileSum;
    /**
     * Income is an int while Cash is a double, so they hold amounts at different precision; adding
     * the two yields a double.
     */
    private int Income;

    private double Cash;
    /**
     * An int rather than a boolean; the class leaves its allowed values open.
     */
    private int IsRealVerified;
    private String InviteCode;
    private String UserIcon;
    /**
     * Nicknme and Name are separate fields, each with its own accessors, and setting one does not
     * touch the other.
     */
    private String Nicknme;
    private int TeamPop;
    private String Createtime;

    private String Address;

    private String RealName;

    private String IDCard;

    /**
     * sex and birthday are plain strings, so no format or date check happens here.
     */
    private String sex;

    private String birthday;

    private String Name;

    private String Phone;

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        ShareUrl = shareUrl;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getUserIcon() {
        return UserIcon;
    }

    public void setUserIcon(String userIcon) {
        UserIcon = userIcon;
    }

    public String getNicknme() {
        return Nicknme;
    }

    public void setNicknme(String nicknme) {
        Nicknme = nicknme;
    }

    public int getPileSum() {
        return PileSum;
    }

    public void setPileSum(int pileSum) {
        PileSum = pileSum;
    }

    public int getTeamPop() {
        return TeamPop;
    }

    public void setTeamPop(int teamPop) {
        TeamPop = teamPop;
    }

    public double getCash() {
        return Cash;
    }

    public void setCash(double cash) {
        Cash = cash;
    }

    public int getIncome() {
        return Income;
    }

    public void setIncome(int income) {
        Income = income;
    }

    public String getCreatetime() {
        return Createtime;
    }

    public void setCreatetime(String createtime) {
        Createtime = createtime;
    }

    public String getInviteCode() {
        return InviteCode;
    }

    public void setInviteCode(String inviteCode) {
        InviteCode = inviteCode;
    }

    public int getIsRealVerified() {
        return IsRealVerified;
    }

    public void setIsRealVerified(int isRealVerified) {
        IsRealVerified = isRealVerified;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getIDCard() {
        return IDCard;
    }

    /**
     * The parameter has the same name as the field, so this. is required; without it the
     * assignment would write the parameter to itself.
     */
    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }
}
