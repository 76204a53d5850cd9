package config;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the remote config server, which can't be had here: serves one JSON file over HTTP
 * on this machine, at the port of the config URL; a file that doesn't exist is answered 404.
 */
public final class ConfigServer
{
    private static HttpServer server;
    private static volatile Path file;

    public static synchronized void serve(String url, String path) throws IOException
    {
        file = Path.of(path);
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("localhost", URI.create(url).getPort()), 0);
        server.createContext("/", exchange -> {
            byte[] body = Files.exists(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
    }
}
