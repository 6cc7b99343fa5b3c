// Stand-in for AWS written for this project: one local HTTP server on 127.0.0.1 that plays Cognito
// Identity (GetCredentialsForIdentity, the one call the SDK's developer-authenticated flow makes) and
// S3 (AwsS3StandIn). start() writes a regions override file naming it for us-east-1 and sets
// com.amazonaws.regions.RegionUtils.fileOverride; AwsEndpointHandler makes the SDK's clients use it.
package stubs;

import com.amazonaws.regions.RegionUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AwsStandIn {

    static final String OVERRIDE_PROPERTY = "com.amazonaws.regions.RegionUtils.fileOverride";
    /** The region the app names (Regions.US_EAST_1); s3.amazonaws.com is in it too. */
    static final String REGION = "us-east-1";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final AwsS3StandIn s3 = new AwsS3StandIn();
    private final File regionsFile;

    private AwsStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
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
        return server.getAddress().getPort();
    }

    /** Stored objects' bytes by "bucket/key". */
    public Map<String, byte[]> objects() {
        return s3.objects;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        System.clearProperty(OVERRIDE_PROPERTY);
        regionsFile.delete();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
            if (target == null) {
                s3.handle(exchange);
            } else {
                cognito(exchange, target);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // Cognito Identity, JSON 1.1. The identity is the one the app's token call gave, sent back as the
    // SDK's provider hands it on; signatures are not checked.
    private void cognito(HttpExchange exchange, String target) throws IOException {
        String body = new String(AwsS3StandIn.readBody(exchange), StandardCharsets.UTF_8);
        JsonObject request = body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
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
        if (logins.entrySet().isEmpty()) {
            cognitoError(exchange, "NotAuthorizedException", "No login token for identity " + identityId);
            return;
        }
        JsonObject credentials = new JsonObject();
        credentials.addProperty("AccessKeyId", "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase());
        credentials.addProperty("SecretKey", UUID.randomUUID().toString());
        credentials.addProperty("SessionToken", UUID.randomUUID().toString());
        credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
        JsonObject response = new JsonObject();
        response.addProperty("IdentityId", identityId);
        response.add("Credentials", credentials);
        send(exchange, 200, "application/x-amz-json-1.1", response.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void cognitoError(HttpExchange exchange, String type, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("__type", type);
        error.addProperty("message", message);
        send(exchange, 400, "application/x-amz-json-1.1", error.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.getResponseHeaders().set("x-amz-request-id", UUID.randomUUID().toString());
        boolean empty = body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
