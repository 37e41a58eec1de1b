/*
 * Volley request whose response body is parsed as a JSON array, optionally sending a JSON array as
 * the request body.
 */
package app.common;

import androidx.annotation.Nullable;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends JsonRequest<JSONArray> {
	public JsonArrayRequest(String url, Response.Listener<JSONArray> listener,
			@Nullable Response.ErrorListener errorListener) {
		// Method 0 is GET in Volley's Request.Method, and no body is sent.
		super(0, url, null, listener, errorListener);
	}

	public JsonArrayRequest(
            int method, String url, @Nullable JSONArray jsonRequest,
			Response.Listener<JSONArray> listener, @Nullable Response.ErrorListener errorListener) {
		// A null array sends no body; otherwise its string form is the body.
		super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(),
				listener, errorListener);
	}

	@Override
	public final Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes the bytes with the charset named in the Content-Type header, falling back to
			// utf-8 when none is given.
			String jsonString =
				new String(
						response.data,
					HttpHeaderParser.parseCharset(response.headers, "utf-8"));


			// Cache headers are parsed alongside so Volley can cache the array; malformed JSON or
			// an unsupported charset both become ParseError.
			return Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}
}
