// Part of the stand-in for AWS written for this project. The SDK (2.2.13) loads this request handler
// for its S3 and Cognito Identity clients through the class-path files
// com/amazonaws/services/{s3,cognitoidentity}/request.handler2s in stubs/server/resources. It sends
// each request to the endpoint the regions override file gives for the service, scheme included:
// the SDK drops that scheme for HTTPS, and AmazonS3Client reads no regions at all but always names
// s3.amazonaws.com. With no http:// endpoint in the regions, requests are left as they are.
package stubs;

import com.amazonaws.Request;
import com.amazonaws.Response;
import com.amazonaws.handlers.RequestHandler2;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.RegionUtils;

import java.net.URI;

public class AwsEndpointHandler extends RequestHandler2 {

    private static final String S3_HOSTNAME = "s3.amazonaws.com";

    @Override
    public void beforeRequest(Request<?> request) {
        String host = request.getEndpoint().getHost();
        boolean s3 = host.endsWith(S3_HOSTNAME);
        Region region = RegionUtils.getRegion(AwsStandIn.REGION);
        String endpoint = region == null ? null : region.getServiceEndpoint(s3 ? "s3" : "cognito-identity");
        if (endpoint == null || !endpoint.startsWith("http://")) {
            return;
        }
        if (s3 && host.length() > S3_HOSTNAME.length()) {
            // Virtual-host-style bucket.s3.amazonaws.com/key becomes path-style /bucket/key.
            String bucket = host.substring(0, host.length() - S3_HOSTNAME.length() - 1);
            String key = request.getResourcePath() == null ? "" : request.getResourcePath();
            request.setResourcePath(bucket + "/" + (key.startsWith("/") ? key.substring(1) : key));
        }
        request.setEndpoint(URI.create(endpoint));
    }

    @Override
    public void afterResponse(Request<?> request, Response<?> response) {
    }

    @Override
    public void afterError(Request<?> request, Response<?> response, Exception e) {
    }
}
