/*
 * Subclasses Glide's AppGlideModule without overriding anything, so Glide's defaults apply.
 */
package com.solnero.oneclickvideo;

import com.bumptech.glide.module.AppGlideModule;

public class MyGlideModule extends AppGlideModule {


}
