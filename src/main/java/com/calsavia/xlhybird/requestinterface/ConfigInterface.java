/*
 * Retrofit form-encoded POST to "ver" that sends app name, sign and time and parses the reply into
 * a ConfigBean.
 */
package com.calsavia.xlhybird.requestinterface;

import com.calsavia.xlhybird.bean.ConfigBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ConfigInterface {
    @FormUrlEncoded
    @POST("ver")
    Call<ConfigBean> ver(@Field("app_name") String appName, @Field("sign") String sign, @Field("time") String time);
}
