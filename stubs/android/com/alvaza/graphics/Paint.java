// Stand-in for the video engine core (not rebuilt here): the engine's paint for custom draw layers.
package com.alvaza.graphics;

public class Paint extends android.graphics.Paint {
    public Paint() { super(ANTI_ALIAS_FLAG); }
}
