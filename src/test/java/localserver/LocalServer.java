package localserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in server on localhost for the tests: answers each path with what the test put there
 * (byte ranges too), or the default answer (404 without one), and records every request as
 * "path body" with the body URL-decoded.
 */
public class LocalServer {
    private final HttpServer server;
    private final Map<String, byte[]> answers = new ConcurrentHashMap<String, byte[]>();
    private volatile byte[] defaultAnswer;
    /**
     * Never cleared; CopyOnWriteArrayList lets the test thread iterate while the server thread
     * adds.
     */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /**
     * The same strings as requests, but next() removes each one as it returns it.
     */
    private final BlockingQueue<String> arrived = new LinkedBlockingQueue<String>();

    public LocalServer(String defaultAnswer) throws IOException {
        this.defaultAnswer = defaultAnswer == null ? null : defaultAnswer.getBytes(StandardCharsets.UTF_8);
        // A backlog of 0 lets HttpServer use the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at the end of the body.
            for (int n; (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
            String path = exchange.getRequestURI().getPath();
            String range = exchange.getRequestHeaders().getFirst("Range");
            String text = body.toString("UTF-8");
            // Only an exact form-urlencoded Content-Type is decoded; a multipart body, or a type
            // with a charset suffix, stays raw.
            if ("application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
                text = URLDecoder.decode(text, "UTF-8");
            }
            // A POST to /a with Range "bytes=5-" and body "x=1" is recorded as "/a bytes=5- x=1";
            // the parts that are absent drop out along with their space.
            String request = path + (range == null ? "" : " " + range) + (text.isEmpty() ? "" : " " + text);
            // Recorded before answering, so a request counts even when sending the answer fails.
            requests.add(request);
            arrived.add(request);
            byte[] answer = answers.getOrDefault(path, this.defaultAnswer);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                // Strips every non-digit to get the start offset: "bytes=5-" gives 5, so a stored
                // "hello world" is answered with " world" and status 206.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                answer = Arrays.copyOfRange(answer, from, answer.length);
                // The body length is sent up front; the 404 above passes -1, which tells
                // HttpServer there is no body.
                exchange.sendResponseHeaders(range == null ? 200 : 206, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void put(String path, String text) {
        put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    public void put(String path, byte[] body) {
        answers.put(path, body);
    }

    /** The next request that arrives, waiting up to 10 s; null when none came. */
    public String next() throws InterruptedException {
        return arrived.poll(10, TimeUnit.SECONDS);
    }

    /**
     * A prefix match on the recorded string, so "/up" also returns requests to "/upload".
     */
    public List<String> requestsOf(String path) {
        List<String> found = new ArrayList<String>();
        for (String request : requests) {
            if (request.startsWith(path)) {
                found.add(request);
            }
        }
        return found;
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }
}
