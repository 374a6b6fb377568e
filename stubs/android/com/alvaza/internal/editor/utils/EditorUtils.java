// Stand-in for the video engine core (not rebuilt here): editor helper types.
package com.alvaza.internal.editor.utils;

public class EditorUtils {
    public interface NameProvider {
        String getName();
    }
}
