/*
 * Holds a config response: an integer code, a message and a nested DataBean of settings. Every
 * field has a plain getter and setter with no checks, so null or any other value passes through
 * unchanged, and a missing DataBean leaves getData returning null.
 */
package com.calsavia.xlhybird.bean;

public class ConfigBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Carries the setting strings: several URLs plus id and key strings. Accessor names keep each
     * field's exact spelling and casing, such as getBASE_WEB_URL and getMch_id, so renaming a
     * field also means renaming its accessors.
     */
    public static class DataBean {

        /**
         * Each URL is stored as given; nothing here joins or checks them.
         */
        private String BASE_WEB_URL;
        private String SGF_URL2;
        private String INV_URL;
        private String PIC_URL;
        private String ASSET_ADD_URL;
        private String ASSET_READD_URL;
        /**
         * appID and appid are two separate fields with their own accessors. Setting one never
         * changes the other, so callers must read the same one they filled.
         */
        private String appID;
        private String appid;
        private String xiaomiId;
        private String xiaomikey;
        private String mch_id;

        public String getBASE_WEB_URL() {
            return BASE_WEB_URL;
        }

        public void setBASE_WEB_URL(String BASE_WEB_URL) {
            this.BASE_WEB_URL = BASE_WEB_URL;
        }

        public String getSGF_URL2() {
            return SGF_URL2;
        }

        public void setSGF_URL2(String SGF_URL2) {
            this.SGF_URL2 = SGF_URL2;
        }

        public String getINV_URL() {
            return INV_URL;
        }

        public void setINV_URL(String INV_URL) {
            this.INV_URL = INV_URL;
        }

        public String getPIC_URL() {
            return PIC_URL;
        }

        public void setPIC_URL(String PIC_URL) {
            this.PIC_URL = PIC_URL;
        }

        public String getASSET_ADD_URL() {
            return ASSET_ADD_URL;
        }

        public void setASSET_ADD_URL(String ASSET_ADD_URL) {
            this.ASSET_ADD_URL = ASSET_ADD_URL;
        }

        public String getASSET_READD_URL() {
            return ASSET_READD_URL;
        }

        public void setASSET_READD_URL(String ASSET_READD_URL) {
            this.ASSET_READD_URL = ASSET_READD_URL;
        }

        public String getAppID() {
            return appID;
        }

        public void setAppID(String appID) {
            this.appID = appID;
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getXiaomiId() {
            return xiaomiId;
        }

        public void setXiaomiId(String xiaomiId) {
            this.xiaomiId = xiaomiId;
        }

        public String getXiaomikey() {
            return xiaomikey;
        }

        public void setXiaomikey(String xiaomikey) {
            this.xiaomikey = xiaomikey;
        }

        public String getMch_id() {
            return mch_id;
        }

        public void setMch_id(String mch_id) {
            this.mch_id = mch_id;
        }
    }
}
