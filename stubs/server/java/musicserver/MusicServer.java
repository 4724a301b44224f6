/*
 * Stand-in for the music service's servers (host config, language and channel lists, streams,
 * posters, app updates), which can't be had here: a small HTTP server on 127.0.0.1 that serves the
 * files of the data folders it is given. A path is looked up in each folder in turn, the first one
 * that holds it answers, the query is ignored, and a path that no folder holds answers 404. The
 * sample data is stubs/server/data; stubs/server/update, laid over it, offers an app update.
 *
 *   java -cp target/test-classes musicserver.MusicServer [-Dport=8085] [FOLDER...]
 */
package musicserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class MusicServer {
    /** The port that the app's host-config addresses (Constants.UpdateHost) name. */
    public static final int PORT = 8085;

    public static HttpServer start(int port, File... folders) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File found = null;
            for (File folder : folders) {
                File file = new File(folder, path);
                if (file.isFile()) {
                    found = file;
                    break;
                }
            }
            System.out.println("MusicServer: " + exchange.getRequestURI() + (found == null ? " 404" : " 200"));
            if (found == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(found.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        String[] names = args.length > 0 ? args : new String[]{"stubs/server/data"};
        File[] folders = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            folders[i] = new File(names[i]);
        }
        int port = Integer.getInteger("port", PORT);
        start(port, folders);
        System.out.println("MusicServer: serving " + String.join(", ", names) + " on http://127.0.0.1:" + port);
    }
}
