/*
 * Runs the profile screen. Intent extras supply the theme color, login type, account name, token,
 * device id, app key and backend base url. Tapping the nickname row opens a dialog and posts the
 * new name; tapping the avatar row picks an image, shows it, and posts it Base64-encoded. Both
 * posts use the same account JSON, run on a background thread through post, and answer on the main
 * thread. There, success updates the row or notifies RectificationConfig's static listener, while
 * failures show a toast or go to that listener, which also hears when the screen is destroyed.
 */
package com.hd.rectificationlib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.hd.rectificationlib.R;
import com.hd.rectificationlib.config.RectificationConfig;
import com.hd.rectificationlib.view.RectificationCommItemView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The profile screen: the account's rows; the user changes the nickname (the backend's changenick)
 * and the avatar (a picked picture, sent to changeheadportrait). Results go to
 * RectificationConfig.rectificationListener; leaving the screen calls its finishListener.
 */
public class RectificationActivity extends Activity {
    /**
     * Intent extra keys this screen reads. An absent string extra leaves its field out of the
     * request body, since JSONObject.put with null removes the key.
     */
    public static final String THEME_COLOR = "theme_color", LOGIN_TYPE = "login_type", URL_BASE = "url_base",
            IMEI = "imei", APP_KEY = "app_key", USER_TOKEN = "user_token", USER_NAME = "user_name";
    /**
     * Request code checked in onActivityResult to pick out the avatar result.
     */
    static final int PICK_AVATAR = 1201;

    /**
     * Carries worker-thread replies back to the UI thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private RectificationCommItemView nicknameItem;
    private ImageView avatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rectification_activity);
        // Without a theme extra the title bar uses the built-in default color.
        findViewById(R.id.rectification_title_bar).setBackgroundColor(getIntent().getIntExtra(THEME_COLOR, 0xFF141414));
        findViewById(R.id.rectification_back).setOnClickListener(v -> finish());
        avatarView = findViewById(R.id.rectification_avatar);
        nicknameItem = findViewById(R.id.rectification_nickname_item);
        RectificationCommItemView accountItem = findViewById(R.id.rectification_account_item);
        String type = getIntent().getStringExtra(LOGIN_TYPE);
        // The login type is compared by enum name. QQ and WE_CHAT show a fixed label, and anything
        // else, including no type, shows the user-name extra.
        if (RectificationConfig.LoginType.QQ.name().equals(type)) {
            accountItem.setItem_right(getString(R.string.rectification_login_qq));
        } else if (RectificationConfig.LoginType.WE_CHAT.name().equals(type)) {
            accountItem.setItem_right(getString(R.string.rectification_login_wechat));
        } else {
            accountItem.setItem_right(getIntent().getStringExtra(USER_NAME));
        }
        findViewById(R.id.rectification_avatar_item).setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_AVATAR);
        });
        nicknameItem.setOnClickListener(v -> askNickname());
    }

    private void askNickname() {
        EditText input = new EditText(this);
        input.setHint(R.string.rectification_nickname_hint);
        input.setText(nicknameItem.itemRight());
        new AlertDialog.Builder(this)
                .setTitle(R.string.rectification_nickname)
                .setView(input)
                .setNegativeButton(R.string.rectification_cancel, null)
                .setPositiveButton(R.string.rectification_ok, (d, w) -> {
                    String nick = input.getText().toString().trim();
                    // Input that is empty after trimming is ignored, so a blank name is never
                    // sent.
                    if (!TextUtils.isEmpty(nick)) changeNickname(nick);
                })
                .show();
    }

    void changeNickname(String nick) {
        try {
            JSONObject body = account().put("nickname", nick);
            post("/api/v4/changenick", body, res -> {
                // A null reply (network or parse failure in post) is treated as code -1 with the
                // generic failure text.
                String code = res == null ? "-1" : res.optString("code");
                String msg = res == null ? getString(R.string.rectification_fail) : res.optString("message");
                // Only code 10000 counts as success; the row is updated before the listener hears
                // of it.
                if ("10000".equals(code)) {
                    nicknameItem.setItem_right(nick);
                    RectificationConfig.RectificationListener listener = RectificationConfig.rectificationListener;
                    if (listener != null) listener.nickNameCodeSuccess(nick, code, msg);
                } else {
                    // Shows the server's message when it has one, else the generic failure text.
                    Toast.makeText(this, TextUtils.isEmpty(msg) ? getString(R.string.rectification_fail) : msg, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a result with no uri.
        if (requestCode != PICK_AVATAR || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        // The listener is read once and captured, so the reply reaches this same listener even if
        // the static field changes meanwhile.
        RectificationConfig.RectificationListener listener = RectificationConfig.rectificationListener;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            byte[] bytes = out.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // A file that does not decode as an image leaves the old avatar showing but is still
            // uploaded.
            if (bitmap != null) avatarView.setImageBitmap(bitmap);
            // The listener hears code 0 with an uploading message before the request goes out.
            if (listener != null) listener.avatarCodeShowMessage("0", getString(R.string.rectification_uploading));
            // Sends the raw file bytes, not the decoded bitmap, Base64-encoded without line
            // breaks.
            JSONObject body = account().put("headportrait", Base64.encodeToString(bytes, Base64.NO_WRAP));
            post("/api/v4/changeheadportrait", body, res -> {
                String code = res == null ? "-1" : res.optString("code");
                String msg = res == null ? "" : res.optString("message");
                if (listener == null) return;
                // On success the listener gets the reply's head_portrait field.
                if ("10000".equals(code)) listener.avatarCodeSuccess(res.optString("head_portrait"), code, msg);
                else listener.avatarCodeError(code, msg);
            });
        } catch (Exception e) {
            // Reading the file or building the body failed. This is reported as code -1 with the
            // exception message, which becomes the text "null" when the exception has none.
            if (listener != null) listener.avatarCodeError("-1", String.valueOf(e.getMessage()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RectificationConfig.RectificationListener listener = RectificationConfig.rectificationListener;
        // Fires after teardown however the screen was left.
        if (listener != null) listener.finishListener();
    }

    /**
     * Shared request fields. The timestamp is in whole seconds, so 12345 ms becomes "12".
     */
    private JSONObject account() throws Exception {
        Intent i = getIntent();
        return new JSONObject()
                .put("account", i.getStringExtra(USER_NAME))
                .put("usertoken", i.getStringExtra(USER_TOKEN))
                .put("deviceid", i.getStringExtra(IMEI))
                .put("appkey", i.getStringExtra(APP_KEY))
                .put("devicetype", "android")
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
    }

    /**
     * Receives the parsed reply, or null, on the main thread.
     */
    interface Reply {
        void on(JSONObject response);
    }

    /** Posts the JSON body to the base URL on a worker thread; the reply (null on failure) comes on the main thread. */
    private void post(String path, JSONObject body, Reply reply) {
        String base = getIntent().getStringExtra(URL_BASE);
        // Trailing slashes are stripped before the path is appended, so a base of "x//" gives "x"
        // plus the path. A null base gives the path alone.
        String url = (base == null ? "" : base.replaceAll("/+$", "")) + path;
        new Thread(() -> {
            // Stays null when the request, the body read or the JSON parse throws.
            JSONObject result = null;
            try {
                Request request = new Request.Builder().url(url)
                        .post(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), body.toString())).build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    result = new JSONObject(response.body().string());
                }
            } catch (Exception ignored) {
            }
            // Copied to an effectively final local so the lambda can capture it.
            JSONObject r = result;
            main.post(() -> reply.on(r));
        }).start();
    }
}
