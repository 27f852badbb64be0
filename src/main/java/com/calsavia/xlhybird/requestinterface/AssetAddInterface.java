/*
 * Retrofit declaration of a form-encoded POST to the relative path "ver" that sends access token,
 * title, VOD service, app name and file name and parses the reply into an UploadBean.
 */
package com.calsavia.xlhybird.requestinterface;

import com.calsavia.xlhybird.bean.UploadBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AssetAddInterface {
    @FormUrlEncoded
    @POST("ver")
    Call<UploadBean> ver(@Field("access_token") String accessToken, @Field("title") String title,
                           @Field("vod_service") String vodService, @Field("app_name") String appName,
                           @Field("file_name") String fileName);
}
