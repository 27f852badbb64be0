/* Stand-in for Alibaba's VOD upload SDK, which no registry serves: see README, "Stand-ins". */
package com.alibaba.sdk.android.vod.upload.model;

/**
 * The title, description and category the video is stored under.
 */
public class VodInfo {
    String title;
    String desc;
    Integer cateId;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setCateId(Integer cateId) {
        this.cateId = cateId;
    }
}
