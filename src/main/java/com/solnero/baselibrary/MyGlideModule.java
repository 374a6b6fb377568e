/*
 * An empty AppGlideModule subclass that keeps the base module's default configuration.
 */
package com.solnero.baselibrary;

import com.bumptech.glide.module.AppGlideModule;

public class MyGlideModule extends AppGlideModule {
}
