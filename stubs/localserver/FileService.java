/*
 * Stand-in for the servers the app downloads whole files from: the insulin name list
 * (medicine/master/insulinMaster.db) and the demo databases (dummyData.db, dummyWalkData.db). It
 * serves the files it has been handed (PUT, or put()) under their paths, below /files/ or /smart/,
 * 404 for others, and counts the downloads.
 */
package localserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;

public class FileService {

    private final Map<String, byte[]> files = new HashMap<>();
    private int downloads;

    public void register(HttpServer server) {
        HttpHandler serve = exchange -> {
            String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
            if (exchange.getRequestMethod().equals("PUT")) {
                put(path, LocalServer.body(exchange));
                LocalServer.answer(exchange, 201, new byte[0]);
                return;
            }
            byte[] file = get(path);
            // counted before the answer, so a client that has read the file finds it counted
            if (file != null) {
                synchronized (this) {
                    downloads++;
                }
            }
            LocalServer.answer(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
        };
        server.createContext("/files/", serve);
        // the demo server setting (PrefDemoUrl) puts the demo databases and the insulin list under /smart/
        server.createContext("/smart/", serve);
    }

    private synchronized byte[] get(String path) {
        return files.get(path);
    }

    public synchronized void put(String path, byte[] file) {
        files.put(path, file);
    }

    public synchronized int downloads() {
        return downloads;
    }
}
