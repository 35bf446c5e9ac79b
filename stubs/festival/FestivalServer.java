/*
 * Stand-in for the festival's servers (its API, its static site and its picture host), which
 * cannot be reached here. An HTTP server on 127.0.0.1 that the app reaches through the JVM's
 * http proxy setting (http.proxyHost/http.proxyPort): it sees the absolute address of each
 * request and answers with the file folder/<host><path>[?<query>], or 404 when there is none.
 */
package festival;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FestivalServer {

    private final File mFolder;
    private final HttpServer mServer;
    private final List<String> mRequests = new CopyOnWriteArrayList<>();

    public FestivalServer(File folder, int port) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                URI uri = exchange.getRequestURI();
                mRequests.add(uri.toString());
                File file = fileFor(uri.toString());
                if (file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    exchange.getResponseHeaders().set("Content-Type",
                            type != null && type.startsWith("image/") ? type : "text/plain; charset=utf-8");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
    }

    /** The file that answers an absolute address such as http://host/path?query. */
    public File fileFor(String url) {
        URI uri = URI.create(url);
        String name = uri.getHost() + uri.getPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        return new File(mFolder, name);
    }

    /** The addresses asked for so far, in order. */
    public List<String> getRequests() {
        return mRequests;
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }
}
