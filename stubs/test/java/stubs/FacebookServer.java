package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for https://m.facebook.com, which can't be had here: a plain HTTPS server on
 * 127.0.0.1:443 that serves the files of the site folder it is started with, and makes nothing up.
 * The test JVM's settings (pom.xml's argLine) point the name m.facebook.com at this machine
 * (stubs/hosts) and trust the certificate that build/resources.sh made (the trust store, which
 * also holds the certificate's key that this server presents).
 * <p>
 * The rule: a request's path, with "?" and its query after it when there is one, less the leading
 * "/", is the file's name, with every character other than letters, digits, ".", "-", "=" and "/"
 * replaced by "_"; a name that is empty or ends in "/" gets "index.html" added. So "/" is
 * index.html, "/home.php" is home.php and "/profile.php?v=friends" is profile.php_v=friends. A
 * missing file answers 404. Files ending in .mp4 go out as video/mp4, all others as HTML, each
 * with its Content-Length. Like the site, it answers a page (any other file) only to a request
 * whose Cookie header holds a session, a cookie named lu with a value; else 403.
 * <p>
 * start(site) runs it in a JVM of its own (Robolectric's sandbox breaks its TLS), which ends with
 * stop() or when the caller's JVM ends; main(site) is that JVM.
 */
public class FacebookServer {
    private final Process process;

    private FacebookServer(Process process) {
        this.process = process;
    }

    public static FacebookServer start(File site) throws Exception {
        String java = ProcessHandle.current().info().command().get();
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                "-Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"),
                FacebookServer.class.getName(), site.getAbsolutePath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // It prints a line once it listens.
        if (process.getInputStream().read() < 0) {
            throw new IllegalStateException("the m.facebook.com stand-in did not start");
        }
        return new FacebookServer(process);
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    public static void main(String[] args) throws Exception {
        serve(new File(args[0]));
        System.out.println("listening");
        // Ends when the caller's end of the pipe closes.
        while (System.in.read() >= 0) {
        }
        System.exit(0);
    }

    public static String fileName(URI uri) {
        String request = uri.getPath() + (uri.getQuery() == null ? "" : "?" + uri.getQuery());
        String name = request.substring(1).replaceAll("[^A-Za-z0-9.=/-]", "_");
        return name.isEmpty() || name.endsWith("/") ? name + "index.html" : name;
    }

    private static void serve(final File site) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String name = fileName(exchange.getRequestURI());
            File file = new File(site, name);
            String cookies = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
            if (!name.endsWith(".mp4") && !cookies.matches("(.*;\\s*)?lu=[^;]+(;.*)?")) {
                exchange.sendResponseHeaders(403, -1);
            } else if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4" : "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }
}
