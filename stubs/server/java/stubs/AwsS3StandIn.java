// Stand-in for AWS S3 written for this project: keeps in memory, per bucket/key, the bytes of the
// uploads the app's TransferUtility makes (PutObject; multipart initiate, upload part, complete,
// abort). Served by AwsStandIn.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AwsS3StandIn {

    private static final Pattern PART = Pattern.compile("<Part>(.*?)</Part>", Pattern.DOTALL);
    private static final Pattern PART_NUMBER = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>");
    private static final Pattern ETAG = Pattern.compile("<ETag>(.*?)</ETag>", Pattern.DOTALL);

    final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Open multipart uploads: upload id to "bucket/key" and the parts received so far. */
    private final Map<String, String> uploadKeys = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, byte[]>> uploadParts = new ConcurrentHashMap<>();

    void handle(AwsStandIn.Exchange exchange) throws IOException {
        // The SDK sends path-style requests to an endpoint that is an IP address: /bucket/key.
        String bucketAndKey = exchange.uri.getPath().substring(1);
        Map<String, String> query = query(exchange.uri.getRawQuery());
        String method = exchange.method;
        String uploadId = query.get("uploadId");
        // Bucket-level calls such as listing or creating a bucket get 400 InvalidRequest here,
        // while S3 serves them.
        if (bucketAndKey.indexOf('/') <= 0 || bucketAndKey.endsWith("/")) {
            error(exchange, 400, "InvalidRequest", "Only object requests are served");
        } else if (method.equals("POST") && query.containsKey("uploads")) {
            uploadId = UUID.randomUUID().toString();
            uploadKeys.put(uploadId, bucketAndKey);
            uploadParts.put(uploadId, new ConcurrentHashMap<Integer, byte[]>());
            int slash = bucketAndKey.indexOf('/');
            xml(exchange, "<InitiateMultipartUploadResult><Bucket>" + bucketAndKey.substring(0, slash) + "</Bucket><Key>"
                    + escape(bucketAndKey.substring(slash + 1)) + "</Key><UploadId>" + uploadId
                    + "</UploadId></InitiateMultipartUploadResult>");
        } else if (uploadId != null && !bucketAndKey.equals(uploadKeys.get(uploadId))) {
            error(exchange, 404, "NoSuchUpload", "The specified upload does not exist");
        } else if (method.equals("PUT")) {
            byte[] body = exchange.body;
            String md5 = exchange.headers.get("Content-MD5");
            if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(md5(body)))) {
                error(exchange, 400, "BadDigest", "The Content-MD5 you specified did not match what we received");
                return;
            }
            if (uploadId != null) {
                uploadParts.get(uploadId).put(Integer.valueOf(query.get("partNumber")), body);
            } else {
                objects.put(bucketAndKey, body);
            }
            exchange.responseHeaders.put("ETag", "\"" + hex(md5(body)) + "\"");
            exchange.reply(200, null, new byte[0]);
        } else if (method.equals("POST") && uploadId != null) {
            complete(exchange, uploadId, bucketAndKey);
        } else if (method.equals("DELETE") && uploadId != null) {
            uploadKeys.remove(uploadId);
            uploadParts.remove(uploadId);
            exchange.reply(204, null, new byte[0]);
        } else {
            // GET and HEAD on an object fall through to 405 here, whereas S3 returns the object or
            // its headers; what was uploaded can be read only through the objects map.
            error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource");
        }
    }

    /** Joins the listed parts in part-number order, once each matches the ETag of what was received. */
    private void complete(AwsStandIn.Exchange exchange, String uploadId, String bucketAndKey) throws IOException {
        Map<Integer, byte[]> received = uploadParts.get(uploadId);
        // Sorting by part number lets the parts be listed in any order here, with a repeated
        // number keeping its last ETag; S3 rejects a list that is not in ascending order with
        // InvalidPartOrder.
        Map<Integer, String> listed = new TreeMap<>();
        Matcher part = PART.matcher(new String(exchange.body, StandardCharsets.UTF_8));
        while (part.find()) {
            Matcher number = PART_NUMBER.matcher(part.group(1));
            Matcher etag = ETAG.matcher(part.group(1));
            if (!number.find() || !etag.find()) {
                error(exchange, 400, "MalformedXML", "A part lacks its PartNumber or ETag");
                return;
            }
            listed.put(Integer.valueOf(number.group(1)), etag.group(1).replace("&quot;", "").replace("\"", "").trim());
        }
        if (listed.isEmpty()) {
            error(exchange, 400, "MalformedXML", "No parts were listed");
            return;
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        ByteArrayOutputStream digests = new ByteArrayOutputStream();
        for (Map.Entry<Integer, String> entry : listed.entrySet()) {
            byte[] bytes = received.get(entry.getKey());
            // No minimum part size is checked here, while S3 answers EntityTooSmall when any part
            // but the last is under 5 MB.
            if (bytes == null || !hex(md5(bytes)).equals(entry.getValue())) {
                error(exchange, 400, "InvalidPart", "Part " + entry.getKey() + " was not uploaded as listed");
                return;
            }
            whole.write(bytes);
            digests.write(md5(bytes));
        }
        objects.put(bucketAndKey, whole.toByteArray());
        uploadKeys.remove(uploadId);
        uploadParts.remove(uploadId);
        int slash = bucketAndKey.indexOf('/');
        xml(exchange, "<CompleteMultipartUploadResult><Location>/" + escape(bucketAndKey) + "</Location><Bucket>"
                + bucketAndKey.substring(0, slash) + "</Bucket><Key>" + escape(bucketAndKey.substring(slash + 1))
                + "</Key><ETag>\"" + hex(md5(digests.toByteArray())) + "-" + listed.size()
                + "\"</ETag></CompleteMultipartUploadResult>");
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void xml(AwsStandIn.Exchange exchange, String body) {
        exchange.reply(200, "application/xml",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    private static void error(AwsStandIn.Exchange exchange, int status, String code, String message) {
        exchange.reply(status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>"
                + code + "</Code><Message>" + escape(message) + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
