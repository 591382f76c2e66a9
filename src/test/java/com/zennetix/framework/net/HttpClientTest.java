/*
 * Checks the bytes HttpClient puts on the wire by pointing it at a ServerSocket bound to loopback
 * on a free port. serveOnce accepts one connection on a background thread, reads until the headers
 * and the declared body have arrived, answers with a fixed body, and hands back the raw request
 * text through a Future. Each test compares the client's return value with that body and then
 * inspects the captured request. One test covers a form POST with common parameters, the other a
 * multipart upload with one file part.
 */
package com.zennetix.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** The client's wire format, read by a plain loopback socket. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /** Answers one request with the given body and returns the raw request text. */
    private static Future<String> serveOnce(final ServerSocket server, final String body) {
        // A separate thread lets accept block while the test thread makes the request; the Future
        // carries the request text or any exception back.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        return pool.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                try (Socket socket = server.accept()) {
                    InputStream in = socket.getInputStream();
                    ByteArrayOutputStream request = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // Stays -1 until the headers are complete. After that it holds the declared
                    // body length, or 0 when there is no Content-Length header, as for a request
                    // without a body.
                    int contentLength = -1;
                    while (true) {
                        int n = in.read(buffer);
                        if (n < 0) {
                            break;
                        }
                        request.write(buffer, 0, n);
                        // The whole buffer is decoded again after each read, because the blank
                        // line that ends the headers may arrive split across two reads.
                        String text = request.toString("UTF-8");
                        int headerEnd = text.indexOf("\r\n\r\n");
                        if (headerEnd >= 0) {
                            if (contentLength < 0) {
                                // Matched without regard to case, so both "Content-Length" and
                                // "content-length" are found; the header is parsed only once.
                                java.util.regex.Matcher m = java.util.regex.Pattern
                                        .compile("(?i)content-length: *(\\d+)").matcher(text);
                                contentLength = m.find() ? Integer.parseInt(m.group(1)) : 0;
                            }
                            // The body bytes received so far are the total minus the header text
                            // and the four CRLFCRLF bytes. For example, headers ending at index
                            // 100 with Content-Length 12 need at least 116 bytes before the loop
                            // stops.
                            if (request.size() - headerEnd - 4 >= contentLength) {
                                break;
                            }
                        }
                    }
                    // The body is sent as UTF-8 and Content-Length is its byte count, not its
                    // character count, so the client reads exactly that many bytes.
                    byte[] reply = body.getBytes(StandardCharsets.UTF_8);
                    OutputStream out = socket.getOutputStream();
                    // The connection closes after the reply, so the client has only this response
                    // to read.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + reply.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(reply);
                    out.flush();
                    return request.toString("UTF-8");
                }
            }
        });
    }

    @Test
    public void postSendsRawFormWithCommonParameters() throws Exception {
        // Port 0 asks the system for a free port, and a backlog of 1 is enough for the single
        // connection served.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // a reply over two lines comes back whole, line breaks included
            String body = "{\"repstatus\":1,\r\n\"msg\":\"\"}\n";
            Future<String> request = serveOnce(server, body);
            HttpClient client = HttpClient.getInstance();
            // The common parameter goes on the shared singleton and is removed right after the
            // call, so it does not follow later requests made through getInstance.
            client.addCommonParameter("atk", "tok");
            RequestParams params = new RequestParams();
            params.add("content", "a b");
            params.add("atk", "mine");
            params.add("empty", "");
            String reply = client.syncPost("http://127.0.0.1:" + server.getLocalPort() + "/apiv1_feedback", params);
            client.removeCommonParameter("atk");
            // Waits at most ten seconds for the server thread, so a request that never completes
            // fails the test instead of hanging it.
            String sent = request.get(10, TimeUnit.SECONDS);
            assertEquals(body, reply);
            assertTrue(sent, sent.startsWith("POST /apiv1_feedback "));
            // The form is everything after the blank line that ends the headers.
            String form = sent.substring(sent.indexOf("\r\n\r\n") + 4);
            // not percent-encoded, the common value overrides the caller's, empty values are dropped
            assertTrue(form, form.contains("content=a b"));
            assertTrue(form, form.contains("atk=tok"));
            assertTrue(form, !form.contains("atk=mine") && !form.contains("empty"));
        }
    }

    @Test
    public void uploadSendsTextPartsAndOneFilePart() throws Exception {
        File jpeg = File.createTempFile("img", ".jpg");
        // Only the JPEG start and end markers around one byte; enough for a file part, not a
        // viewable image.
        Files.write(jpeg.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 'x', (byte) 0xFF, (byte) 0xD9});
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Future<String> request = serveOnce(server, "{\"sid\":9}");
            RequestParams params = new RequestParams();
            params.add("cimgid", "0");
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFile(jpeg);
            fileInfo.setFileType(FileInfo.FileType.JPG);
            // The file goes under the part name "img". The assertions expect the temp file's own
            // name as the filename, and a JPEG content type that follows from FileType.JPG.
            params.setFileInfo("img", fileInfo);
            String reply = HttpClient.getInstance().uploadFile(
                    "http://127.0.0.1:" + server.getLocalPort() + "/apiv1_sheet/upload", params);
            String sent = request.get(10, TimeUnit.SECONDS);
            assertEquals("{\"sid\":9}", reply);
            assertTrue(sent, sent.contains("multipart/form-data"));
            assertTrue(sent, sent.contains("name=\"cimgid\""));
            assertTrue(sent, sent.contains("name=\"img\"; filename=\"" + jpeg.getName() + "\""));
            assertTrue(sent, sent.contains("image/jpeg"));
        } finally {
            // Runs even when an assertion fails, so the temp file does not stay behind.
            jpeg.delete();
        }
    }
}
