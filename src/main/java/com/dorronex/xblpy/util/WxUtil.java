/*
 * Builds and sends WeChat share requests, either a web link with a thumbnail or a whole image,
 * through one IWXAPI kept in a static field. Each share method first calls getWXApi. It then
 * builds a WXMediaMessage, wraps it in a SendMessageToWX.Req and picks chat or timeline from
 * shareType. webpageShare turns its thumbnail into JPEG bytes through bmpToByteArray, which first
 * blends transparency onto white with changeColor. The other two share methods hand their
 * thumbnail bitmap to the SDK's setThumbImage.
 */
package com.dorronex.xblpy.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xblpy.MyApplication;
import com.dorronex.xblpy.R;
import com.dorronex.xblpy.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WxUtil {

    /**
     * Shared by every share method; getWXApi creates it once and all later calls reuse it.
     */
    private static IWXAPI wxapi;

    // 获得微信实例
    static public IWXAPI getWXApi() {
        // Only the first call creates the API, bound to the Unity activity if it exists, else to
        // the application. Later calls return the cached instance even if the Unity activity
        // appears afterwards.
        if (wxapi == null) {
            if (UnityPlayerActivity.instance != null) {
                wxapi = WXAPIFactory.createWXAPI(
                        UnityPlayerActivity.instance, BaseConst.WEIXIN_APPID,
                        true);
            } else {
                wxapi = WXAPIFactory.createWXAPI(
                        MyApplication.INSTANCE, BaseConst.WEIXIN_APPID,
                        true);
            }
            // registerApp runs once, right after creation, so each share method can rely on a
            // registered instance.
            wxapi.registerApp(BaseConst.WEIXIN_APPID);
        }
        return wxapi;
    }

    // 微信网页分享
    public static void webpageShare(Context context, int shareType,
                                    String title, String content, String urlPic, String urlSite, boolean isSDCard) {
        getWXApi();
        if (wxapi == null)
            return;
        try {

            WXWebpageObject localWXWebpageObject = new WXWebpageObject();
            // A null or empty urlSite falls back to a fixed default link.
            localWXWebpageObject.webpageUrl = TextUtils.isEmpty(urlSite) ? "http://share.example/" : urlSite;

            Bitmap imgThumb = null;
            // With isSDCard true, urlPic is a file path. Otherwise it is an asset path, and an
            // empty urlPic uses the app icon resource instead.
            if (isSDCard) {
                imgThumb = BitmapFactory.decodeFile(urlPic);
            } else {
                if (TextUtils.isEmpty(urlPic)) {
                    imgThumb = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.app_icon);
                } else {
                    AssetManager assetManager = context.getAssets();
                    InputStream in = assetManager.open(urlPic);
                    imgThumb = BitmapFactory.decodeStream(in);
                    in.close();
                }
            }

            WXMediaMessage localWXMediaMessage = new WXMediaMessage();
            localWXMediaMessage.mediaObject = localWXWebpageObject;

            localWXMediaMessage.title = title;
            localWXMediaMessage.description = content;
            // If the thumbnail failed to decode, changeColor returns null and the compress call
            // inside bmpToByteArray throws. That exception is caught there, so thumbData becomes
            // null.
            localWXMediaMessage.thumbData = bmpToByteArray(imgThumb, true);

            SendMessageToWX.Req localReq = new SendMessageToWX.Req();
            localReq.message = localWXMediaMessage;
            // shareType 0 sends to a chat session; any other value posts to the timeline.
            localReq.scene = (shareType == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

            wxapi.sendReq(localReq);
        } catch (Exception e) {
            // A failure anywhere before sendReq is only printed, and no request goes out.
            e.printStackTrace();
        }
    }

    /**
     * Blends a pixel over opaque white and drops its alpha, so transparent areas become white in
     * the JPEG thumbnail.
     */
    private static int getMixtureWhite(int color) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.rgb(getSingleMixtureWhite(red, alpha),
                getSingleMixtureWhite(green, alpha),
                getSingleMixtureWhite(blue, alpha));
    }

    private static int getSingleMixtureWhite(int color, int alpha) {
        int fc = 255;
        // Per channel the result is 255 - alpha + color*alpha/255, using integer division. For red
        // 200 at alpha 128: part = 25600/255 = 100, so the result is 255 - 128 + 100 = 227. Alpha
        // 255 keeps the channel and alpha 0 gives pure white.
        int part = color * alpha / 255;
        int newcolor = fc - alpha + part;
        return newcolor > 255 ? 255 : newcolor;
    }

    public static Bitmap changeColor(Bitmap oldBitmap) {
        // A null bitmap gives null, which bmpToByteArray then turns into a null result through its
        // exception path.
        if (oldBitmap == null) {
            return null;
        }
        int width = oldBitmap.getWidth();
        int height = oldBitmap.getHeight();
        int[] allpixels = new int[width * height];
        int count = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // The outer loop is the row (y) and the inner loop the column (x), so the array is
                // filled row-major, matching createBitmap's layout with a stride of width.
                allpixels[count++] = getMixtureWhite(oldBitmap.getPixel(j, i));
            }
        }
        return Bitmap.createBitmap(allpixels, width, height, Bitmap.Config.ARGB_8888);
    }//changeColor

    /**
     * Returns JPEG bytes of at most 32 KB. It starts at quality 100 and lowers it by 2 each pass
     * until the output fits. For example, if 100 gives 40 KB and 98 gives 31 KB, it stops at 98.
     * Any exception, including a null input bitmap, makes it return null.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = null;
        Bitmap bitmap = changeColor(bmp);
        try {
            output = new ByteArrayOutputStream();
            int quality = 100;
            while (true) {
                // The reset makes each pass measure only its own encoding, not the previous
                // attempts appended together.
                output.reset(); // 清空output
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
                if (output.size() <= 32 * 1024) {
                    break;
                }
                quality -= 2;
            }
            // needRecycle recycles the white-blended copy made by changeColor, not the bitmap the
            // caller passed in.
            if (needRecycle)
                bitmap.recycle();
            return output.toByteArray();
        } catch (Exception e) {
        } finally {
            if (output != null) {
                try {
                    output.close();
                    output = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when an exception was thrown inside the try block.
        return null;
    }

    // 微信图片分享
    public static void wxImageShare(Context context, int shareType, String imgUrl) {

        getWXApi();
        if (wxapi == null)
            return;

        try {
            // The thumbnail's longer side is scaled to this many pixels and the aspect ratio is
            // kept.
            final int THUMB_SIZE = 300;
            // 获取尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the image size and allocates no pixels.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(imgUrl, options);
            options.inJustDecodeBounds = false;
            float width = options.outWidth;
            float height = options.outHeight;
            int targetW = THUMB_SIZE;
            int targetH = THUMB_SIZE;
            // 按长边缩放到THUMB_SIZE
            if (width < height) {
                // width and height are floats, so the division keeps fractions. A 600x1200 image
                // gives targetW = 300/1200*600 = 150 with targetH 300. A 1200x600 image takes the
                // else branch, giving targetH 150. A square image also takes the else branch and
                // stays 300x300.
                targetW = (int) (targetW / height * width);
            } else {
                targetH = (int) (targetH / width * height);
            }
            // The second decode reads the same file again, this time with its full pixels.
            InputStream istream = new FileInputStream(new File(imgUrl));
            // 构造bitmap
            Bitmap bmp = BitmapFactory.decodeStream(istream);
            istream.close();

            // 初始化 WXImageObject 和 WXMediaMessage 对象
            WXImageObject imgObj = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // 设置缩略图
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, targetW, targetH,
                    true);
            // Recycled only after the scaled thumbnail has been created from it, and only when
            // scaling made a new bitmap: at the same size it is the thumbnail itself.
            if (thumbBmp != bmp) {
                bmp.recycle();
            }
            // The full-size bitmap travels in imgObj, and only the scaled copy becomes the
            // thumbnail.
            msg.setThumbImage(thumbBmp);

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.scene = (shareType == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

            // 调用api接口发送数据到微信
            wxapi.sendReq(req);
        } catch (Exception e) {
            // Any failure is printed and the share is dropped.
            e.printStackTrace();
        }

    }

    // 微信网页分享（本地图片作缩略图）
    public static void wechatShare(Context activity, int shareType, String title, String text, String pic, String url) {

        getWXApi();
        if (wxapi == null)
            return;

        // 获取缩略图
        Bitmap locBmp = null;
        try {
            // A null or empty pic means no thumbnail; the link is still shared.
            if (!TextUtils.isEmpty(pic)) {
                InputStream in = new FileInputStream(new File(pic));
                locBmp = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 设置链接
        WXWebpageObject localWXWebpageObject = new WXWebpageObject();
        // A null or empty url leaves webpageUrl unset, with no default applied.
        if (!TextUtils.isEmpty(url)) {
            localWXWebpageObject.webpageUrl = url;
        }

        WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
        localWXMediaMessage.title = title;
        localWXMediaMessage.description = text;
        // 设置图片
        if (locBmp != null) {
            // Fixed at 72x72 pixels, so the image is stretched to a square whatever its shape.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(locBmp, 72, 72, true);
            if (thumbBmp == null) {
                // Falls back to the app icon only if scaling returned null.
                thumbBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon);
            }
            localWXMediaMessage.setThumbImage(thumbBmp);
        }

        SendMessageToWX.Req localReq = new SendMessageToWX.Req();
        // 通过标识 ，回调的时候可以知道是哪一次请求
        localReq.transaction = String.valueOf(System.currentTimeMillis());
        localReq.message = localWXMediaMessage;
        // shareType 0 means chat session; any other value means timeline.
        localReq.scene = (shareType == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        wxapi.sendReq(localReq);
    }

}//class WxUtil
