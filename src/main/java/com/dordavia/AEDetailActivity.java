/*
 * Shows a horizontal pager of template cards; the card that settles gets its preview video, and
 * tapping a card starts making a video from that template. Making is a chain of callbacks that
 * share current and media: make asks the picker for files, onActivityResult collects their Uris,
 * and onPicked copies them to local files on a worker thread. startMake then chooses a server
 * render, an archive download or a local export. A local export registers the unpacked template as
 * an MV and returns the output path, while a server render's result is passed on unchanged.
 */
package com.dordavia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.Watermark;
import com.alvaza.models.mv.MVTemplate;
import com.alvaza.models.mv.MVTemplateManager;
import com.dordavia.adapter.AEPreviewAdapter;
import com.dordavia.ae.AETemplateUtils;
import com.dordavia.ae.model.AETemplateInfo;
import com.dordavia.api.SdkEntry;
import com.dordavia.callback.IExportCallBack;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.manager.ExportConfiguration;
import com.dordavia.solnero.ServiceExportVideoActivity;
import com.dordavia.solnero.util.LoadImageUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.solnero.baselibrary.util.ProjectUtil;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.jzvd.Jzvd;

/**
 * Template detail cards, one page each. A card's make action asks the system picker for the media
 * the template needs, then renders on the server (templates with a server_guid) or exports locally
 * through the app's export callback, after fetching and unpacking its archive once. The made video's
 * path goes back as {@link SdkEntry#EDIT_RESULT}.
 */
public class AEDetailActivity extends BaseActivity {
    /** Effects of the server template being made; read by ServiceExportVideoActivity. */
    public static JSONArray server_effects;
    /**
     * Static, so a call to setSameStyle before launching applies to the next instance; it is read
     * once, in onCreate.
     */
    private static boolean sameStyle;
    /**
     * Intent extra keys for the template list and the starting page.
     */
    private static final String PARAM_LIST = "ae_list", PARAM_POSITION = "ae_position";
    /**
     * REQUEST_PICK is the media picker; REQUEST_SERVICE is the server render screen, whose result
     * is passed on.
     */
    static final int REQUEST_PICK = 701, REQUEST_SERVICE = 702;
    private AEPreviewAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The template being made; set by make and read by every later step of the flow.
     */
    private AETemplateInfo current;
    /**
     * Media picked for current; cleared when a new make starts and filled only after every local
     * copy succeeds.
     */
    private final ArrayList<MediaObject> media = new ArrayList<>();
    /**
     * The page whose preview is set up; -1 after a pause, so the same page is set up again.
     */
    private int previewPage = -1;
    private ProgressDialog exportDialog;

    /**
     * The context must be an Activity, because the detail screen is started for a result.
     */
    public static void gotoAEDetail(Context context, ArrayList<AETemplateInfo> list, int position, int requestCode) {
        Intent intent = new Intent(context, AEDetailActivity.class);
        intent.putParcelableArrayListExtra(PARAM_LIST, list);
        intent.putExtra(PARAM_POSITION, position);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /** Same-style mode: cards show only the cover and a "same style" button. */
    public static void setSameStyle(boolean same) {
        sameStyle = same;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialized here if the host app has not done it, before the layout with its
        // image views is inflated.
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(getApplicationContext());
        setContentView(R.layout.activity_ae_detail);
        ArrayList<AETemplateInfo> list = getIntent().getParcelableArrayListExtra(PARAM_LIST);
        final int position = getIntent().getIntExtra(PARAM_POSITION, 0);
        // A missing list gives an empty pager rather than a null adapter list.
        adapter = new AEPreviewAdapter(list != null ? list : new ArrayList<AETemplateInfo>(), this);
        adapter.setSameStyle(sameStyle);
        adapter.setOnItemClickListener((OnItemClickListener<AETemplateInfo>) (p, info) -> make(info));
        recyclerView = findViewById(R.id.rvAEDetail);
        final LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(lm);
        // Snaps so that one card fills the pager after each swipe.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(position);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int state) {
                // When scrolling stops, the fully visible card gets its preview; -1, meaning no
                // such card, is ignored by preview.
                if (state == RecyclerView.SCROLL_STATE_IDLE) preview(lm.findFirstCompletelyVisibleItemPosition());
            }
        });
        // Posted so that the first preview runs after layout, once the view holder for position
        // exists.
        recyclerView.post(() -> preview(position));
        findViewById(R.id.aeDetailBack).setOnClickListener(v -> finish());
    }

    /** Sets the page's preview player up with the template's video; the user starts it. */
    private void preview(int page) {
        // Negative pages and the page already set up are skipped.
        if (page < 0 || page == previewPage) return;
        // Releases any earlier player before the new page is set up, so only one preview is loaded
        // at a time.
        Jzvd.releaseAllVideos();
        // Recorded before the checks below, so a page without a holder or a video is not tried
        // again until another page is chosen or the activity pauses.
        previewPage = page;
        AETemplateInfo info = adapter.getItem(page);
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(page);
        if (info == null || !(vh instanceof AEPreviewAdapter.ViewHolder) || TextUtils.isEmpty(info.getVideoUrl())) return;
        AEPreviewAdapter.ViewHolder holder = (AEPreviewAdapter.ViewHolder) vh;
        holder.mExoPlayerView.setVisibility(View.VISIBLE);
        // Only sets the player up with the video and the name; it does not start playback.
        holder.mExoPlayerView.setUp(info.getVideoUrl(), info.getName());
        LoadImageUtil.loadImage(holder.mExoPlayerView.posterImageView, info.getIconPath(), R.drawable.color272729_18round_background, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.releaseAllVideos();
        previewPage = -1;
    }

    private void make(AETemplateInfo info) {
        current = info;
        media.clear();
        // Total number of pictures and videos the template needs.
        int need = info.getPicNum() + info.getVideoNum();
        // Templates that need no media skip the picker.
        if (need <= 0) {
            startMake();
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        // Templates that need both kinds accept images and videos through EXTRA_MIME_TYPES with a
        // wildcard type; otherwise the type is only video or only image.
        if (info.getPicNum() > 0 && info.getVideoNum() > 0) {
            pick.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            pick.setType(info.getVideoNum() > 0 ? "video/*" : "image/*");
        }
        // Multiple selection is offered only when more than one item is needed.
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, need > 1);
        Toast.makeText(this, getString(R.string.ae_pick_media, need), Toast.LENGTH_SHORT).show();
        startActivityForResult(pick, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == REQUEST_SERVICE) {
            // The server render's result is handed on to this activity's caller unchanged.
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == REQUEST_PICK && current != null) {
            final List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            // Multi-select results arrive as ClipData; a single pick arrives through getData,
            // which is used only when the clip gave nothing.
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            if (uris.isEmpty() && data.getData() != null) uris.add(data.getData());
            onPicked(uris);
        }
    }

    /** Fits the picked media to the template (repeating pictures where allowed) and starts making. */
    private void onPicked(final List<Uri> uris) {
        final int need = current.getPicNum() + current.getVideoNum();
        // Repeating picks is allowed only for picture-only templates with no text.
        boolean repeat = current.getVideoNum() == 0 && current.getTextNum() == 0;
        // Too few items cancel the make unless repeating is allowed; needing 5 with 2 picks in a
        // picture-only template uses picks 0, 1, 0, 1, 0.
        if (uris.isEmpty() || (uris.size() < need && !repeat)) {
            Toast.makeText(this, getString(R.string.ae_pick_media, need), Toast.LENGTH_SHORT).show();
            return;
        }
        // Copying runs off the UI thread; any failure empties the whole list so that no partial
        // set is used.
        new Thread(() -> {
            final ArrayList<MediaObject> picked = new ArrayList<>();
            try {
                // i modulo the pick count cycles through the picks when fewer than needed were
                // chosen; the index also keeps the copied file names apart.
                for (int i = 0; i < need; i++) picked.add(new MediaObject(this, localCopy(uris.get(i % uris.size()), i)));
            } catch (Exception e) {
                picked.clear();
            }
            runOnUiThread(() -> {
                // Results that arrive after the activity has started finishing are dropped.
                if (isFinishing()) return;
                if (picked.isEmpty()) {
                    Toast.makeText(this, R.string.ae_media_invalid, Toast.LENGTH_SHORT).show();
                } else {
                    media.addAll(picked);
                    startMake();
                }
            });
        }).start();
    }

    private String localCopy(Uri uri, int index) throws Exception {
        // File Uris are used in place; any other Uri is copied into the cache.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        File dir = new File(getCacheDir(), "ae_media");
        dir.mkdirs();
        // The name combines the time and the index so copies from one pick do not collide; an
        // unknown MIME type falls back to jpg.
        File out = new File(dir, System.currentTimeMillis() + "_" + index + "." + (ext != null ? ext : "jpg"));
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns no more bytes.
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
        }
        return out.getAbsolutePath();
    }

    private void startMake() {
        String guid = current.getServer_guid();
        // A non-empty guid other than "0" means a server render. Its effects are published in the
        // static field for the render screen, and the last flag says whether pictures may repeat.
        if (!TextUtils.isEmpty(guid) && !"0".equals(guid)) {
            server_effects = current.getServer_effects();
            ServiceExportVideoActivity.gotoServiceAEPreview(this, current, media,
                    current.getVideoNum() == 0 && current.getTextNum() == 0, REQUEST_SERVICE);
        } else if (TextUtils.isEmpty(current.getDataPath())) {
            // Without a data path the archive is fetched first, and startMake runs again once it
            // is unpacked.
            downAE(current);
        } else {
            IExportCallBack callBack = SdkEntry.getExportCallBack();
            // An app-supplied export callback takes over; without one the export runs here with
            // the watermark.
            if (callBack != null) callBack.onExport(this); else exportRdVideo(true);
        }
    }

    /** Fetches a local template's archive once into the app's storage, unpacks it and goes on making. */
    private void downAE(final AETemplateInfo info) {
        // The archive is named by the MD5 of its URL plus its update time, so an unchanged
        // template reuses the file and an updated one is fetched again.
        File zip = new File(new File(getExternalFilesDir(null), "ae"), ProjectUtil.INSTANCE.getMD5(info.getUrl() + info.getUpdatetime()) + ".zip");
        if (zip.exists()) {
            onAEDownloaded(info, zip.getPath());
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(getString(R.string.ae_loading));
        dialog.setCancelable(false);
        dialog.show();
        // The download id is the URL's hash code.
        DownLoadUtils loadUtils = new DownLoadUtils(this, info.getUrl().hashCode(), info.getUrl(), zip.getPath());
        loadUtils.setConfig(0L, 50, 100);
        loadUtils.DownFile(new IDownFileListener() {
            @Override
            public void onProgress(long id, int progress) {
                dialog.setProgress(progress);
            }

            @Override
            public void Finished(long id, String filePath) {
                dialog.dismiss();
                // Continues with the path the downloader reports, not the planned zip path.
                onAEDownloaded(info, filePath);
            }

            @Override
            public void Canceled(long id) {
                dialog.dismiss();
                Toast.makeText(AEDetailActivity.this, R.string.load_http_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onAEDownloaded(AETemplateInfo info, String zip) {
        try {
            // Unpacking sets the data path, so the next startMake goes to the local export.
            info.setDataPath(AETemplateUtils.parseAE(zip).getDataPath());
        } catch (Exception e) {
            // A bad archive is deleted so that the next attempt fetches it again.
            new File(zip).delete();
            Toast.makeText(this, R.string.load_http_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Making goes on only while the activity is not finishing.
        if (!isFinishing()) startMake();
    }

    /** Id of the template being exported. */
    public String getAeId() {
        // Empty when no template is being made.
        return current != null ? current.getAeId() : "";
    }

    /** {@link SdkEntry#EXPORT_TYPE_VIP} for a VIP template, else 0. */
    public int getExportType() {
        // VIP templates report the VIP export type; all others and no template report 0.
        return current != null && current.isVip() ? SdkEntry.EXPORT_TYPE_VIP : 0;
    }

    /**
     * Exports the picked media as the scenes of the unpacked template (registered as the video's MV,
     * its files other than config.json as layers) through the engine, with or without the watermark.
     */
    public void exportRdVideo(boolean watermark) {
        ExportConfiguration ec = SdkEntry.getSdkService().getExportConfig();
        final VirtualVideo video = new VirtualVideo();
        // All picked media go into one scene, in pick order.
        Scene scene = VirtualVideo.createScene();
        for (MediaObject m : media) scene.addMedia(m);
        video.addScene(scene);
        if (current != null && !TextUtils.isEmpty(current.getDataPath())) {
            List<BlendEffectObject> layers = new ArrayList<>();
            // Every file in the unpacked folder except the config becomes a blend layer across the
            // whole video, from 0 to the duration read after the scene was added.
            for (File f : new File(current.getDataPath()).listFiles()) {
                if (!AETemplateUtils.CONFIG.equals(f.getName())) layers.add(new BlendEffectObject(f.getPath(), 0, video.getDuration()));
            }
            MVTemplate mv = new MVTemplate();
            MVTemplateManager.getInstance().applyEffects(mv, layers);
            // The MV is registered under the data path's hash code, and the video refers to it by
            // that id.
            AlvaZa.registerMV(current.getDataPath().hashCode(), mv);
            video.setMV(current.getDataPath().hashCode());
        }
        // The watermark is added only when requested and when the export config names a watermark
        // file.
        if (watermark && !TextUtils.isEmpty(ec.getWatermarkPath())) {
            Watermark mark = new Watermark(ec.getWatermarkPath());
            mark.setGravity(ec.getWatermarkGravity());
            mark.setXAdj(ec.getXAdj());
            mark.setYAdj(ec.getYAdj());
            video.setWatermark(mark);
        }
        // The export is cut only when the configured duration is positive.
        if (ec.getVideoDuration() > 0) video.setExportDuration(ec.getVideoDuration());
        File dir = ec.getSavePath() != null ? new File(ec.getSavePath()) : getExternalFilesDir(null);
        // Saved under the configured path, or the app's external files folder when none is set,
        // with the current time in the name.
        final String out = new File(dir, "ae_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        exportDialog = new ProgressDialog(this);
        exportDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        exportDialog.setMessage(getString(R.string.ae_exporting));
        exportDialog.setCancelable(false);
        exportDialog.show();
        video.export(this, out, new VideoConfig(), new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                runOnUiThread(() -> {
                    exportDialog.setMax(max);
                    exportDialog.setProgress(progress);
                });
                // Reports false once the activity is finishing; otherwise it lets the export go
                // on.
                return !isFinishing();
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                // Moved to the UI thread, since it dismisses the dialog and may finish the
                // activity.
                runOnUiThread(() -> onExported(video, out, result, info));
            }
        });
    }

    private void onExported(VirtualVideo video, String out, int result, String info) {
        if (exportDialog != null) exportDialog.dismiss();
        // The video is released whatever the result.
        video.release();
        // Any result at or above RESULT_SUCCESS counts as success, and the output path goes back
        // as EDIT_RESULT.
        if (result >= VirtualVideo.RESULT_SUCCESS) {
            setResult(RESULT_OK, new Intent().putExtra(SdkEntry.EDIT_RESULT, out));
            finish();
        } else if (!isFinishing()) {
            new AlertDialog.Builder(this).setTitle(R.string.ae_export_failed)
                    .setMessage(getString(R.string.ae_export_failed_detail, result, info == null ? "" : info))
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
