/*
 * Sets a Fresco controller on a SimpleDraweeView for a cover url or a local path, with optional
 * downsampling.
 */
package com.dordavia.ui;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/** Fresco loading for covers and icons. */
public class SimpleDraweeViewUtils {
    /** Decodes url at w x h; animated covers play when autoPlay is set. */
    public static void setCover(SimpleDraweeView view, String url, boolean autoPlay, int w, int h) {
        // An empty or null url clears the view instead of loading anything.
        if (TextUtils.isEmpty(url)) {
            view.setImageURI((Uri) null);
            return;
        }
        // A leading slash marks an absolute file path, which becomes a file uri; anything else is
        // parsed as a uri.
        Uri uri = url.startsWith("/") ? Uri.fromFile(new java.io.File(url)) : Uri.parse(url);
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(uri);
        // Resizing applies only when both sizes are positive; otherwise no resize options are set.
        if (w > 0 && h > 0) request.setResizeOptions(new ResizeOptions(w, h));
        // Passing the old controller lets Fresco reuse it rather than build a new one from
        // scratch.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request.build())
                .setOldController(view.getController())
                .setAutoPlayAnimations(autoPlay)
                .build());
    }
}
