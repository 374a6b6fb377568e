// Stand-in for the carrier one-key login SDK's auth-page look (SDK not served): the builder keeps
// each setting by name; no page is drawn.
package com.mobile.auth.gatewayauth;

import java.util.HashMap;
import java.util.Map;

/**
 * Each setter only records its arguments in a map under the setter's name, with two-argument
 * setters stored as arrays; create() copies the map, so later calls on the same builder leave an
 * already created config unchanged. The real SDK styles its login page from these settings, while
 * this stub draws nothing.
 */
public class AuthUIConfig {
    public final Map<String, Object> settings;

    private AuthUIConfig(Map<String, Object> settings) {
        this.settings = settings;
    }

    public static class Builder {
        private final Map<String, Object> s = new HashMap<>();

        private Builder put(String key, Object value) { s.put(key, value); return this; }

        public Builder setAppPrivacyOne(String name, String url) { return put("appPrivacyOne", new String[]{name, url}); }
        public Builder setAppPrivacyTwo(String name, String url) { return put("appPrivacyTwo", new String[]{name, url}); }
        public Builder setAppPrivacyColor(int base, int link) { return put("appPrivacyColor", new int[]{base, link}); }
        public Builder setPrivacyState(boolean checked) { return put("privacyState", checked); }
        public Builder setCheckboxHidden(boolean hidden) { return put("checkboxHidden", hidden); }
        public Builder setPageBackgroundPath(String drawable) { return put("pageBackgroundPath", drawable); }
        public Builder setStatusBarUIFlag(int flag) { return put("statusBarUIFlag", flag); }
        public Builder setLightColor(boolean light) { return put("lightColor", light); }
        public Builder setAuthPageActIn(String in, String out) { return put("authPageActIn", new String[]{in, out}); }
        public Builder setAuthPageActOut(String in, String out) { return put("authPageActOut", new String[]{in, out}); }
        public Builder setVendorPrivacyPrefix(String prefix) { return put("vendorPrivacyPrefix", prefix); }
        public Builder setVendorPrivacySuffix(String suffix) { return put("vendorPrivacySuffix", suffix); }
        public Builder setStatusBarColor(int color) { return put("statusBarColor", color); }
        public Builder setNavReturnImgPath(String drawable) { return put("navReturnImgPath", drawable); }
        public Builder setNavColor(int color) { return put("navColor", color); }
        public Builder setNavTextColor(int color) { return put("navTextColor", color); }
        public Builder setLogoImgPath(String drawable) { return put("logoImgPath", drawable); }
        public Builder setSloganText(String text) { return put("sloganText", text); }
        public Builder setLogBtnText(String text) { return put("logBtnText", text); }
        public Builder setLogBtnTextSize(int size) { return put("logBtnTextSize", size); }
        public Builder setSloganTextColor(int color) { return put("sloganTextColor", color); }
        public Builder setNumberColor(int color) { return put("numberColor", color); }
        public Builder setLogBtnBackgroundPath(String drawable) { return put("logBtnBackgroundPath", drawable); }
        public Builder setSwitchAccText(String text) { return put("switchAccText", text); }
        public Builder setSwitchAccTextColor(int color) { return put("switchAccTextColor", color); }
        public Builder setScreenOrientation(int orientation) { return put("screenOrientation", orientation); }

        public AuthUIConfig create() { return new AuthUIConfig(new HashMap<>(s)); }
    }
}
