/*
 * Runs DownLoadUtils against a local MockWebServer. The first request gets a 100 KiB body and the
 * second gets a 404, so both the success path and the cancel path are covered. A helper starts one
 * download and polls until it finishes or is cancelled, collecting the listener events as strings.
 */
package com.alvaza.base.downfile.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownLoadUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private List<String> download(String url, File target) throws InterruptedException {
        final List<String> events = new ArrayList<>();
        // Id 42 must come back unchanged in every callback.
        DownLoadUtils d = new DownLoadUtils(RuntimeEnvironment.getApplication(), 42, url, target.getPath());
        d.setConfig(0L, 0, 100);
        d.DownFile(new IDownFileListener() {
            public void onProgress(long id, int progress) {
                events.add("progress " + progress);
            }

            public void Finished(long id, String filePath) {
                events.add("finished " + id + " " + filePath);
            }

            public void Canceled(long id) {
                events.add("canceled " + id);
            }
        });
        // Polls for up to 500 × 10 ms (about 5 s), idling the main looper each time so posted
        // callbacks run. The loop stops once the last event is no longer progress.
        for (int i = 0; i < 500 && (events.isEmpty() || events.get(events.size() - 1).startsWith("progress")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events;
    }

    @Test
    public void downloadsTheFileWithProgressAndCancelsOnHttpErrors() throws Exception {
        // Each byte is its index mod 256, so a truncated or shuffled body fails the byte
        // comparison.
        byte[] body = new byte[100 * 1024];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        MockWebServer server = new MockWebServer();
        // MockWebServer serves queued responses in order whatever the path, so the first download
        // gets the body and the second gets the 404.
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        try {
            // The "ae" folder does not exist yet, so the download must create parent folders
            // itself.
            File target = new File(tmp.getRoot(), "ae/template.zip");
            List<String> events = download(server.url("/t.zip").toString(), target);
            assertEquals("finished 42 " + target.getPath(), events.get(events.size() - 1));
            // Progress must reach 100 right before the finish event.
            assertEquals("progress 100", events.get(events.size() - 2));
            assertArrayEquals(body, Files.readAllBytes(target.toPath()));

            File missing = new File(tmp.getRoot(), "missing.zip");
            assertEquals("canceled 42", download(server.url("/none.zip").toString(), missing).get(0));
            // After a 404 the first event is a cancel and no file is left behind, while the
            // earlier download stays in place.
            assertFalse(missing.exists());
            assertTrue(target.exists());
        } finally {
            server.shutdown();
        }
    }
}
