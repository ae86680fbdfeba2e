/*
 * Volley POST that sends the given JSON object as the body and hands the JSON object reply or the
 * error to the caller's listeners.
 */
package com.solbelio.v3

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

// Transaction Request (POST)
class JoinTransactionRequest(
    url: String,
    body: JSONObject,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonObjectRequest(Method.POST, url, body, listener, errorListener) {

    /**
     * Fresh map per call holding only x-api-key.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["x-api-key"] = "YOUR_API_KEY"
        return headers
    }
}
