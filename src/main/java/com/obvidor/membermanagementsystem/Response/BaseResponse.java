package com.obvidor.membermanagementsystem.Response;

/**
 * Envelope of every API reply. Flag is 10000 on success, 10002 on an error whose Msg is shown and
 * -1000 when the session has expired.
 */
public class BaseResponse {

    private int Flag;
    private String Msg;
    /**
     * The JSON text of the payload object or array, or plain text (HTML, a pay order string); it is
     * parsed again by the caller.
     */
    private String DataContent;

    public int getFlag() {
        return Flag;
    }

    public void setFlag(int Flag) {
        this.Flag = Flag;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public String getDataContent() {
        return DataContent;
    }

    public void setDataContent(String DataContent) {
        this.DataContent = DataContent;
    }
}
