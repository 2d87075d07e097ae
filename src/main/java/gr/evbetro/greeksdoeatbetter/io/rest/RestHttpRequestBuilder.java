/*
 * Assembles Apache GET and POST requests for one URL using headers collected beforehand. Headers
 * are added through the chaining add methods, and then a build method creates the request. A GET
 * carries the headers as given. A JSON POST sends its body as UTF-8 application/json, and a form
 * POST sends URL-encoded pairs; each POST adds its own Content-Type.
 */
package gr.evbetro.greeksdoeatbetter.io.rest;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class RestHttpRequestBuilder {

    private String requestUrl;
    /**
     * Shared by every build call on this builder. The POST builders append to it, so a later build
     * on the same builder sends those headers again.
     */
    private List<Header> headers;

    public RestHttpRequestBuilder(String requestUrl) {
        this.requestUrl = requestUrl;
        headers = new ArrayList<>();
    }

    public RestHttpRequestBuilder addHeader(Header header) {
        if (header != null) {
            headers.add(header);
        }
        return this;
    }

    public RestHttpRequestBuilder addHeaders(List<Header> headers) {
        if (headers != null) {
            this.headers.addAll(headers);
        }
        return this;
    }

    public HttpUriRequest buildGetRequest() {
        HttpGet request = new HttpGet(requestUrl);

        // Headers are set only when some were added, leaving an empty GET with none.
        if (headers.size() > 0) {
            request.setHeaders(headers.toArray(new Header[headers.size()]));
        }

        return request;
    }

    public HttpUriRequest buildPostRequest(JSONObject postJsonBody) {
        // A null body becomes an empty string, which the string overload sends with no entity.
        return postJsonBody != null ? buildPostRequest(postJsonBody.toString()) : buildPostRequest("");
    }

    public HttpUriRequest buildPostRequest(String postStringBody) {
        HttpPost request = new HttpPost(requestUrl);

        try {
            // An empty body sends no entity, but the JSON Content-Type header below is still
            // added.
            if (!TextUtils.isEmpty(postStringBody)) {
                StringEntity entity = new StringEntity(postStringBody, HTTP.UTF_8);
                entity.setContentType("application/json");
                request.setEntity(entity);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        headers.add(new BasicHeader(HTTP.CONTENT_TYPE, "application/json; charset=utf-8"));
        headers.add(new BasicHeader("Accept-Language", "en-US,en;q=0.8,be;q=0.6,ru;q=0.4"));

        // setHeaders replaces any headers already on the request with the builder's full list.
        request.setHeaders(headers.toArray(new Header[headers.size()]));

        return request;
    }

    public HttpUriRequest buildPostRequest(List<NameValuePair> nameValuePairs) {
        HttpPost request = new HttpPost(requestUrl);

        try {
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Replaces no earlier Content-Type; it is appended to whatever headers the caller added.
        headers.add(new BasicHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded"));

        request.setHeaders(headers.toArray(new Header[headers.size()]));

        return request;
    }

}
