/*
 * Volley GET sending no body; the parsed JSON object reply or any error goes to the caller's
 * listeners.
 */
package com.solbelio.v3

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

// Room Details Request (GET)
class RoomDetailsRequest(
    url: String,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonObjectRequest(Method.GET, url, null, listener, errorListener) {

    /**
     * Only x-api-key is sent; base headers are not merged.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["x-api-key"] = "YOUR_API_KEY"
        return headers
    }
}
