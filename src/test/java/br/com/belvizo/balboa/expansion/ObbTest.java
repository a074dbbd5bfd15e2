/*
 * Tests the expansion-file screen and its download manager. With the main expansion file missing,
 * the screen is expected to finish cancelled with OBB_CODE in its result. With a zip at the
 * standard obb path, it is expected to finish with RESULT_OK and expose the zip's entries through
 * ZUObbManager. The last test serves a zip from a local content server and calls downloadObb
 * twice. Both handlers must start, and the second must receive the finished file.
 */
package br.com.belvizo.balboa.expansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;

import br.com.belvizo.turmadamonica.R;
import br.com.belvizo.turmadamonica.Screens;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import contentserver.ContentServer;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObbTest {
    /** The plainest expansion-file screen. */
    public static class Obb extends ZUObbActivity {
        @Override
        protected int getLayoutResourceId() {
            return R.layout.loading_fragment;
        }

        @Override
        public String getBASE64_PUBLIC_KEY() {
            return "";
        }

        @Override
        public int getMAIN_OBB_VERSION() {
            // Main version 1 makes the expected file name main.1.<package>.obb, the name the
            // second test writes.
            return 1;
        }

        @Override
        public int getPATCH_OBB_VERSION() {
            return 0;
        }

        @Override
        public void onDownloadProgress(int progress) {
        }

        @Override
        public void onDownloadFinish() {
        }
    }

    @Test
    public void withoutTheFileTheLicenceRefusalEndsTheScreenCancelled() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Obb obb = Robolectric.buildActivity(Obb.class).setup().get();
        assertTrue(obb.isFinishing());
        // The result intent carries OBB_CODE under the "result" key.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(obb).getResultCode());
        assertEquals(ZUObbActivity.OBB_CODE, shadowOf(obb).getResultIntent().getIntExtra("result", 0));
    }

    @Test
    public void withTheFileInPlaceTheScreenEndsAtOnceAndItsEntriesRead() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // For package p this gives <external storage>/Android/obb/p/main.1.p.obb.
        File obbFile = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
        obbFile.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obbFile))) {
            ZipEntry entry = new ZipEntry("videos/clip.mp4");
            // ZipOutputStream requires a STORED entry's size and CRC before its data, hence the
            // three setters below.
            entry.setMethod(ZipEntry.STORED);
            byte[] data = "clip".getBytes();
            entry.setSize(data.length);
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(data);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(data);
        }
        Obb obb = Robolectric.buildActivity(Obb.class).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(obb).getResultCode());
        // 4 is the byte count of "clip".
        assertEquals(4, ZUObbManager.getInstance().getMedia("videos/clip.mp4").getLength());
        // The returned array is expected to hold an open file descriptor first and the entry's
        // length, 4, third.
        Object[] source = ZUObbManager.getInstance().setVideoSource("videos/clip.mp4");
        assertEquals(4L, source[2]);
        assertTrue(((java.io.FileDescriptor) source[0]).valid());
    }

    /**
     * starts counts onStart calls across both handlers, and done marks by index which handler got
     * the file. Arrays let the anonymous class update them.
     */
    private static FileAsyncHttpResponseHandler handler(int[] starts, boolean[] done, int which) {
        return new FileAsyncHttpResponseHandler(RuntimeEnvironment.getApplication()) {
            @Override
            public void onStart() {
                starts[0]++;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                done[which] = true;
            }
        };
    }

    /** What a screen rebuilt during the download does: it hands in its own handler. */
    @Test
    public void aSecondCallerTakesOverTheRunningExpansionDownload() throws Exception {
        // Serves the files under stubs/content on the default port.
        ContentServer server = new ContentServer(new File("stubs/content"), ContentServer.DEFAULT_PORT);
        server.start();
        try {
            int[] starts = {0};
            boolean[] done = {false, false};
            String url = "http://localhost:" + ContentServer.DEFAULT_PORT + "/android/noreinodobueiro/noreinodobueiro.zip";
            File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "main.obb");
            ZUObbDownloadManager.getInstance().downloadObb(url, handler(starts, done, 0), target.getPath());
            // A second call for the same url and target, with its own handler, while the first
            // download may still run.
            ZUObbDownloadManager.getInstance().downloadObb(url, handler(starts, done, 1), target.getPath());
            Screens.waitFor(() -> done[1]);
            // Both handlers must have started, yet only the second one is waited on for the
            // finished file.
            assertEquals(2, starts[0]);
            assertTrue(target.length() > 0);
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop();
        }
    }
}
