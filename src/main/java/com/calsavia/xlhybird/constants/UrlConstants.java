/*
 * Holds fixed addresses of the web portal's pages and API endpoints as static string constants.
 * Several end in a slash, so appending a segment gives a path beneath them.
 */
package com.calsavia.xlhybird.constants;

public class UrlConstants {

    public static final String BASE_WEB_URL = "https://portal.example/html/index.html?from=mobileApp";

    public static final String CONFIG_URL = "https://portal.example/api/outer/go/";
    //邀请码扫描
    public static final String INV_URL = "https://portal.example/api/outer/go/codes/";
    //图片
    public static final String PIC_URL = "http://portal.example/api/outer/go/users/avatar/";
    //sgf文件demo
    public static final String SGF_URL2 = "https://portal.example/html/demo2.html";

    public static final String SGF_URL = "https://portal.example/html/demo1.html";

}
