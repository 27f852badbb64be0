/*
 * Retrofit form-encoded POST to "ver" carrying the VOD service, access token, app name and an
 * existing video id, with the reply parsed into a ReUploadBean.
 */
package com.calsavia.xlhybird.requestinterface;

import com.calsavia.xlhybird.bean.ReUploadBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AssetReAddInterface {
    @FormUrlEncoded
    @POST("ver")
    Call<ReUploadBean> ver(@Field("vod_service") String vodService, @Field("access_token") String accessToken,
                           @Field("app_name") String appName, @Field("video_id") String videoId);
}
