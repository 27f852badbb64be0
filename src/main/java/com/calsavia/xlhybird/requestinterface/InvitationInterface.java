/*
 * Retrofit form-encoded POST to "ver" sending the app name, the entered code and a sign, parsed
 * into an InvitationBean.
 */
package com.calsavia.xlhybird.requestinterface;

import com.calsavia.xlhybird.bean.InvitationBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface InvitationInterface {
    @FormUrlEncoded
    @POST("ver")
    Call<InvitationBean> ver(@Field("app_name") String appName, @Field("code") String code, @Field("sign") String sign);
}
