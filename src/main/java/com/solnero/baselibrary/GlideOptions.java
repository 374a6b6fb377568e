package com.solnero.baselibrary;

import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's RequestOptions: GlideRequests stores every option set as one of these.
 */
public final class GlideOptions extends RequestOptions {
    @NonNull
    @Override
    public GlideOptions apply(@NonNull RequestOptions other) {
        return (GlideOptions) super.apply(other);
    }
}
