/*
 * Turns a downloaded template zip into an AETemplateInfo. It unpacks the zip into a sibling folder
 * and looks for config.json at that folder's top or one level down. It then copies the config's
 * fields, the cover file's path and the folder's path into the result. Missing keys fall back to
 * empty text, zero, a 1 by 1 size or cover.png.
 */
package com.dordavia.ae;

import com.dordavia.ae.model.AETemplateInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a template archive (a zip with config.json at its root or in one folder) next to it and
 * reads config.json: id, name, width, height, picture_need, text_need, video_need, cover.
 */
public class AETemplateUtils {
    public static final String CONFIG = "config.json";

    public static AETemplateInfo parseAE(String filePath) throws JSONException, IOException {
        File zip = new File(filePath);
        String name = zip.getName();
        // The output folder is the archive name without its last extension, plus _ae. For example,
        // /t/a.b.zip unpacks to /t/a.b_ae and /t/tpl unpacks to /t/tpl_ae.
        File out = new File(zip.getParentFile(), (name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name) + "_ae");
        unzip(zip, out);
        File root = new File(out, CONFIG).exists() ? out : null;
        File[] children = out.listFiles();
        // Only direct children are searched, and the first one in listFiles order that holds
        // config.json wins.
        for (int i = 0; root == null && children != null && i < children.length; i++) {
            if (new File(children[i], CONFIG).exists()) root = children[i];
        }
        if (root == null) throw new IOException("no " + CONFIG + " in " + filePath);
        JSONObject config = new JSONObject(readText(new File(root, CONFIG)));
        AETemplateInfo info = new AETemplateInfo();
        info.setId(config.optString("id"));
        info.setName(config.optString("name"));
        int w = config.optInt("width", 1), h = config.optInt("height", 1);
        // The ratio is width over height, so 1280 by 720 gives about 1.78.
        info.setCoverAsp(w / (float) h, w, h);
        info.setMediaNum(config.optInt("picture_need"), config.optInt("text_need"), config.optInt("video_need"));
        File cover = new File(root, config.optString("cover", "cover.png"));
        // iconPath keeps its earlier value when the named cover is not a file.
        if (cover.isFile()) info.setIconPath(cover.getAbsolutePath());
        info.setDataPath(root.getAbsolutePath());
        return info;
    }

    private static void unzip(File zip, File out) throws IOException {
        // The trailing separator makes the prefix test exact, so a sibling such as a_ae2 cannot
        // pass as being inside a_ae.
        String base = out.getCanonicalPath() + File.separator;
        byte[] buf = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)))) {
            ZipEntry e;
            boolean any = false;
            while ((e = in.getNextEntry()) != null) {
                any = true;
                File f = new File(out, e.getName());
                // An entry whose resolved path leaves the output folder, for example ../x, stops
                // the whole unpack with an IOException.
                if (!f.getCanonicalPath().startsWith(base)) throw new IOException("bad entry " + e.getName());
                if (e.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                f.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(f)) {
                    // read returns -1 at the end of the current entry, which ends the copy for
                    // that file.
                    for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
                }
            }
            if (!any) throw new IOException("not a template archive: " + zip);
        }
    }

    private static String readText(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            byte[] b = new byte[(int) f.length()];
            int off = 0;
            // Loops because read may return fewer bytes than asked for, and stops early at the end
            // of the file.
            for (int n; off < b.length && (n = in.read(b, off, b.length - off)) > 0; ) off += n;
            return new String(b, 0, off, "UTF-8");
        }
    }
}
