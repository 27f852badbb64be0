/*
 * Reads the current user's id, name and avatar index from MemberUtil once, when the class is first
 * used; isMyself matches a uid string against that id.
 */
package com.calsavia.xlhybird.chart.model;

import android.text.TextUtils;

import com.calsavia.xlhybird.chart.util.MemberUtil;

/**
 * @Description: 常数
 */

public class Constant {
    public static final int sUserId = MemberUtil.getUserId();
    public static final String sName = MemberUtil.getName();
    public static final int sAvatarIndex = MemberUtil.getAvatarIndex();

    public static boolean isMyself(String uid) {
        return TextUtils.equals(uid, String.valueOf(sUserId));
    }
}
