package com.calsavia.xlhybird.bean;

/**
 * Asset re-add response: status "200" with a new upload auth for a known video id, else a message.
 */
public class ReUploadBean {

    private String status;
    private String msg;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String UploadAuth;

        public String getUploadAuth() {
            return UploadAuth;
        }
    }
}
