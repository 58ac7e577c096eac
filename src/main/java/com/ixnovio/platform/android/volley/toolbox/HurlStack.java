/*
 * Carries out one request over HttpURLConnection and wraps the result as an Apache HttpResponse,
 * the form BasicNetwork reads. Headers are merged and set, the method is chosen, a POST body is
 * written, and then the status, the whole body and all response headers are copied into a
 * BasicHttpResponse. The connection is disconnected in all cases, which is safe only because the
 * body has been fully buffered first.
 */
package com.ixnovio.platform.android.volley.toolbox;

import com.ixnovio.platform.android.volley.AuthFailureError;
import com.ixnovio.platform.android.volley.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * An {@link HttpStack} over {@link HttpURLConnection}. The whole body is read into memory.
 */
public class HurlStack implements HttpStack {

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Request headers go in first and additional headers second, so on an identical key the
        // additional value wins. The HashMap is case-sensitive, so "Accept" and "accept" would
        // both be sent.
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> requestHeaders = request.getHeaders();
        if (requestHeaders != null) {
            headers.putAll(requestHeaders);
        }
        if (additionalHeaders != null) {
            headers.putAll(additionalHeaders);
        }

        // A malformed url throws MalformedURLException, an IOException, before any response
        // exists, so BasicNetwork reports it as NoConnectionError.
        HttpURLConnection connection = openConnection(new URL(request.getUrl()));
        try {
            // The same value limits the connect phase and each read, so BasicNetwork sees a
            // timeout from either stage.
            int timeoutMs = request.getTimeoutMs();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }

            // Only GET and POST are handled. Any other method throws IllegalStateException, which
            // BasicNetwork's IOException handlers do not catch.
            switch (request.getMethod()) {
                case Request.Method.GET:
                    connection.setRequestMethod("GET");
                    break;
                case Request.Method.POST:
                    connection.setRequestMethod("POST");
                    writeBody(connection, request);
                    break;
                default:
                    throw new IllegalStateException("Unknown method: " + request.getMethod());
            }

            // getResponseCode returns -1 when the reply is not valid HTTP; raising IOException
            // here lets BasicNetwork report it as a network failure.
            int statusCode = connection.getResponseCode();
            if (statusCode == -1) {
                throw new IOException("Could not read the response code");
            }
            // The protocol version is always written as HTTP/1.1, whatever the server actually
            // used.
            BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                    new ProtocolVersion("HTTP", 1, 1), statusCode, connection.getResponseMessage()));

            InputStream in;
            // For 400 and above the body is on the error stream. If getInputStream throws for a
            // failing status, the error stream is used instead; it may be null, which readFully
            // turns into an empty body.
            try {
                in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            } catch (IOException e) {
                in = connection.getErrorStream();
            }
            // The body is copied into memory so the entity stays readable after disconnect in the
            // finally block.
            ByteArrayEntity entity = new ByteArrayEntity(readFully(in));
            if (connection.getContentType() != null) {
                entity.setContentType(connection.getContentType());
            }
            response.setEntity(entity);

            // Every value of a repeated header is added separately; BasicNetwork's map later keeps
            // only the last one.
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() == null) {
                    continue; // the status line
                }
                for (String value : header.getValue()) {
                    response.addHeader(header.getKey(), value);
                }
            }
            return response;
        } finally {
            // Runs on success and on every exception, including the IllegalStateException for an
            // unknown method.
            connection.disconnect();
        }
    }

    /** Opens the connection; tests may override this. */
    protected HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    private static void writeBody(HttpURLConnection connection, Request<?> request)
            throws IOException, AuthFailureError {
        // A null body means nothing is written, so a POST goes out with no content and no
        // Content-Type set here.
        byte[] body = request.getBody();
        if (body == null) {
            return;
        }
        // Must be set before getOutputStream, which otherwise refuses to open a stream.
        connection.setDoOutput(true);
        // Set after the header loop, so it replaces any Content-Type the request put in its own
        // headers.
        connection.setRequestProperty("Content-Type", request.getBodyContentType());
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    /**
     * A null stream gives an empty array, so the entity never wraps null. The stream is always
     * closed, even when a read fails.
     */
    private static byte[] readFully(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
