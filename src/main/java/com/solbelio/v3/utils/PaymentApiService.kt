/*
 * Calls a backend payment server over HTTP on the IO dispatcher: one suspend function asks whether
 * payment verification is enabled, and the other posts a payment ID with the user's UID and name
 * for redemption. Both read the base URL and API key from string resources and go through shared
 * GET/POST helpers that send the key in an x-api-key header. The helpers return the body as text,
 * reading the error stream for failed responses so the server's error body still reaches the
 * caller. The public functions catch every exception and return false or a failure JSON instead of
 * throwing.
 */
package com.solbelio.v3.utils

import android.content.Context
import android.util.Log
import com.solbelio.v3.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

/**
 * PaymentApiService — communicates with the backend payment server.
 */
object PaymentApiService {

    private const val TAG = "PaymentApiService"

    /**
     * Check if the payment verification system is enabled.
     */
    suspend fun isPaymentSystemEnabled(context: Context): Boolean =
        withContext(Dispatchers.IO) {
            try {
                val baseUrl = context.getString(R.string.api_base_url)
                val apiKey  = context.getString(R.string.api_secret_key)
                val response = httpGet("$baseUrl/payment/status", apiKey)
                val json = JSONObject(response)
                // optBoolean gives false when "enabled" is missing or not a boolean, so
                // {"enabled": true} yields true but {} yields false.
                json.optBoolean("enabled", false)
            } catch (e: Exception) {
                Log.e(TAG, "Error checking payment system status", e)
                // Network, JSON and resource errors all end here, so callers treat a failed check
                // the same as a disabled system.
                false
            }
        }

    /**
     * Redeem a payment ID through the backend.
     *
     * @param paymentId  The payment ID
     * @param userUid    The current user's UID
     * @param userName   The current user's display name
     * @return the server's JSON response, or { "success": false, "error": "..." } on failure
     */
    suspend fun redeemPaymentId(
        context: Context,
        paymentId: String,
        userUid: String,
        userName: String
    ): JSONObject = withContext(Dispatchers.IO) {
        try {
            val baseUrl = context.getString(R.string.api_base_url)
            val apiKey  = context.getString(R.string.api_secret_key)

            val body = JSONObject().apply {
                put("payment_id", paymentId)
                put("user_uid", userUid)
                put("user_name", userName)
            }

            val response = httpPost("$baseUrl/payment/redeem", body.toString(), apiKey)
            // A body that is not JSON, such as an HTML error page, makes this throw, and the catch
            // below turns it into the failure object.
            JSONObject(response)
        } catch (e: Exception) {
            Log.e(TAG, "Error redeeming payment ID", e)
            // Builds the success/error shape described in the doc comment, so callers can read the
            // same keys whether the request or the parse failed.
            JSONObject().apply {
                put("success", false)
                put("error", "Network error: ${e.message}")
            }
        }
    }

    // ─── HTTP helpers ───

    private fun httpGet(urlStr: String, apiKey: String): String {
        val url = URL(urlStr)
        val conn = url.openConnection() as HttpURLConnection
        conn.apply {
            requestMethod = "GET"
            connectTimeout = 15000
            readTimeout    = 15000
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("x-api-key", apiKey)
        }
        return try {
            // For HTTP error statuses getInputStream throws, which moves control to the catch so
            // the error body can be read instead.
            val reader = BufferedReader(InputStreamReader(conn.inputStream))
            reader.readText().also { reader.close() }
        } catch (e: Exception) {
            // read error stream if available
            try {
                // When there is no error body, errorStream is null and this throws, so the
                // original exception is rethrown.
                val reader = BufferedReader(InputStreamReader(conn.errorStream))
                reader.readText().also { reader.close() }
            } catch (ignored: Exception) { throw e }
        } finally {
            // Runs after either branch returns or throws, so the connection is released on every
            // path.
            conn.disconnect()
        }
    }

    private fun httpPost(urlStr: String, jsonBody: String, apiKey: String): String {
        val url = URL(urlStr)
        val conn = url.openConnection() as HttpURLConnection
        conn.apply {
            requestMethod = "POST"
            connectTimeout = 15000
            readTimeout    = 15000
            // Must be set before outputStream is requested below, or writing the body fails.
            doOutput       = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("x-api-key", apiKey)
        }

        // Send body
        OutputStreamWriter(conn.outputStream).apply {
            write(jsonBody)
            flush()
            // Closing the writer finishes sending the body before the response stream is read.
            close()
        }

        return try {
            val reader = BufferedReader(InputStreamReader(conn.inputStream))
            reader.readText().also { reader.close() }
        } catch (e: Exception) {
            try {
                val reader = BufferedReader(InputStreamReader(conn.errorStream))
                reader.readText().also { reader.close() }
            } catch (ignored: Exception) { throw e }
        } finally {
            conn.disconnect()
        }
    }
}
