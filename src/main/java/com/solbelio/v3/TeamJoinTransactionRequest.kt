/*
 * Volley POST carrying the given JSON object as its body; the JSON object reply or the error goes
 * to the supplied listeners.
 */
package com.solbelio.v3

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

// Team Join Transaction Request (POST)
class TeamJoinTransactionRequest(
    url: String,
    body: JSONObject,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonObjectRequest(Method.POST, url, body, listener, errorListener) {

    /**
     * New map per call with only x-api-key, replacing the base headers.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["x-api-key"] = "YOUR_API_KEY"
        return headers
    }
}
