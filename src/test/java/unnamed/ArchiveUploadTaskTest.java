/*
 * Tests ArchiveUploadTask.run against a local MockWebServer. A save directory with two files is
 * zipped and posted as a multipart form to /cloudstorage/archive/upload, with every field and the
 * zip's MD5. An oversized source fails with code -11001 before any request is made. An error
 * status, an unreachable server or a missing path all end in onError. The recording callback turns
 * each lifecycle call into a string in events, so each test can assert the exact order: start,
 * outcome, finish.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.eltator.game.sdk.utils.TWEncryptUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ArchiveUploadTaskTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> events = new ArrayList<>();
    /**
     * Root of the source tree under the app's files directory, holding a.txt and slot/b.txt.
     */
    private File save;

    /**
     * Produces entries such as "success:0:ok", "failure:-11001" or "error:<message>" between
     * "start" and "finish".
     */
    private final RequestCallback<ApiResponse<Void>> callback = new RequestCallback<ApiResponse<Void>>() {
        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onSuccess(ApiResponse<Void> result) {
            events.add("success:" + result.getCode() + ":" + result.getMessage());
        }

        @Override
        public void onFailure(String msg, String code) {
            events.add("failure:" + code);
        }

        @Override
        public void onError(Throwable throwable) {
            events.add("error:" + throwable.getMessage());
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // A static host, so every task created in this test posts to this server's root.
        ApiConfig.hosts = server.url("/").toString();
        Application app = RuntimeEnvironment.getApplication();
        save = new File(app.getFilesDir(), "save");
        // mkdirs also creates save itself, which the following writes need.
        new File(save, "slot").mkdirs();
        write(new File(save, "a.txt"), "alpha");
        write(new File(save, "slot/b.txt"), "beta");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private ArchiveUploadTask task(String path) {
        // The one-entry map zone=3 is expected to show up as its own form field named zone.
        return new ArchiveUploadTask("app1", "token1", "session1", "ch1", Collections.singletonMap("zone", "3"),
                "remark1", 123L, "desc1", path, callback);
    }

    @Test
    public void uploadZipsTheSaveAndSendsEveryFieldWithItsMd5() throws Exception {
        // Only one response is queued; its code 0 and message ok give the callback entry
        // "success:0:ok".
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"ok\"}"));
        ArchiveUploadTask task = task(save.getPath());

        task.run();

        assertEquals(Arrays.asList("start", "success:0:ok", "finish"), events);
        // Entry names are relative to the save directory, with subfolders joined by "/", as in
        // slot/b.txt.
        try (ZipFile zip = new ZipFile(task.archiveFile)) {
            assertEquals("alpha", new String(zip.getInputStream(zip.getEntry("a.txt")).readAllBytes(), "UTF-8"));
            assertEquals("beta", new String(zip.getInputStream(zip.getEntry("slot/b.txt")).readAllBytes(), "UTF-8"));
        }
        byte[] zipBytes = java.nio.file.Files.readAllBytes(task.archiveFile.toPath());
        // Lowercase hex MD5 of the whole zip file, 32 characters, which the form body must
        // contain.
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(zipBytes)) {
            md5.append(String.format("%02x", b));
        }
        RecordedRequest request = server.takeRequest();
        assertEquals("/cloudstorage/archive/upload", request.getPath());
        // ISO-8859-1 maps every byte to exactly one char, so the raw zip bytes can be searched for
        // as a substring of the body.
        String body = request.getBody().readString(java.nio.charset.StandardCharsets.ISO_8859_1);
        for (String field : new String[]{"app_id", "access_token", "session_id", "channel", "file_name", "remark",
                "timestamp", "file_size", "description", "md5", "zone"}) {
            assertTrue(field, body.contains("name=\"" + field + "\""));
        }
        assertTrue(body.contains(md5.toString()));
        assertTrue(body.contains("filename=\"archive.zip\""));
        assertTrue(body.contains(new String(zipBytes, java.nio.charset.StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void aSourceOverTenMegabytesFailsBeforeAnythingIsSent() throws Exception {
        try (RandomAccessFile big = new RandomAccessFile(new File(save, "big.bin"), "rw")) {
            // 10485752 bytes, plus 5 for a.txt and 4 for slot/b.txt, makes 10485761: one byte over
            // 10 MiB for the whole source, though no single file reaches it.
            big.setLength(10 * 1024 * 1024 - 8);
        }

        task(save.getPath()).run();

        assertEquals(Arrays.asList("start", "failure:-11001", "finish"), events);
        // The size check runs before any connection, so the server sees no request at all.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aRefusedOrMissingAnswerEndsInOnError() throws Exception {
        // An HTTP 500 goes to onError, not onFailure, with the connection-failed message asserted
        // below.
        server.enqueue(new MockResponse().setResponseCode(500));
        task(new File(save, "a.txt").getPath()).run();
        assertEquals(Arrays.asList("start", "error:连接失败", "finish"), events);

        // With the server gone the connection itself fails. The exception message varies, so only
        // the "error:" prefix and the event order are checked.
        server.shutdown();
        events.clear();
        task(new File(save, "a.txt").getPath()).run();
        assertEquals(3, events.size());
        assertTrue(events.get(1).startsWith("error:"));
        assertEquals("finish", events.get(2));

        events.clear();
        // A path that does not exist fails while the archive is being prepared, giving the
        // archive-processing error text that ends in -1.
        task(new File(save, "missing").getPath()).run();
        assertEquals(Arrays.asList("start", "error:存档文件处理失败-1", "finish"), events);
    }
}
