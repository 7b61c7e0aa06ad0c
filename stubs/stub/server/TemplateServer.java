package stub.server;

import app.support.ApiSigner;
import app.support.AppUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's template server (the API behind ApiClient and the host of the template
 * packages), which can't be had here. A plain HTTP server on loopback:
 * <pre>
 *   GET  /template?id=..&amp;sign=..   {"code":0,"data":{template}}; code 1: unknown template, 2: bad sign
 *   POST /like?id=..&amp;sign=..       counts a like, then answers as /template
 *   POST /share?id=..&amp;sign=..      counts a share, then answers as /template
 *   GET  /package/&lt;shortCode&gt;.zip    the template package that epUrl names
 * </pre>
 * The template record is template.json beside this file (epUrl holds the path on this server).
 * The package is zipped at start from the package/ folder beside it, with src/main/assets/video.mp4
 * as the background video, encrypted with the password the app derives
 * (AppUtils.mixString(id, shortCode)). Paths are relative to the project root.
 * Start: main [port] (default 8559), or start(port) (0 takes a free port) and stop().
 */
public class TemplateServer {

    static final String DIR = "stubs/stub/server";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JsonObject template;
    private final String packagePath;
    private final byte[] packageBytes;

    private TemplateServer(int port) throws IOException {
        template = JsonParser.parseString(read(new File(DIR, "template.json"))).getAsJsonObject();
        packagePath = template.get("epUrl").getAsString();
        packageBytes = buildPackage(new File(DIR, "package"),
                AppUtils.mixString(template.get("id").getAsString(), template.get("shortCode").getAsString()));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        template.addProperty("epUrl", "http://localhost:" + getPort() + packagePath);
        server.createContext("/template", exchange -> answer(exchange, null));
        server.createContext("/like", exchange -> answer(exchange, "like"));
        server.createContext("/share", exchange -> answer(exchange, "share"));
        server.createContext("/package/", this::servePackage);
        server.setExecutor(executor);
        server.start();
    }

    public static TemplateServer start(int port) throws IOException {
        return new TemplateServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        TemplateServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8559);
        System.out.println("Template server on http://localhost:" + server.getPort());
    }

    private void answer(HttpExchange exchange, String counter) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String sign = params.remove("sign");
        JsonObject reply = new JsonObject();
        synchronized (template) {
            if (sign == null || !sign.equals(ApiSigner.sign(null, params))) {
                reply.addProperty("code", 2);
            } else if (!template.get("id").getAsString().equals(params.get("id"))) {
                reply.addProperty("code", 1);
            } else {
                if (counter != null) {
                    template.addProperty(counter, template.get(counter).getAsInt() + 1);
                }
                reply.addProperty("code", 0);
                reply.add("data", template.deepCopy());
            }
        }
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void servePackage(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals(packagePath)) {
            send(exchange, 200, "application/zip", packageBytes);
        } else {
            send(exchange, 404, "text/plain", "no such package".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Zips the folder's files, plus the app's preview video as the background video settings.json names. */
    private static byte[] buildPackage(File dir, String password) throws IOException {
        String resources = JsonParser.parseString(read(new File(dir, "config.v1.json"))).getAsJsonObject()
                .getAsJsonObject("compatibles").get("cpiResources").getAsString();
        String video = JsonParser.parseString(read(new File(dir, resources + "/settings.json"))).getAsJsonObject()
                .get("backgroundVideo").getAsString();
        File zip = File.createTempFile("template", ".zip");
        zip.delete();
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.AES);
        try (ZipFile zipFile = new ZipFile(zip, password.toCharArray())) {
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    zipFile.addFolder(file, params);
                } else {
                    zipFile.addFile(file, params);
                }
            }
            File preview = new File("src/main/assets/video.mp4");
            ZipParameters videoParams = new ZipParameters(params);
            videoParams.setFileNameInZip(resources + "/" + video);
            try (InputStream in = preview.exists() ? Files.newInputStream(preview.toPath())
                    : new ByteArrayInputStream(new byte[0])) {
                zipFile.addStream(in, videoParams);
            }
        }
        try {
            return Files.readAllBytes(zip.toPath());
        } finally {
            zip.delete();
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
