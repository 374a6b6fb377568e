/*
 * Starts sharing into other apps. It sends a WeChat web-page card through the WeChat SDK, and text
 * or a video file through ACTION_SEND intents aimed at a package or at one of its activities. It
 * also copies text to the clipboard and opens a QQ group link. Every intent path goes through
 * start, which checks that the target package is installed. If it is not, or if launching fails,
 * start shows a toast instead and returns false.
 */
package com.dordavia.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.dordavia.R;
import com.solnero.baselibrary.manager.LoginManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;

/** Sends links and made videos to WeChat, QQ, Douyin, Kuaishou or the clipboard. */
public class ShareUtil {
    /**
     * Package names used both to address the intents and to check installation.
     */
    static final String PKG_WECHAT = "com.tencent.mm", PKG_QQ = "com.tencent.mobileqq",
            PKG_DOUYIN = "com.ss.android.ugc.aweme", PKG_KUAISHOU = "com.smile.gifmaker";
    private static final String QQ_GROUP_KEY = "YOUR_QQ_GROUP_KEY";

    /** A web page card to a WeChat chat (scene 0) or moments (scene 1). */
    public static void shareWechat(Context context, String title, String desc, String url, int scene, Bitmap thumb) {
        // Initialises the shared WeChat API on first use, before checking it.
        if (LoginManager.INSTANCE.getMWxApi() == null) LoginManager.INSTANCE.initWxApi();
        IWXAPI api = LoginManager.INSTANCE.getMWxApi();
        if (api == null || !api.isWXAppInstalled()) {
            Toast.makeText(context, R.string.share_wechat_absent, Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = title;
        msg.description = desc;
        // The thumbnail is scaled to 120 by 120 whatever its source size.
        if (thumb != null) msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based transaction string gives each request its own id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Any scene other than 1 goes to a chat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public static void systemShareQQText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // Targets one QQ activity rather than letting the system choose a receiver.
        intent.setComponent(new ComponentName(PKG_QQ, "com.tencent.mobileqq.activity.JumpActivity"));
        start(context, intent, PKG_QQ);
    }

    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("link", text));
        Toast.makeText(context, R.string.share_copied, Toast.LENGTH_SHORT).show();
    }

    public static void systemShareWechat(Context context, File file) {
        shareFile(context, file, PKG_WECHAT, "com.tencent.mm.ui.tools.ShareImgUI");
    }

    public static void systemShareQQ(Context context, File file) {
        shareFile(context, file, PKG_QQ, "com.tencent.mobileqq.activity.JumpActivity");
    }

    public static void systemShareDouyin(Context context, File file) {
        shareFile(context, file, PKG_DOUYIN, null);
    }

    public static void systemShareKuaishou(Context context, File file) {
        shareFile(context, file, PKG_KUAISHOU, null);
    }

    /** Opens the app's QQ group page in QQ. */
    public static boolean AddQQGroup(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + QQ_GROUP_KEY));
        // Returns whether the activity was started.
        return start(context, intent, PKG_QQ);
    }

    private static void shareFile(Context context, File file, String pkg, String activity) {
        Uri uri;
        try {
            // Prefers a content uri from the FileProvider. A file outside its configured paths
            // throws IllegalArgumentException, and a plain file uri is used instead.
            uri = FileProvider.getUriForFile(context, "com.solnero.baselibrary.fileProvider", file);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With a known activity the intent is fixed to that component; otherwise it is limited to
        // the package, and the system resolves a matching activity inside it.
        if (activity != null) intent.setComponent(new ComponentName(pkg, activity)); else intent.setPackage(pkg);
        start(context, intent, pkg);
    }

    private static boolean start(Context context, Intent intent, String pkg) {
        if (!isInstalled(context, pkg)) {
            Toast.makeText(context, context.getString(R.string.share_app_absent), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Launching from a non-Activity context needs the new-task flag, or the platform refuses
        // the launch.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.share_app_absent), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed or not visible
     * to this app.
     */
    static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
