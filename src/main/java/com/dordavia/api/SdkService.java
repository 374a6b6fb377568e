/*
 * Holds one export configuration and one UI configuration, each starting as the empty builder's
 * result. initConfiguration swaps either one in, and the getters hand out whichever objects are
 * current.
 */
package com.dordavia.api;

import com.dordavia.manager.ExportConfiguration;
import com.dordavia.manager.UIConfiguration;

/** The editor's current export and UI settings. */
public class SdkService {
    private ExportConfiguration exportConfig = new ExportConfiguration.Builder().get();
    private UIConfiguration uiConfig = new UIConfiguration.Builder().get();

    public ExportConfiguration getExportConfig() {
        return exportConfig;
    }

    public UIConfiguration getUIConfig() {
        return uiConfig;
    }

    /**
     * A null argument keeps that setting as it was, so a caller can replace only one of the two.
     */
    public void initConfiguration(ExportConfiguration export, UIConfiguration ui) {
        if (export != null) exportConfig = export;
        if (ui != null) uiConfig = ui;
    }
}
