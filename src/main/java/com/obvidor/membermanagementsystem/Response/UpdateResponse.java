/*
 * Describes one update record as a plain bean: an integer ID, a text Version beside an integer
 * InVersion, two boolean flags, a remark, a URL and a creation time. Each field is reached through
 * a getter/setter pair that does no checking.
 */
package com.obvidor.membermanagementsystem.Response;

public class UpdateResponse {

    private int ID;
    private String Version;
    /**
     * InVersion is an int kept beside the text Version; nothing here keeps the two consistent, so
     * callers must set both.
     */
    private int InVersion;

    private boolean Status;
    private boolean IsUpdate;
    private String Remark;
    private String URL;
    private String Createtime;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String Version) {
        this.Version = Version;
    }

    public int getInVersion() {
        return InVersion;
    }

    public void setInVersion(int inVersion) {
        InVersion = inVersion;
    }

    /**
     * The boolean getters use the is-prefix, which gives the names isStatus and isIsUpdate.
     */
    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean Status) {
        this.Status = Status;
    }

    public boolean isIsUpdate() {
        return IsUpdate;
    }

    public void setIsUpdate(boolean IsUpdate) {
        this.IsUpdate = IsUpdate;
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

    public String getCreatetime() {
        return Createtime;
    }

    public void setCreatetime(String Createtime) {
        this.Createtime = Createtime;
    }
}
