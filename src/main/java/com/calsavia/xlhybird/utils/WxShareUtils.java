package com.calsavia.xlhybird.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shares to WeChat: the plain methods to a friend, the *Time ones to moments. Pictures are fetched
 * from their URLs, so call the picture ones off the main thread.
 */
public class WxShareUtils {
    private static final int THUMB_SIZE = 150;

    public static boolean shareWeb(Context context, String appId, String webUrl, String title, String content, String bitmapUrl) {
        return send(context, appId, webMessage(webUrl, title, content, bitmapUrl), "webpage", SendMessageToWX.Req.WXSceneSession);
    }

    public static boolean shareWebTime(Context context, String appId, String webUrl, String title, String content, String bitmapUrl) {
        return send(context, appId, webMessage(webUrl, title, content, bitmapUrl), "webpage", SendMessageToWX.Req.WXSceneTimeline);
    }

    public static boolean shareText(Context context, String appId, String text, String des) {
        return send(context, appId, textMessage(text, des), "text", SendMessageToWX.Req.WXSceneSession);
    }

    public static boolean shareTextTime(Context context, String appId, String text, String des) {
        return send(context, appId, textMessage(text, des), "text", SendMessageToWX.Req.WXSceneTimeline);
    }

    public static boolean sharePic(Context context, String appId, String imgUrl) {
        Bitmap bitmap = ImageUtils.getBitmap(imgUrl);
        if (bitmap == null) {
            return false;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        msg.thumbData = thumb(bitmap);
        return send(context, appId, msg, "img", SendMessageToWX.Req.WXSceneSession);
    }

    public static boolean shareVideo(Context context, String appId, String videoUrl, String title, String description, String bitmapUrl) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;
        return send(context, appId, mediaMessage(video, title, description, bitmapUrl), "video", SendMessageToWX.Req.WXSceneSession);
    }

    private static WXMediaMessage webMessage(String webUrl, String title, String content, String bitmapUrl) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;
        return mediaMessage(webpage, title, content, bitmapUrl);
    }

    /**
     * A message with a title, a description and the thumbnail of the picture at bitmapUrl.
     */
    private static WXMediaMessage mediaMessage(WXMediaMessage.IMediaObject object, String title, String description, String bitmapUrl) {
        WXMediaMessage msg = new WXMediaMessage(object);
        msg.title = title;
        msg.description = description;
        msg.thumbData = thumb(ImageUtils.getBitmap(bitmapUrl));
        return msg;
    }

    private static WXMediaMessage textMessage(String text, String des) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage msg = new WXMediaMessage(textObject);
        msg.description = des;
        return msg;
    }

    private static boolean send(Context context, String appId, WXMediaMessage msg, String type, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, false);
        api.registerApp(appId);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        return api.sendReq(req);
    }

    /**
     * A small JPEG of the picture for the message's thumbnail, or null without a picture.
     */
    private static byte[] thumb(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap small = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
