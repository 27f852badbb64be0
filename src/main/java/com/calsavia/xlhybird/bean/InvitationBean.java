package com.calsavia.xlhybird.bean;

/**
 * Invitation check response: code 200 when the code is accepted, else a message.
 */
public class InvitationBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
