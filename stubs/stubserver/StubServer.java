/*
 * StubServer: a small local HTTP server that stands in for two remote services, for tests and
 * for manual runs of the app without the network.
 *
 *  1. The news server that the app's ServerEngine (server package) syncs from, and that its
 *     ImageEngine downloads pictures from: app.shtml, <source path>/source.json,
 *     <source path>/columns/<id>_column.json, <source path>/columns/<id>_icon1.jpg,
 *     <source path>/<article path>/<id>/article.json and the thumbnail1_<id>.jpg, picture_<n>.jpg,
 *     media_<n>.mp4 and pin files beside it. These are plain files under the data folders
 *     (sample data: stubs/newsdata, plus the overlay stubs/newsdata-message whose app.shtml
 *     carries server messages).
 *  2. The dictionary server that ContentNews.CibaTask queries (search.php?word=W&authkey=K) and
 *     whose mp3 files CibaWord names. /search.php answers the file dict/<lower-cased W>.json of
 *     the data folders, or 404 with an empty body for a word it lacks (the app then reads an
 *     empty response, CibaWord.getWordFromJson returns null and nothing is shown). The mp3 files
 *     are plain files too (sample data: stubs/dictdata, mp3 files under stubs/dictdata/amp3/).
 *
 * A request path is looked up in each data folder in turn and the first folder that has the file
 * wins, so an overlay folder can be put before the base folder. The query string is ignored for
 * file lookup. Anything not found gives 404.
 *
 * Start it from the repository root (JDK only, no Android classes):
 *   javac -d /tmp/stubserver stubs/stubserver/StubServer.java
 *   java -cp /tmp/stubserver stubserver.StubServer [port [dataDir ...]]
 * Defaults: port 8080, folders stubs/newsdata and stubs/dictdata. Port 0 picks a free port.
 * From code: HttpServer s = StubServer.start(0, new File("stubs/newsdata"), new File("stubs/dictdata"));
 *            int port = s.getAddress().getPort(); ... s.stop(0);
 * Point the app at it with the system properties
 *   newsdata.url = http://127.0.0.1:PORT/
 *   ciba.api     = http://127.0.0.1:PORT/search.php
 *   ciba.mp3.url = http://127.0.0.1:PORT/amp3/
 *
 * Notes on the sample data: article, picture, media and location ids are unique across the whole
 * data set (the app's SQLite tables key them by id alone), each article's picture/media/location
 * ids lie in one 16-aligned block so a java.util.HashMap iterates them in ascending order.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.Executors;

public final class StubServer {

    /**
     * Binds 127.0.0.1:port (0 = any free port, read it back with getAddress().getPort()), starts
     * serving the given data folders and returns the running server. Stop it with stop(0).
     */
    public static HttpServer start(int port, final File... dataDirs) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                serve(exchange, dataDirs);
            } finally {
                exchange.close();
            }
        });
        // Requests are served side by side, as the engine's image downloads come.
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    /** args: [port [dataDir ...]]; defaults 8080, stubs/newsdata and stubs/dictdata. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File[] dirs = new File[] {new File("stubs/newsdata"), new File("stubs/dictdata")};
        if (args.length > 1) {
            dirs = new File[args.length - 1];
            for (int i = 1; i < args.length; i++) {
                dirs[i - 1] = new File(args[i]);
            }
        }
        HttpServer server = start(port, dirs);
        System.out.println("Serving http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void serve(HttpExchange exchange, File[] dirs) throws IOException {
        // getPath() is the decoded path without the query string.
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/search.php")) {
            String word = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("word=")) {
                    word = URLDecoder.decode(pair.substring(5), "UTF-8").trim().toLowerCase(Locale.ROOT);
                }
            }
            path = "/dict/" + word + ".json";
        }
        for (File dir : dirs) {
            File file = new File(dir, path);
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", contentType(path));
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                return;
            }
        }
        // No body: the dictionary client then parses an empty response and shows nothing.
        exchange.sendResponseHeaders(404, -1);
    }

    private static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1);
        if (ext.equals("json")) {
            return "application/json; charset=utf-8";
        } else if (ext.equals("jpg")) {
            return "image/jpeg";
        } else if (ext.equals("png")) {
            return "image/png";
        } else if (ext.equals("mp3")) {
            return "audio/mpeg";
        } else if (ext.equals("mp4")) {
            return "video/mp4";
        }
        return "text/plain; charset=utf-8";
    }
}
