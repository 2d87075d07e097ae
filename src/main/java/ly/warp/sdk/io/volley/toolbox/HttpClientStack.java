/*
 * Executes Volley requests through the Apache HttpClient. performRequest turns a Volley Request
 * plus extra headers into a GET, POST, PUT or DELETE HttpUriRequest and runs it on one client held
 * in a static field, so every instance shares that client and its connection pool. The client is
 * built lazily, in the constructor or on the first request. It uses a thread-safe connection
 * manager, 30-second connect and read timeouts, and plain sockets on port 80. On port 443 it uses
 * sockets from a TLS SSLContext with browser-compatible host checks, or the library's default SSL
 * factory if that factory can't be built.
 */
package ly.warp.sdk.io.volley.toolbox;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import ly.warp.sdk.utils.constants.WarpConstants;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientStack implements HttpStack {

    /**
     * Static, so it outlives any one stack; it stays null until a constructor or performRequest
     * first builds it.
     */
    private static HttpClient mClient;

    /**
     * Both timeouts are in milliseconds as HttpConnectionParams expects them, so 30000 means 30
     * seconds for connecting and 30 seconds of read inactivity.
     */
    private final int CONNECTION_TIMEOUT = 30000;
    private final int SOCKET_TIMEOUT = 30000;

    private static final String SCHEME_NAME_HTTPS = "https";
    private static final String SCHEME_NAME_HTTP = "http";

    private static final int SCHEME_PORT_HTTPS = 443;
    private static final int SCHEME_PORT_HTTP = 80;

    public HttpClientStack() {
        if (mClient == null) {
            mClient = getHttpClient();
        }
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {

        // Repeats the constructor's lazy build, so a request never runs on a null client.
        if (mClient == null) {
            mClient = getHttpClient();
        }

        // Any IOException from the network, and the AuthFailureError that request.getHeaders may
        // throw while the request is built, go to Volley unchanged.
        return mClient.execute(createHttpRequest(request, additionalHeaders));
    }

    /**
     * Creates HttpUriRequest for specified request and the additional headers.
     *
     * @param request           to execute
     * @param additionalHeaders headers to include in the request
     * @return an HttpUriRequest
     * @throws AuthFailureError authentication failed
     */

    private HttpUriRequest createHttpRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws AuthFailureError {
        HttpUriRequest httpRequest = null;
        List<Header> headers = new ArrayList<Header>();

        // Request headers are added before the additional ones, and the list keeps duplicates. If
        // both maps name the same header, both copies are sent.
        Map<String, String> requestHeaders = request.getHeaders();

        // headers of request by header class
        if (requestHeaders != null) {
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                headers.add(new BasicHeader(header.getKey(), header.getValue()));
            }
        }

        // additional headers of warply
        if (additionalHeaders != null) {
            for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
                headers.add(new BasicHeader(header.getKey(), header.getValue()));
            }
        }

        // The method must be one of the four constants below; any other value, such as HEAD or
        // PATCH, ends in IllegalStateException.
        switch (request.getMethod()) {
            case Request.Method.GET: {

                HttpGet httpGet = new HttpGet(request.getUrl());

                // A GET with no headers leaves the HttpGet's header array untouched instead of
                // setting an empty one.
                if (headers.size() > 0) {
                    httpGet.setHeaders(headers.toArray(new Header[headers.size()]));
                }

                httpRequest = httpGet;
                break;
            }
            case Request.Method.POST: {

                HttpPost httpPost = new HttpPost(request.getUrl());

                // POST and PUT always carry a Content-Type header taken from the request, even
                // when getBody returns null and no entity is attached.
                headers.add(new BasicHeader("Content-Type", request.getBodyContentType()));
                httpPost.setHeaders(headers.toArray(new Header[headers.size()]));


                byte[] body = request.getBody();

                // A null body sends the request without an entity. The entity also carries the
                // content type, so Content-Type is set both as a header and on the entity.
                if (body != null) {
                    ByteArrayEntity byteEntry = new ByteArrayEntity(body);
                    byteEntry.setContentType(new BasicHeader("Content-Type", request.getBodyContentType()));
                    httpPost.setEntity(byteEntry);
                }

                httpRequest = httpPost;
                break;
            }
            case Request.Method.PUT: {

                HttpPut httpPut = new HttpPut(request.getUrl());

                headers.add(new BasicHeader("Content-Type", request.getBodyContentType()));
                httpPut.setHeaders(headers.toArray(new Header[headers.size()]));

                byte[] body = request.getBody();

                if (body != null) {
                    ByteArrayEntity byteEntry = new ByteArrayEntity(body);
                    byteEntry.setContentType(new BasicHeader("Content-Type", request.getBodyContentType()));
                    httpPut.setEntity(byteEntry);
                }

                httpRequest = httpPut;
                break;
            }
            case Request.Method.DELETE: {

                HttpDelete httpDelete = new HttpDelete(request.getUrl());

                if (headers.size() > 0) {
                    httpDelete.setHeaders(headers.toArray(new Header[headers.size()]));
                }

                httpRequest = httpDelete;
                break;
            }
            // Reached for any method constant outside GET, POST, PUT and DELETE, so httpRequest is
            // never returned as null.
            default:
                throw new IllegalStateException("Unknown request method.");
        }

        return httpRequest;
    }

    /**
     * Each call builds a new client. Only the static mClient reuses one.
     */
    public HttpClient getHttpClient() {
        return new DefaultHttpClient() {
            @Override
            protected ClientConnectionManager createClientConnectionManager() {
                // Runs while DefaultHttpClient sets up its connection manager. It maps "https" to
                // the TLS factory on 443 and "http" to plain sockets on 80; URLs with other
                // schemes have no registered factory.
                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme(SCHEME_NAME_HTTPS, getHttpsSocketFactory(), SCHEME_PORT_HTTPS));
                registry.register(new Scheme(SCHEME_NAME_HTTP, PlainSocketFactory.getSocketFactory(), SCHEME_PORT_HTTP));

                // The timeouts are written into the client's own params, and the same params
                // object is passed to the connection manager.
                HttpParams params = this.getParams();
                HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

                // The thread-safe manager lets the shared static client serve requests from
                // several Volley threads at once.
                return new org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager(params, registry);
            }

            /**
             * Returns a {@link SSLSocketFactory} for the {@code https} scheme.
             * Tries to set the factory to use TLS, then falls back to using
             * {@link SSLSocketFactory#getSocketFactory()} if that fails.
             *
             * @return {@code SSLSocketFactory} for https
             */
            protected SocketFactory getHttpsSocketFactory() {
                SSLSocketFactory factory;
                try {
                    // Building TLSSocketFactory runs its field initializer and SSLContext.init, so
                    // a missing TLS algorithm or a key-setup failure throws here.
                    factory = new TLSSocketFactory();
                    factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                } catch (Exception e) {
                    if (WarpConstants.DEBUG) {
                        e.printStackTrace();
                    }
                    // Reached on any exception above. The stack trace is printed only in debug
                    // builds, and https then falls back to the library's default SSL socket
                    // factory.
                    factory = SSLSocketFactory.getSocketFactory();
                }
                return factory;
            }
        };
    }

    /**
     * Extends the Apache SSLSocketFactory only to fit the scheme registry. Both socket methods
     * ignore the base class's own context and take sockets from sslContext.
     */
    private class TLSSocketFactory extends SSLSocketFactory {

        /**
         * Initialized when each instance is created, before the constructor body runs. That is why
         * the constructor declares NoSuchAlgorithmException.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TLSSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            // The base constructor needs a trust store argument; this cast selects the KeyStore
            // overload. The sockets themselves come from sslContext.
            super((KeyStore) null);
            // Use the platform's default trust managers
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // Wraps an already connected socket in TLS, for example a tunnel opened through a
            // proxy, and checks the certificate's host as the base class does.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected TLS socket from sslContext. The connection manager then
            // connects it to the host and port.
            return sslContext.getSocketFactory().createSocket();
        }
    }

}
