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
 * ids lie in one 16-aligned block so a java.util.HashMap iterates them in ascending order, and the
 * source path is long (22 characters) so that ImageEngine's local file names, made by cutting a
 * prefix of a given length off the image URL, stay distinct even if that length is longer than
 * the base URL actually used.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class StubServer {

    /** The path the dictionary client requests. */
    public static final String DICTIONARY_PATH = "/search.php";

    /** Folder, inside a data folder, holding one <word>.json per dictionary word. */
    public static final String DICTIONARY_FOLDER = "dict";

    /** Set by main so a manual run prints each request; servers started from code stay quiet. */
    private static volatile boolean logRequests = false;

    private StubServer() {
    }

    /**
     * Binds 127.0.0.1:port (0 = any free port, read it back with getAddress().getPort()), starts
     * serving the given data folders and returns the running server. Stop it with stop(0).
     */
    public static HttpServer start(int port, File... dataDirs) throws IOException {
        List<File> dirs = new ArrayList<File>();
        if (dataDirs != null) {
            for (File dir : dataDirs) {
                if (dir != null) {
                    dirs.add(dir.getAbsoluteFile());
                }
            }
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new StubHandler(Collections.unmodifiableList(dirs)));
        server.setExecutor(newDaemonPool());
        server.start();
        return server;
    }

    /** args: [port [dataDir ...]]; defaults 8080, stubs/newsdata and stubs/dictdata. */
    public static void main(String[] args) throws IOException {
        int port = 8080;
        if (args.length > 0) {
            try {
                port = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
                System.err.println("usage: StubServer [port [dataDir ...]]");
                System.exit(2);
                return;
            }
        }
        File[] dirs;
        if (args.length > 1) {
            dirs = new File[args.length - 1];
            for (int i = 1; i < args.length; i++) {
                dirs[i - 1] = new File(args[i]);
            }
        } else {
            dirs = new File[] {new File("stubs/newsdata"), new File("stubs/dictdata")};
        }
        for (File dir : dirs) {
            if (!dir.isDirectory()) {
                System.err.println("warning: data folder not found: " + dir.getAbsolutePath());
            }
        }
        logRequests = true;
        HttpServer server = start(port, dirs);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.out.println("Stub news and dictionary server serving " + base);
        System.out.println("  data folders, first match wins: " + Arrays.toString(dirs));
        System.out.println("  -Dnewsdata.url=" + base);
        System.out.println("  -Dciba.api=" + base + "search.php");
        System.out.println("  -Dciba.mp3.url=" + base + "amp3/");
        System.out.println("Press Ctrl+C to stop.");
        System.out.flush();
        // The server's dispatcher thread is not a daemon, so the JVM keeps running.
    }

    private static ExecutorService newDaemonPool() {
        final AtomicInteger count = new AtomicInteger();
        return Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        int dot = lower.lastIndexOf('.');
        String ext = dot < 0 ? "" : lower.substring(dot + 1);
        if (ext.equals("json")) {
            return "application/json; charset=utf-8";
        } else if (ext.equals("jpg") || ext.equals("jpeg")) {
            return "image/jpeg";
        } else if (ext.equals("png")) {
            return "image/png";
        } else if (ext.equals("gif")) {
            return "image/gif";
        } else if (ext.equals("mp3")) {
            return "audio/mpeg";
        } else if (ext.equals("mp4")) {
            return "video/mp4";
        } else if (ext.equals("shtml") || ext.equals("txt")) {
            return "text/plain; charset=utf-8";
        } else if (ext.equals("html") || ext.equals("htm")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private static final class StubHandler implements HttpHandler {
        private final List<File> dirs;

        StubHandler(List<File> dirs) {
            this.dirs = dirs;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            int status = 500;
            try {
                status = serve(exchange);
            } catch (RuntimeException e) {
                sendEmpty(exchange, 500);
            } finally {
                exchange.close();
                if (logRequests) {
                    System.out.println(status + " " + exchange.getRequestMethod() + " "
                            + exchange.getRequestURI());
                }
            }
        }

        private int serve(HttpExchange exchange) throws IOException {
            String method = exchange.getRequestMethod();
            boolean head = "HEAD".equalsIgnoreCase(method);
            if (!head && !"GET".equalsIgnoreCase(method)) {
                exchange.getResponseHeaders().set("Allow", "GET, HEAD");
                return sendEmpty(exchange, 405);
            }
            // getPath() is the decoded path without the query string.
            String path = exchange.getRequestURI().getPath();
            if (path == null) {
                path = "/";
            }
            if (path.equals(DICTIONARY_PATH)) {
                String word = queryParameter(exchange.getRequestURI().getRawQuery(), "word");
                String rel = dictionaryFile(word);
                File file = rel == null ? null : find(rel);
                if (file == null) {
                    // No body: the client then parses an empty response and shows nothing.
                    return sendEmpty(exchange, 404);
                }
                return sendFile(exchange, file, head);
            }
            String rel = relativePath(path);
            File file = rel == null ? null : find(rel);
            if (file == null) {
                return sendText(exchange, 404, "not found\n", head);
            }
            return sendFile(exchange, file, head);
        }

        /** The first data folder that holds the relative path as a regular file wins. */
        private File find(String rel) throws IOException {
            for (File dir : dirs) {
                File file = new File(dir, rel);
                if (file.isFile() && isInside(dir, file)) {
                    return file;
                }
            }
            return null;
        }

        private static boolean isInside(File dir, File file) throws IOException {
            String root = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(root);
        }

        /** Turns "/a/b.json" into "a/b.json"; null for paths that try to leave the folder. */
        private static String relativePath(String path) {
            if (path.indexOf('\\') >= 0 || path.indexOf('\0') >= 0) {
                return null;
            }
            StringBuilder rel = new StringBuilder();
            for (String segment : path.split("/")) {
                if (segment.isEmpty() || segment.equals(".")) {
                    continue;
                }
                if (segment.equals("..")) {
                    return null;
                }
                if (rel.length() > 0) {
                    rel.append('/');
                }
                rel.append(segment);
            }
            return rel.length() == 0 ? null : rel.toString();
        }

        /** dict/<lower-cased word>.json, or null when the word is missing or unsafe. */
        private static String dictionaryFile(String word) {
            if (word == null) {
                return null;
            }
            String w = word.trim().toLowerCase(Locale.ROOT);
            if (w.isEmpty() || w.length() > 100 || w.startsWith(".")
                    || w.indexOf('/') >= 0 || w.indexOf('\\') >= 0 || w.indexOf('\0') >= 0) {
                return null;
            }
            return DICTIONARY_FOLDER + "/" + w + ".json";
        }

        private static String queryParameter(String rawQuery, String name) {
            if (rawQuery == null) {
                return null;
            }
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                if (decode(key).equals(name)) {
                    return eq < 0 ? "" : decode(pair.substring(eq + 1));
                }
            }
            return null;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return s;
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        private static int sendFile(HttpExchange exchange, File file, boolean head)
                throws IOException {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            return sendBytes(exchange, 200, body, head);
        }

        private static int sendText(HttpExchange exchange, int status, String text, boolean head)
                throws IOException {
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            return sendBytes(exchange, status, text.getBytes(StandardCharsets.UTF_8), head);
        }

        private static int sendBytes(HttpExchange exchange, int status, byte[] body, boolean head)
                throws IOException {
            if (head) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(status, -1);
                return status;
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.flush();
            }
            return status;
        }

        private static int sendEmpty(HttpExchange exchange, int status) throws IOException {
            exchange.sendResponseHeaders(status, -1);
            return status;
        }
    }
}
