/*
 * Checks DownloadTask against a JDK HttpServer bound to an ephemeral loopback port, with a
 * temporary folder holding the target and temporary directories. One handler serves every path
 * with the same 10000 patterned bytes. /chunked sends them with no length, /whole sends all of
 * them with 200 whatever the Range, and /gone answers 404 to every request but the opening one.
 * resumed() stops a first task at its first progress report, leaving a partial .download file. It
 * then hands back a fresh task for the same path, so start() meets an existing partial file.
 */
package com.calterio.voiceguide.utility.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * DownloadTask against a loopback server: a body of unknown length, and resumes the server answers
 * with the whole file or with an error.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    private static final byte[] BODY = new byte[10000];

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Byte i is i*31+7 cut to 8 bits, e.g. byte 0 is 7 and byte 1 is 38, so a shifted or
        // doubled range fails the array compare.
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) (i * 31 + 7);
        }
        // /chunked sends no length, /whole ignores the range, /gone answers a resume with 404.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The first run of /gone must get 200 for resumed() to find a partial file, so this
            // relies on a fresh start asking for bytes=0-; any other range, or none, gets the 404.
            boolean gone = path.equals("/gone") && !"bytes=0-".equals(ex.getRequestHeaders().getFirst("Range"));
            byte[] out = gone ? "Not found".getBytes("UTF-8") : BODY;
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            // A length of 0 makes the JDK server use chunked encoding, so /chunked carries no
            // Content-Length.
            ex.sendResponseHeaders(gone ? 404 : 200, path.equals("/chunked") ? 0 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private DownloadTask task(String path) {
        return new DownloadTask(RuntimeEnvironment.getApplication(), new DownloadInfo(
                "http://127.0.0.1:" + server.getAddress().getPort() + path,
                dir.getRoot() + "/target", path.substring(1), dir.getRoot() + "/tmp"));
    }

    private File target(String path) {
        return new File(dir.getRoot(), "target" + path);
    }

    /** A task that resumes path, after a first run stopped at its first chunk. */
    private DownloadTask resumed(String path) throws Exception {
        final DownloadTask first = task(path);
        first.setDownlaodListener(new DownloadListener() {
            public void onComplete(DownloadInfo info) {
            }

            public void onException(DownloadInfo info, String message) {
            }

            public void onProgressUpdate(long current, long length) {
                first.stop();
            }

            public void onStarted(DownloadInfo info) {
            }
        });
        first.start();
        long part = new File(dir.getRoot(), "tmp" + path + ".download").length();
        assertTrue(part > 0 && part < BODY.length);
        return task(path);
    }

    @Test
    public void aBodyWithoutLengthCompletesWithExactlyTheBody() throws Exception {
        task("/chunked").start();
        assertArrayEquals(BODY, Files.readAllBytes(target("/chunked").toPath()));
    }

    @Test
    public void aResumeAnsweredWholeEndsWithTheFileAndOneAnsweredWithAnErrorFails() throws Exception {
        resumed("/whole").start();
        assertArrayEquals(BODY, Files.readAllBytes(target("/whole").toPath()));

        DownloadTask gone = resumed("/gone");
        // The 404 must come out of start() as an IOException, with no target file left behind.
        assertThrows(IOException.class, gone::start);
        assertFalse(target("/gone").exists());
    }
}
