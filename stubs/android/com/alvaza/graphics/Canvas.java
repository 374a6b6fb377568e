// Stand-in for the video engine core (not rebuilt here): the engine's canvas handed to custom draw layers.
package com.alvaza.graphics;

import android.graphics.Bitmap;

public class Canvas extends android.graphics.Canvas {
    public Canvas(Bitmap bitmap) { super(bitmap); }
}
