// Stand-in for AWS written for this project: one local HTTP server on 127.0.0.1 that plays Cognito
// Identity (GetCredentialsForIdentity, the one call the SDK's developer-authenticated flow makes) and
// S3 (AwsS3StandIn). start() writes a regions override file naming it for us-east-1 and sets
// com.amazonaws.regions.RegionUtils.fileOverride; AwsEndpointHandler makes the SDK's clients use it.
// It speaks plain HTTP/1.1 over a socket because the SDK reads response headers by exact name
// ("ETag"), which the JDK's HttpServer would send as "Etag".
package stubs;

import com.amazonaws.regions.RegionUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AwsStandIn {

    static final String OVERRIDE_PROPERTY = "com.amazonaws.regions.RegionUtils.fileOverride";
    /** The region the app names (Regions.US_EAST_1); s3.amazonaws.com is in it too. */
    static final String REGION = "us-east-1";

    /** One request and the answer made to it. */
    static final class Exchange {
        String method;
        URI uri;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body;
        int status;
        final Map<String, String> responseHeaders = new LinkedHashMap<>();
        byte[] response = new byte[0];

        void reply(int status, String type, byte[] response) {
            this.status = status;
            if (type != null) {
                responseHeaders.put("Content-Type", type);
            }
            this.response = response;
        }
    }

    private final ServerSocket socket;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final AwsS3StandIn s3 = new AwsS3StandIn();
    private final File regionsFile;

    private AwsStandIn() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        executor.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket connection = socket.accept();
                    executor.execute(() -> serve(connection));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        regionsFile = File.createTempFile("aws-regions", ".xml");
        regionsFile.deleteOnExit();
        String endpoint = "http://127.0.0.1:" + port();
        String xml = "<XmlFile><Regions><Region><Name>" + REGION + "</Name>"
                + endpointXml("s3", endpoint) + endpointXml("cognito-identity", endpoint)
                + "</Region></Regions></XmlFile>";
        Files.write(regionsFile.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String endpointXml(String service, String hostname) {
        return "<Endpoint><ServiceName>" + service + "</ServiceName><Http>true</Http><Https>true</Https>"
                + "<Hostname>" + hostname + "</Hostname></Endpoint>";
    }

    /** Starts the server and points the SDK's regions at it; call before the app builds its clients. */
    public static AwsStandIn start() throws IOException {
        AwsStandIn standIn = new AwsStandIn();
        System.setProperty(OVERRIDE_PROPERTY, standIn.regionsFile.getPath());
        // RegionUtils keeps what it read first; reading again picks up this server's port.
        RegionUtils.init();
        return standIn;
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Stored objects' bytes by "bucket/key". */
    public Map<String, byte[]> objects() {
        return s3.objects;
    }

    public void stop() throws IOException {
        socket.close();
        executor.shutdownNow();
        System.clearProperty(OVERRIDE_PROPERTY);
        regionsFile.delete();
    }

    /** Reads one request, answers it and closes the connection. */
    private void serve(Socket connection) {
        try (Socket open = connection) {
            InputStream in = new BufferedInputStream(open.getInputStream());
            OutputStream out = open.getOutputStream();
            Exchange exchange = new Exchange();
            String[] requestLine = readLine(in).split(" ");
            exchange.method = requestLine[0];
            exchange.uri = URI.create(requestLine[1]);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                exchange.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(exchange.headers.get("Expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            exchange.body = readBody(in, exchange.headers);
            try {
                String target = exchange.headers.get("X-Amz-Target");
                if (target == null) {
                    s3.handle(exchange);
                } else {
                    cognito(exchange, target);
                }
            } catch (RuntimeException e) {
                exchange.responseHeaders.clear();
                // A handler failure becomes a 500 with the exception's text as plain text, not the
                // XML or JSON error document that AWS services send.
                exchange.reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            // The reason phrase is only "OK" below 300 and "Error" otherwise, not the standard
            // phrase for the status code.
            StringBuilder head = new StringBuilder("HTTP/1.1 " + exchange.status + (exchange.status < 300 ? " OK" : " Error") + "\r\n");
            exchange.responseHeaders.put("x-amz-request-id", UUID.randomUUID().toString());
            exchange.responseHeaders.put("Content-Length", String.valueOf(exchange.response.length));
            // Each connection carries one request and is then closed, where AWS endpoints keep
            // connections open for reuse.
            exchange.responseHeaders.put("Connection", "close");
            for (Map.Entry<String, String> header : exchange.responseHeaders.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (!exchange.method.equals("HEAD")) {
                out.write(exchange.response);
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no request; nothing to answer
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("Connection closed");
            }
            line.write(c);
        }
        return line.toString("UTF-8").replaceFirst("\r$", "");
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            for (int size = chunkSize(in); size > 0; size = chunkSize(in)) {
                copy(in, body, size);
                readLine(in);
            }
            while (!readLine(in).isEmpty()) {
                // trailers
            }
        } else if (headers.containsKey("Content-Length")) {
            copy(in, body, Long.parseLong(headers.get("Content-Length")));
        }
        return body.toByteArray();
    }

    private static int chunkSize(InputStream in) throws IOException {
        return Integer.parseInt(readLine(in).split(";")[0].trim(), 16);
    }

    private static void copy(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buffer = new byte[65536];
        while (count > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (n < 0) {
                throw new IOException("Body cut short");
            }
            out.write(buffer, 0, n);
            count -= n;
        }
    }

    // Cognito Identity, JSON 1.1. The identity is the one the app's token call gave, sent back as the
    // SDK's provider hands it on; signatures are not checked.
    private static void cognito(Exchange exchange, String target) {
        String body = new String(exchange.body, StandardCharsets.UTF_8);
        JsonObject request = body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
        // Every Cognito operation other than GetCredentialsForIdentity gets
        // UnknownOperationException here, although Cognito Identity itself serves many more
        // operations.
        if (!target.equals("AWSCognitoIdentityService.GetCredentialsForIdentity")) {
            cognitoError(exchange, "UnknownOperationException", target);
            return;
        }
        String identityId = request.has("IdentityId") ? request.get("IdentityId").getAsString() : "";
        JsonObject logins = request.has("Logins") ? request.getAsJsonObject("Logins") : new JsonObject();
        if (identityId.isEmpty()) {
            cognitoError(exchange, "ValidationException", "IdentityId is required");
            return;
        }
        // Any non-empty Logins map is accepted without looking at its tokens, unlike Cognito,
        // which validates the login token for the identity before it hands out credentials.
        if (logins.entrySet().isEmpty()) {
            cognitoError(exchange, "NotAuthorizedException", "No login token for identity " + identityId);
            return;
        }
        JsonObject credentials = new JsonObject();
        // These keys are random and are never checked again by this server, so nothing signed with
        // them would be accepted by AWS itself.
        credentials.addProperty("AccessKeyId", "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase());
        credentials.addProperty("SecretKey", UUID.randomUUID().toString());
        credentials.addProperty("SessionToken", UUID.randomUUID().toString());
        credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
        JsonObject response = new JsonObject();
        response.addProperty("IdentityId", identityId);
        response.add("Credentials", credentials);
        exchange.reply(200, "application/x-amz-json-1.1", response.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void cognitoError(Exchange exchange, String type, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("__type", type);
        error.addProperty("message", message);
        exchange.reply(400, "application/x-amz-json-1.1", error.toString().getBytes(StandardCharsets.UTF_8));
    }
}
