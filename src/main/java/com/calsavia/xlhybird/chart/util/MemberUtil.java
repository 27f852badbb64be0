package com.calsavia.xlhybird.chart.util;

import java.util.Random;

/**
 * This device's member identity in the chat room: an id drawn once per process, a name made from
 * it and an avatar index picked by it.
 */
public class MemberUtil {
    private static final int AVATAR_COUNT = 8;
    private static final int USER_ID = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;

    public static int getUserId() {
        return USER_ID;
    }

    public static String getName() {
        return "User-" + USER_ID;
    }

    public static int getAvatarIndex() {
        return USER_ID % AVATAR_COUNT;
    }
}
