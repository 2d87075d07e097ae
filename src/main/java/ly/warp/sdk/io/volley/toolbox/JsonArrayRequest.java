package ly.warp.sdk.io.volley.toolbox;

import java.io.UnsupportedEncodingException;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A request for retrieving a {@link JSONArray} response body at a given URL.
 */
public class JsonArrayRequest extends JsonRequest<JSONArray> {

    /**
     * Creates a new request.
     *
     * @param url           URL to fetch the JSON at
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener
     */
    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener,
            Response.ErrorListener errorListener) {
        // Always a GET with no request body.
        super(Method.GET, url, null, listener, errorListener);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response headers. A charset name the platform does not
            // know gives UnsupportedEncodingException.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // The cache entry is derived from the same response's headers.
            return Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {

            return Response.error(new ParseError(e));

        } catch (JSONException je) {

            // A body that is not a JSON array, such as an object, is reported as a ParseError
            // instead of thrown.
            return Response.error(new ParseError(je));
        }
    }
}
