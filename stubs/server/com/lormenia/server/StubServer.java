/* Stand-in for the app's backend hosts (api.example, api.jokes.example, ... and api.weixin.qq.com):
 * a small HTTP/1.1 server on 127.0.0.1 that the app reaches through the JVM proxy settings.
 * http:// arrives with an absolute URI; https:// arrives as CONNECT and is answered with TLS on a
 * self-signed certificate made at start with keytool. The answers come from Backend. */
package com.lormenia.server;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Runs a loopback HTTP/1.1 server on a free port that answers the listed hosts through
 * Backend.handle, and lets a test start it as a child JVM. main makes a self-signed key with
 * keytool naming every entry of HOSTS, writes a matching trust store and PEM, prints one ready
 * line, and serves each accepted socket on a daemon thread. A CONNECT to a listed host gets 200
 * and then TLS over the same socket, with bytes already buffered by Input replayed into the
 * handshake. launch() starts the child once per JVM, parses its ready line and points the proxy
 * and trust-store properties at it.
 */
public final class StubServer {

    /** The hosts the certificate names and the server answers for. */
    static final List<String> HOSTS = Arrays.asList("api.example", "api.jokes.example", "api.jokeapp.example",
            "api.jokebox.example", "api.jokefeed.example", "api.backend.example", "api.jokes-backend.example",
            "api.app-backend.example", "api.weixin.qq.com");
    static final String PASSWORD = "changeit";
    private static final String READY = "STUB-SERVER ";
    private static final String PORT_PROPERTY = "stub.server.port";

    private final Backend backend;
    private final SSLContext tls;
    private final boolean verbose = Boolean.getBoolean("stub.server.verbose");

    private StubServer(Backend backend, SSLContext tls) {
        this.backend = backend;
        this.tls = tls;
    }

    /**
     * Args: [data dir, default stubs/server/data] [--detached]. Prints one ready line, then serves
     * until killed, or until stdin reaches end of file unless --detached is given.
     */
    public static void main(String[] args) throws Exception {
        String dataDir = "stubs/server/data";
        boolean detached = false;
        for (String a : args) {
            if (a.equals("--detached")) {
                detached = true;
            } else {
                dataDir = a;
            }
        }
        Backend backend = new Backend(new File(dataDir));
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));

        File tmp = Files.createTempDirectory("stub-server").toFile();
        tmp.deleteOnExit();
        File keyStore = new File(tmp, "stub.p12");
        File trustStore = new File(tmp, "trust.p12");
        File pem = new File(tmp, "stub.pem");
        keyStore.deleteOnExit();
        trustStore.deleteOnExit();
        pem.deleteOnExit();
        makeKeyStore(keyStore);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        writeTrust(ks.getCertificate("stub"), trustStore, pem);

        final StubServer stub = new StubServer(backend, tls);
        System.out.println(READY + "port=" + server.getLocalPort() + " truststore=" + trustStore.getAbsolutePath()
                + " password=" + PASSWORD);
        System.out.flush();
        // Nothing else goes to stdout, so a parent that stops reading it never blocks us.
        System.setOut(System.err);
        System.err.println("stub-server: data " + new File(dataDir).getAbsolutePath() + ", PEM " + pem);
        if (!detached) {
            Thread watch = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (System.in.read() != -1) {
                            // drain until the parent goes away
                        }
                    } catch (IOException ignored) {
                    }
                    System.exit(0);
                }
            }, "stub-server-stdin");
            watch.setDaemon(true);
            watch.start();
        }
        while (true) {
            final Socket socket = server.accept();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    stub.serve(socket);
                }
            }, "stub-server-conn");
            t.setDaemon(true);
            t.start();
        }
    }

    private static void makeKeyStore(File keyStore) throws Exception {
        StringBuilder san = new StringBuilder("SAN=");
        for (String h : HOSTS) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
        }
        String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
        ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "30", "-dname", "CN=api.example", "-ext", san.toString(),
                "-storepass", PASSWORD, "-keypass", PASSWORD, "-keystore", keyStore.getPath(),
                "-storetype", "PKCS12");
        pb.redirectErrorStream(true);
        Process p = pb.start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    /** A PKCS12 trust store holding only the certificate, and the same certificate as PEM. */
    private static void writeTrust(Certificate cert, File trustStore, File pem) throws Exception {
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(null, null);
        ts.setCertificateEntry("stub", cert);
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            ts.store(out, PASSWORD.toCharArray());
        }
        String b64 = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                .encodeToString(cert.getEncoded());
        Files.write(pem.toPath(), ("-----BEGIN CERTIFICATE-----\n" + b64 + "\n-----END CERTIFICATE-----\n")
                .getBytes(StandardCharsets.US_ASCII));
    }

    // ---- launching from a test or the start command ----

    /**
     * Starts the server as a child JVM (once per JVM), points the proxy and trust-store system
     * properties at it and returns its port. The running marker is a system property, so calls
     * from different class loaders share one server.
     */
    public static int launch() {
        synchronized (System.getProperties()) {
            String running = System.getProperty(PORT_PROPERTY);
            if (running != null) {
                return Integer.parseInt(running);
            }
            try {
                File root = codeRoot();
                File data = dataDir(root);
                List<String> cmd = new ArrayList<>();
                cmd.add(new File(new File(System.getProperty("java.home"), "bin"), "java").getPath());
                cmd.add("-cp");
                cmd.add(root.getPath());
                // The sign check compares the device-local minute with the server's clock.
                cmd.add("-Duser.timezone=" + TimeZone.getDefault().getID());
                if (Boolean.getBoolean("stub.server.verbose")) {
                    cmd.add("-Dstub.server.verbose=true");
                }
                cmd.add(StubServer.class.getName());
                cmd.add(data.getPath());
                ProcessBuilder pb = new ProcessBuilder(cmd);
                pb.redirectError(ProcessBuilder.Redirect.INHERIT);
                final Process child = pb.start();
                BufferedReader r = new BufferedReader(new InputStreamReader(child.getInputStream(),
                        StandardCharsets.UTF_8));
                String line;
                while ((line = r.readLine()) != null && !line.startsWith(READY)) {
                    // skip anything before the ready line
                }
                if (line == null) {
                    child.destroy();
                    throw new IllegalStateException("stub server exited before it was ready");
                }
                Map<String, String> ready = new HashMap<>();
                for (String part : line.substring(READY.length()).trim().split(" ")) {
                    int eq = part.indexOf('=');
                    ready.put(part.substring(0, eq), part.substring(eq + 1));
                }
                // The hook keeps the child (and so its stdin pipe) reachable for the JVM's life.
                Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        child.destroy();
                    }
                }, "stub-server-stop"));
                String port = ready.get("port");
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", port);
                System.setProperty("https.proxyHost", "127.0.0.1");
                System.setProperty("https.proxyPort", port);
                System.setProperty("javax.net.ssl.trustStore", ready.get("truststore"));
                System.setProperty("javax.net.ssl.trustStorePassword", ready.get("password"));
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                System.setProperty(PORT_PROPERTY, port);
                return Integer.parseInt(port);
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the stub server", e);
            }
        }
    }

    /** The running server's port, or -1 when launch() has not run in this JVM. */
    public static int port() {
        String p = System.getProperty(PORT_PROPERTY);
        return p == null ? -1 : Integer.parseInt(p);
    }

    /** The directory or jar this class was loaded from (works under a sandbox class loader too). */
    private static File codeRoot() {
        try {
            String res = StubServer.class.getName().replace('.', '/') + ".class";
            URL url = StubServer.class.getClassLoader().getResource(res);
            if (url != null && url.getProtocol().equals("file")) {
                String path = new File(url.toURI()).getPath();
                return new File(path.substring(0, path.length() - res.length()));
            }
            if (url != null && url.getProtocol().equals("jar")) {
                String spec = url.getPath();
                return new File(new URI(spec.substring(0, spec.indexOf("!/"))));
            }
            return new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            throw new IllegalStateException("cannot find the stub server's classes", e);
        }
    }

    /** -Dstub.server.data, else stubs/server/data under the working or the project directory. */
    private static File dataDir(File root) {
        List<File> tries = new ArrayList<>();
        if (System.getProperty("stub.server.data") != null) {
            tries.add(new File(System.getProperty("stub.server.data")));
        }
        tries.add(new File(System.getProperty("user.dir"), "stubs/server/data"));
        for (File d = root.getAbsoluteFile(); d != null; d = d.getParentFile()) {
            tries.add(new File(d, "stubs/server/data"));
        }
        for (File f : tries) {
            if (new File(f, "data.json").isFile()) {
                return f.getAbsoluteFile();
            }
        }
        throw new IllegalStateException("no stubs/server/data/data.json found; set -Dstub.server.data");
    }

    // ---- HTTP ----

    /** A small buffered reader that can hand back what it read ahead (for the TLS switch). */
    private static final class Input {
        private final InputStream in;
        private final byte[] buf = new byte[8192];
        private int pos;
        private int len;

        Input(InputStream in) {
            this.in = in;
        }

        int read() throws IOException {
            if (pos == len) {
                len = in.read(buf, 0, buf.length);
                pos = 0;
                if (len <= 0) {
                    len = 0;
                    return -1;
                }
            }
            return buf[pos++] & 0xff;
        }

        /** One line without CRLF, or null at end of stream. */
        String line() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int c;
            while ((c = read()) != -1 && c != '\n') {
                if (c != '\r') {
                    out.write(c);
                }
                if (out.size() > 65536) {
                    throw new IOException("line too long");
                }
            }
            if (c == -1 && out.size() == 0) {
                return null;
            }
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        }

        byte[] bytes(int n) throws IOException {
            byte[] b = new byte[n];
            for (int i = 0; i < n; i++) {
                int c = read();
                if (c == -1) {
                    throw new IOException("body cut short");
                }
                b[i] = (byte) c;
            }
            return b;
        }

        byte[] leftover() {
            return Arrays.copyOfRange(buf, pos, len);
        }
    }

    private static final class Request {
        String method;
        String target;
        Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];
    }

    /**
     * Handles one request per connection (one inside the tunnel after CONNECT) and then closes the
     * socket, unlike an HTTP/1.1 server following the standard, where connections stay open for
     * further requests by default; respond announces this with Connection: close.
     */
    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(60000);
            Input in = new Input(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            Request req = read(in, out);
            if (req == null) {
                return;
            }
            if (req.method.equals("CONNECT")) {
                String host = req.target.contains(":") ? req.target.substring(0, req.target.lastIndexOf(':'))
                        : req.target;
                if (!HOSTS.contains(host.toLowerCase(Locale.ROOT))) {
                    respond(out, req, new Backend.Reply(502, "text/plain", ("unknown host " + host).getBytes()));
                    return;
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory()
                        .createSocket(socket, new ByteArrayInputStream(in.leftover()), true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                Input tin = new Input(ssl.getInputStream());
                OutputStream tout = ssl.getOutputStream();
                Request inner = read(tin, tout);
                if (inner != null) {
                    answer(inner, tout, "https", host);
                }
                ssl.close();
            } else {
                answer(req, out, "http", null);
            }
        } catch (Exception e) {
            if (verbose) {
                System.err.println("stub-server: connection failed: " + e);
            }
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static Request read(Input in, OutputStream out) throws IOException {
        String line = in.line();
        while (line != null && line.isEmpty()) {
            line = in.line();
        }
        if (line == null) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length != 3) {
            throw new IOException("bad request line: " + line);
        }
        Request r = new Request();
        r.method = parts[0].toUpperCase(Locale.ROOT);
        r.target = parts[1];
        String h;
        while ((h = in.line()) != null && !h.isEmpty()) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
        }
        if ("100-continue".equalsIgnoreCase(r.headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = in.line();
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while ((h = in.line()) != null && !h.isEmpty()) {
                        // trailers
                    }
                    break;
                }
                body.write(in.bytes(n));
                in.line();
            }
            r.body = body.toByteArray();
        } else if (r.headers.containsKey("content-length")) {
            r.body = in.bytes(Integer.parseInt(r.headers.get("content-length")));
        }
        return r;
    }

    private void answer(Request req, OutputStream out, String scheme, String tunnelHost) throws IOException {
        String host = tunnelHost;
        String pathAndQuery = req.target;
        if (req.target.startsWith("http://") || req.target.startsWith("https://")) {
            URI uri = URI.create(req.target);
            host = uri.getHost();
            pathAndQuery = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        } else if (host == null && req.headers.containsKey("host")) {
            host = req.headers.get("host");
            if (host.contains(":")) {
                host = host.substring(0, host.lastIndexOf(':'));
            }
        }
        host = host == null ? "" : host.toLowerCase(Locale.ROOT);
        Backend.Reply reply;
        if (!HOSTS.contains(host) && !host.equals("127.0.0.1") && !host.equals("localhost")) {
            reply = Backend.Reply.text(502, "unknown host " + host);
        } else {
            int q = pathAndQuery.indexOf('?');
            String path = q >= 0 ? pathAndQuery.substring(0, q) : pathAndQuery;
            Map<String, String> query = decodeForm(q >= 0 ? pathAndQuery.substring(q + 1) : "");
            Map<String, String> form = new HashMap<>();
            String type = req.headers.get("content-type");
            if (type == null || type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                form = decodeForm(new String(req.body, StandardCharsets.UTF_8));
            }
            try {
                reply = backend.handle(req.method, URLDecoder.decode(path, "UTF-8"), query, form);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Backend.Reply.text(500, "server error: " + e);
            }
        }
        if (verbose) {
            System.err.println("stub-server: " + req.method + " " + scheme + "://" + host + pathAndQuery + " -> "
                    + reply.status);
        }
        respond(out, req, reply);
    }

    private static Map<String, String> decodeForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
                String v = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
                m.put(k, v);
            } catch (Exception e) {
                // a malformed pair is skipped
            }
        }
        return m;
    }

    private static void respond(OutputStream out, Request req, Backend.Reply reply) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(reply.status).append(' ').append(reason(reply.status)).append("\r\n");
        head.append("Content-Type: ").append(reply.type).append("\r\n");
        head.append("Content-Length: ").append(reply.body.length).append("\r\n");
        head.append("Cache-Control: no-cache\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!req.method.equals("HEAD")) {
            out.write(reply.body);
        }
        out.flush();
    }

    /**
     * Only these five codes get their standard reason phrase; any other status, such as 201 or
     * 403, goes out with the word Status instead of Created or Forbidden.
     */
    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 500: return "Internal Server Error";
            case 502: return "Bad Gateway";
            default: return "Status";
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }
}
