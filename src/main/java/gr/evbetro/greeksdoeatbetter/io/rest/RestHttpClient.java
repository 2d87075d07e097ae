/*
 * Sends Apache HttpClient requests through one process-wide client and turns each reply into a
 * RestHttpResponse. The static request methods create a short-lived RestHttpClient whose
 * constructor builds the shared client on first use. execute then runs the request with a fresh
 * cookie store and reads the body as text. It throws HttpResponseException when HttpStatusCodes
 * does not count the status as success. The shared client pools connections across threads, waits
 * up to 40 seconds, retries after I/O failures and uses a TLS socket factory for https.
 */
package gr.evbetro.greeksdoeatbetter.io.rest;

import gr.evbetro.greeksdoeatbetter.io.rest.exceptions.HttpResponseException;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class RestHttpClient {

	private static final String SCHEME_NAME_HTTP = "http";
	private static final String SCHEME_NAME_HTTPS = "https";
	private static final int SCHEME_PORT_HTTP = 80;
	private static final int SCHEME_PORT_HTTPS = 443;

	/**
	 * Both timeouts are in milliseconds: 40 seconds to connect and 40 seconds of waiting for data
	 * on the socket.
	 */
	private final int CONNECTION_TIMEOUT = 40000;
	private final int SOCKET_TIMEOUT = 40000;

    /**
     * Shared by every instance and assigned only inside the class lock in the constructor.
     */
    private static HttpClient sClient;

	/**
	 * sClient is built on the first construction only, under the class lock so that threads
	 * starting together share one, and then reused along with its connection pool.
	 */
	private RestHttpClient() {
        synchronized (RestHttpClient.class) {
            if (sClient == null)
                sClient = getHttpClient();
        }
	}

	/**
	 * Builds a new client on each call; only the constructor's first call is kept in sClient.
	 * DefaultHttpClient calls createClientConnectionManager lazily, so the timeouts, retry handler
	 * and schemes are applied when the client first needs its connection manager.
	 */
	public HttpClient getHttpClient() {
		return new DefaultHttpClient() {
			@Override
			protected ClientConnectionManager createClientConnectionManager() {
				SchemeRegistry registry = new SchemeRegistry();
				// https uses port 443 and http port 80 when a URL names no port.
				registry.register(new Scheme(SCHEME_NAME_HTTPS, getHttpsSocketFactory(), SCHEME_PORT_HTTPS));
				registry.register(new Scheme(SCHEME_NAME_HTTP, PlainSocketFactory.getSocketFactory(), SCHEME_PORT_HTTP));

                HttpParams params = getParams();
                HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

                // Request retry strategy
				setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(2, true));

                // The thread-safe manager lets several threads use sClient at the same time.
                return new ThreadSafeClientConnManager(params, registry);
            }

			// If building the TLS factory throws, this falls back to the library's default SSL
			// factory so https still gets a working factory.
			protected SocketFactory getHttpsSocketFactory() {
				SSLSocketFactory socketFactory;
				try {
					socketFactory = new TLSSocketFactory();
					// The browser-compatible verifier accepts wildcard names in certificates.
					socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				} catch (Exception e) {
					e.printStackTrace();
					socketFactory = SSLSocketFactory.getSocketFactory();
				}
				return socketFactory;
			}
		};
	}

	public RestHttpResponse execute(HttpUriRequest request, List<Cookie> cookies) throws IOException {
        // Each request has its own cookie store in its own context, so it carries only the
        // cookies passed in, or none, whatever other threads send through the shared client.
        BasicCookieStore cookieStore = new BasicCookieStore();
        if (cookies != null && !cookies.isEmpty()) {
            cookieStore.addCookies(cookies.toArray(new Cookie[cookies.size()]));
        }
        HttpContext context = new BasicHttpContext();
        context.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

        HttpResponse response = sClient.execute(request, context);

        String responseAsString;

        // A reply without a body becomes "{}", so callers parsing JSON get an empty object instead
        // of null.
        if (response.getEntity() == null) {
            responseAsString = "{}";
        } else {
            // Reads the whole body into memory, using UTF-8 unless the response declares its own
            // charset.
            responseAsString = EntityUtils.toString(response.getEntity(), "UTF-8");
        }

        StatusLine responseStatusLine = response.getStatusLine();

        // The cookie list holds the cookies sent plus any the server set in this reply, because
        // the client stores response cookies in this request's store.
        RestHttpResponse restResponse = new RestHttpResponse(responseStatusLine.getStatusCode(), responseStatusLine.getReasonPhrase(), responseAsString, cookieStore.getCookies());

		// The exception is built from the complete response, with status, body and cookies
		// included.
		if (!HttpStatusCodes.isSuccess(responseStatusLine.getStatusCode()))
			throw new HttpResponseException(restResponse);

		return restResponse;
	}

    public static RestHttpResponse request(HttpUriRequest request) throws IOException {
        return request(request, null);
    }

    /**
     * Each call makes a new instance, which only checks the lock; the HTTP client and its pooled
     * connections are reused.
     */
    public static RestHttpResponse request(HttpUriRequest request, List<Cookie> cookies) throws IOException {
        return new RestHttpClient().execute(request, cookies);
    }

    /**
     * Creates its sockets from a TLS SSLContext initialised with the platform's default key and
     * trust managers.
     */
    private class TLSSocketFactory extends SSLSocketFactory {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TLSSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super((KeyStore) null);

            // Default platform trust managers
            sslContext.init(null, null, null);
        }

        /**
         * Wraps an already open socket in TLS, as when the connection is tunnelled through a
         * proxy.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

}
