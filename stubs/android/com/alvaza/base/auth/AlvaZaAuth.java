// Stand-in for the engine's licence check (the core is not rebuilt here). It stays in force and always refuses:
// there is no licence, no key and no setting that passes it.
package com.alvaza.base.auth;

public class AlvaZaAuth {
    /** The engine's "app verify" failure code. */
    public static final int ERROR_NOT_LICENSED = -401;

    /** 0 when the editor may run; always the not-licensed code here. */
    public static int enableEditorBase() { return ERROR_NOT_LICENSED; }
    public static boolean checkExport() { return exportEnable(); }
    public static boolean exportEnable() { return false; }
    public static String exportFailedMsg() { return "The video engine licence is not valid: export is not allowed."; }
}
