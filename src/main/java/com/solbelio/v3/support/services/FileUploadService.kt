/*
 * Sends attachment bytes to the support server's upload.php as a raw POST body. uploadImage turns
 * a Bitmap into JPEG bytes and hands them to uploadFile, which runs the network call on a new
 * thread. The JSON reply decides the outcome: its success flag chooses between onSuccess with the
 * url and file_size, and onError with the server's error text.
 */
package com.solbelio.v3.support.services

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.solbelio.v3.AppConfig
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** Uploads chat attachments to the support backend; callbacks run on the main thread. */
class FileUploadService {
    /**
     * Allows 60 s each for writing and reading; the connect timeout keeps OkHttp's default.
     */
    private val client = OkHttpClient.Builder().writeTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun uploadImage(bitmap: Bitmap, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
        // The name is image_ plus the current time in milliseconds plus .jpg. The file_size from
        // the reply is dropped.
        uploadFile(out.toByteArray().inputStream(), "image_${System.currentTimeMillis()}.jpg", "image/jpeg", { url, _ -> onSuccess(url) }, onError)
    }

    fun uploadFile(inputStream: InputStream, fileName: String, mimeType: String, onSuccess: (String, String) -> Unit, onError: (String) -> Unit) {
        Thread {
            try {
                val body = inputStream.use { it.readBytes() }.toRequestBody(mimeType.toMediaType())
                // The name is URL-encoded into the query string, since the body carries only the
                // raw bytes.
                val url = "${AppConfig.SUPPORT_BASE_URL}/api/upload.php?file_name=${URLEncoder.encode(fileName, "UTF-8")}"
                val request = Request.Builder().url(url).post(body).build()
                // The outcome comes from the JSON alone, whatever the HTTP status. An empty body
                // parses as {} and reports "Upload failed". A body that is not JSON throws here
                // and reaches the catch, which passes the exception message to onError.
                val json = client.newCall(request).execute().use { JSONObject(it.body?.string() ?: "{}") }
                mainHandler.post {
                    if (json.optBoolean("success")) onSuccess(json.getString("url"), json.optString("file_size"))
                    else onError(json.optString("error", "Upload failed"))
                }
            } catch (e: Exception) {
                mainHandler.post { onError(e.message ?: "Upload failed") }
            }
        }.start()
    }
}
