// Stand-in for Firebase Storage, whose server can't be had here. The bucket is the folder named
// by the system property firebase.storage.dir, read at each call; a small HTTP server on the
// loopback address serves its objects at the download URLs that StorageReference hands out.
package com.google.firebase.storage;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private HttpServer server;

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** The bucket's object at path, or null when no folder is set or it holds no such object. */
    static File object(String path) {
        String dir = System.getProperty("firebase.storage.dir");
        File file = dir == null ? null : new File(dir, path);
        return file != null && file.isFile() ? file : null;
    }

    synchronized String baseUrl() throws IOException {
        if (server == null) {
            // Unlike Firebase's download URLs, the ones served here are plain HTTP on the loopback
            // address, on a free port, and carry no access token.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                File file = object(exchange.getRequestURI().getPath());
                if (file == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
