/*
 * Volley GET with no body whose JSON object reply or error goes to the caller's listeners.
 */
package com.solbelio.v3

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

// GET request carrying the API key header
class FetchMatchesVpsRequest(
    url: String,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonObjectRequest(Method.GET, url, null, listener, errorListener) {

    /**
     * Builds a new map on each call, so only x-api-key is sent and any base headers are replaced.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        // Attaching shared secret key
        headers["x-api-key"] = "YOUR_API_KEY"
        return headers
    }
}
