/*
 * Tests ResumableDownloader against a local HTTP server that serves a fixed 5000-byte body and
 * honours a Range header unless ignoreRange is set. Each test starts a download with a Listener
 * and waits on its latch. It then checks the file written to the temporary folder, the last
 * progress percent or the error code, and the total length that JavaUtils stores under dirPath
 * plus filename. An activity is built first because JavaUtils and the download calls use
 * MAppActivity.app.
 */
package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ResumableDownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] body = new byte[5000];
    private volatile String range;
    private volatile boolean ignoreRange;
    private HttpServer server;
    private String url;
    private String dirPath;

    @Before
    public void start() throws Exception {
        for (int i = 0; i < body.length; i++) {
            // Byte i is i*7 truncated, so the pattern repeats only every 256 bytes and a resume
            // offset that is not a multiple of 256 shows up as a mismatch.
            body[i] = (byte) (i * 7);
        }
        // Port 0 lets the system pick a free port on loopback, and a backlog of 0 takes the
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file.bin", exchange -> {
            // Volatile, because the server thread writes the header and the test thread reads it
            // after the download.
            range = exchange.getRequestHeaders().getFirst("Range");
            // Keeps only the header's digits, so "bytes=2000-" gives 2000. A missing header, or
            // ignoreRange, starts from 0.
            int from = range == null || ignoreRange ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (from != 0) {
                // For a start of 2000 this gives the header "bytes 2000-4999/5000" on a 206 reply,
                // while a start of 0 gets a plain 200.
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            // The body length sent is what remains: 5000 - 2000 = 3000 bytes for a resume, or all
            // 5000 otherwise.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin";
        // The trailing slash matters because the stored-length key joins dirPath and filename with
        // no separator.
        dirPath = folder.getRoot().getPath() + "/";
        // Setup sets MAppActivity.app, which the tests pass to the downloader and which JavaUtils
        // reads.
        Robolectric.buildActivity(MAppActivity.class).setup();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Collects callbacks made on the downloader's thread. Its fields are volatile or thread-safe
     * because the test thread reads them, and either onFinish or onError releases the single-count
     * latch.
     */
    private static class Listener implements FileProviderUtils.OnDownloadListener {
        final List<Integer> percents = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        volatile boolean finished;
        volatile int errorCode;

        @Override
        public void onFinish() {
            finished = true;
            done.countDown();
        }

        @Override
        public void onDownloading(int percent) {
            percents.add(percent);
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
            done.countDown();
        }

        void await() throws InterruptedException {
            // Fails after 10 seconds if neither callback arrives, instead of hanging the run.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void freshDownloadFetchesTheWholeFileAndKeepsItsLength() throws Exception {
        Listener listener = new Listener();
        new ResumableDownloader(url).downloadHttp(url, dirPath, "file.bin", MAppActivity.app, listener);
        listener.await();

        assertTrue(listener.finished);
        // Only the last percent is checked, and it must reach 100.
        assertEquals(100, (int) listener.percents.get(listener.percents.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(new File(dirPath, "file.bin").toPath()));
        // The total length is stored as a decimal string under dirPath + "file.bin".
        assertEquals("5000", JavaUtils.getLcoalDataByKey(dirPath + "file.bin"));
    }

    @Test
    public void storedPartResumesWithARangeRequest() throws Exception {
        // A 2000-byte prefix of the body is left on disk, as an interrupted download would leave
        // it.
        Files.write(new File(dirPath, "file.bin").toPath(), Arrays.copyOf(body, 2000));
        Listener listener = new Listener();
        new ResumableDownloader(url).downloadHttp(url, dirPath, "file.bin", MAppActivity.app, listener);
        listener.await();

        assertTrue(listener.finished);
        // The downloader asked for the remainder from the size already on disk: 2000 bytes present
        // gives "bytes=2000-".
        assertEquals("bytes=2000-", range);
        assertArrayEquals(body, Files.readAllBytes(new File(dirPath, "file.bin").toPath()));
        assertEquals("5000", JavaUtils.getLcoalDataByKey(dirPath + "file.bin"));
    }

    @Test
    public void storedPartIsReplacedWhenTheServerIgnoresTheRange() throws Exception {
        // The server replies 200 with the whole body, so the stored part must be replaced;
        // appending would leave 2000 + 5000 = 7000 bytes.
        ignoreRange = true;
        Files.write(new File(dirPath, "file.bin").toPath(), Arrays.copyOf(body, 2000));
        Listener listener = new Listener();
        new ResumableDownloader(url).downloadHttp(url, dirPath, "file.bin", MAppActivity.app, listener);
        listener.await();

        assertTrue(listener.finished);
        assertArrayEquals(body, Files.readAllBytes(new File(dirPath, "file.bin").toPath()));
        assertEquals("5000", JavaUtils.getLcoalDataByKey(dirPath + "file.bin"));
    }

    @Test
    public void httpUrlGivenToDownloadHttpsFails() throws Exception {
        Listener listener = new Listener();
        // The http URL is given to downloadHttps, and the test expects error code -1 with no
        // finish.
        new ResumableDownloader(url).downloadHttps(url, dirPath, "file.bin", MAppActivity.app, listener);
        listener.await();

        assertEquals(-1, listener.errorCode);
        assertFalse(listener.finished);
    }
}
