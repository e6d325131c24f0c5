/*
 * Stand-in for the lookup site that the link screen asks (https://catch.tube/result?url=<link>),
 * which can't be reached here: a small HTTPS server on 127.0.0.1:443. The tests' JVM maps
 * catch.tube to it with a hosts file and trusts its key (see the pom's surefire argLine).
 * Started with a folder of video files, it serves each as /videos/<name> with a Content-Length.
 * Its result page for a link that names one of them (the file's name less ".mp4" is the video's
 * id) has an anchor "file_downloadVideo SD mp4" to that file; for any other link it has none.
 */
package catchtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LookupSite {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private final HttpsServer server;
    private final File videos;

    public LookupSite(File videos) throws Exception {
        this.videos = videos;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("catchtube.dir"), "server.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/result", this::result);
        server.createContext("/videos/", this::video);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void result(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        // Only a leading "url=" is stripped and the rest is decoded whole, so any further query
        // parameters stay in the link and can match a video id.
        String link = query == null ? "" : URLDecoder.decode(query.replaceFirst("^url=", ""), "UTF-8");
        StringBuilder page = new StringBuilder("<html><body><h1>Result</h1>");
        File[] files = videos.listFiles();
        for (File file : files == null ? new File[0] : files) {
            // Matching is by substring, so one link can name several files and get several
            // anchors, in the order listFiles returns them.
            if (link.contains(file.getName().replaceFirst("\\.mp4$", ""))) {
                page.append("<a href=\"/videos/").append(file.getName()).append("\">file_downloadVideo SD mp4</a>");
            }
        }
        answer(exchange, 200, "text/html; charset=utf-8", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void video(HttpExchange exchange) throws IOException {
        File file = new File(videos, exchange.getRequestURI().getPath().substring("/videos/".length()));
        if (file.isFile()) {
            answer(exchange, 200, "video/mp4", Files.readAllBytes(file.toPath()));
        } else {
            answer(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // An empty body is sent with length -1, so the 404 for an unknown video carries no body.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
