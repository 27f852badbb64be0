package com.calsavia.xlhybird.bean;

/**
 * Asset add response: status "200" with the video id, upload auth and upload address, else a
 * message. Fields keep the spellings of the server's JSON.
 */
public class UploadBean {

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
        private String VideoId;
        private String UploadAuth;
        private String UploadAddress;

        public String getVideoId() {
            return VideoId;
        }

        public String getUploadAuth() {
            return UploadAuth;
        }

        public String getUploadAddress() {
            return UploadAddress;
        }
    }
}
