package com.dordavia.callback;

import com.dordavia.AEDetailActivity;

/**
 * Given to SdkEntry.initialize by the app: called when a local template is ready to export. The app
 * decides (VIP, free-export dialog) and starts the export with context.exportRdVideo(watermark).
 */
public interface IExportCallBack {
    void onExport(AEDetailActivity context);
}
