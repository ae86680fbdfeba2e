/*
 * Binds a list of chat messages to RecyclerView rows and chooses one of four layouts from the
 * sender and whether the message is audio. Each row is then filled as text with clickable links,
 * an image, a video, a document or a voice clip. Remote videos and voice clips are downloaded on
 * plain threads with one shared OkHttp client into app-specific external storage. The shared
 * downloadingUrls set keeps a URL from being fetched twice at once, and each download ends by
 * posting notifyItemChanged so the row rebinds against the saved file. One MediaPlayer serves
 * every voice row: currentPlayingPosition records which row owns it, a 30 ms seek loop pushes
 * progress into that row through liveRefresh, and stopCurrentAudio must run before another row
 * starts playing.
 */
package com.solbelio.v3.support.adapters

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.solbelio.v3.R
import com.solbelio.v3.support.models.Message
import com.google.android.material.card.MaterialCardView
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The list is held by reference, so whoever changes it must also notify the adapter. Positions
 * captured during binding are indexes into this same list.
 */
class MessagesAdapter(private val messages: MutableList<Message>) :
    RecyclerView.Adapter<MessagesAdapter.ViewHolder>() {

    /**
     * The RecyclerView is kept only so liveRefresh can look up holders that are on screen. While
     * it is null, liveRefresh does nothing.
     */
    override fun onAttachedToRecyclerView(rv: RecyclerView) { super.onAttachedToRecyclerView(rv); recyclerView = rv }
    /**
     * Detaching also stops the seek loop and releases the shared player, so playback cannot
     * continue without a list to show it.
     */
    override fun onDetachedFromRecyclerView(rv: RecyclerView) { super.onDetachedFromRecyclerView(rv); recyclerView = null; releaseMediaPlayer() }

    /**
     * The voice types are tested before the plain ones in getItemViewType, so an audio message
     * from the user gets 3, not 1.
     */
    private val VIEW_TYPE_USER = 1
    private val VIEW_TYPE_ADMIN = 2
    private val VIEW_TYPE_VOICE_USER = 3
    private val VIEW_TYPE_VOICE_ADMIN = 4

    /**
     * Any sender_type other than "user", including null, counts as the admin side. For example,
     * sender "admin" with type "audio" gives 4, and sender "user" with type "image" gives 1.
     */
    override fun getItemViewType(position: Int): Int {
        val message = messages[position]
        return if (message.sender_type == "user" && message.message_type == "audio") VIEW_TYPE_VOICE_USER
        else if (message.sender_type != "user" && message.message_type == "audio") VIEW_TYPE_VOICE_ADMIN
        else if (message.sender_type == "user") VIEW_TYPE_USER
        else VIEW_TYPE_ADMIN
    }

    /**
     * The string id is reduced to its hashCode, so two different ids with the same hash produce
     * the same item id.
     */
    override fun getItemId(position: Int): Long {
        return messages[position].id.hashCode().toLong()
    }

    /**
     * Each layout holds only some of the views the ViewHolder looks up, which is why every holder
     * field is nullable and is always accessed with safe calls.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutRes = when (viewType) {
            VIEW_TYPE_VOICE_USER -> R.layout.support_item_voice_user
            VIEW_TYPE_VOICE_ADMIN -> R.layout.support_item_voice_admin
            VIEW_TYPE_USER -> R.layout.support_item_message_user
            else -> R.layout.support_item_message_admin
        }
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))
    }

    /**
     * Background download and metadata threads post here to touch views or call notifyItemChanged
     * on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var recyclerView: RecyclerView? = null
    /**
     * The same zone is used both to parse created_at in onBindViewHolder and to format it in
     * formatSmartTimestamp, so the displayed clock matches the stored one.
     */
    private val pakistanTz = TimeZone.getTimeZone("Asia/Karachi")
    /**
     * This value only ever grows, so the pop-in animation plays once per position as new rows
     * appear and is not replayed when scrolling back up.
     */
    private var lastAnimatedPosition = -1
    /**
     * A single client is shared by all video and voice downloads, with a 15 s connect timeout and
     * a 60 s read timeout.
     */
    private val okHttpClient = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build()

    // ── Voice Core ───────────────────────────────────────────────────────────
    private var currentMediaPlayer: MediaPlayer? = null
    /**
     * A value of -1 means no row owns the player. Every bind compares this value with its own
     * position to decide whether to show live progress.
     */
    private var currentPlayingPosition = -1
    private val seekHandler = Handler(Looper.getMainLooper())
    /**
     * This holds the only running seek-loop runnable, so stopSeekLoop can remove it from
     * seekHandler.
     */
    private var seekRunnable: Runnable? = null
    /**
     * While true, neither the seek loop nor a rebind writes progress, so the SeekBar thumb stays
     * under the user's finger.
     */
    private var isDraggingSeekBar = false
    /**
     * Maps a URL to its duration in ms. A value of -1 is written while fetchDurationBackground
     * runs; it keeps containsKey true so a second fetch does not start, and binds treat it as
     * unknown. The map is synchronized because background threads write to it.
     */
    private val durationCache = Collections.synchronizedMap(HashMap<String, Int>())
    /**
     * Holds URLs that currently have a download in flight. Video and voice downloads share this
     * set, and each download removes its URL on every outcome.
     */
    private val downloadingUrls = Collections.synchronizedSet(HashSet<String>())

    /**
     * Holders are recycled, so every media section is hidden and the text is cleared first. The
     * type-specific bind then shows only what this message needs.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = messages[position]
        val context = holder.itemView.context
        val isUser = message.sender_type == "user"

        if (position > lastAnimatedPosition) {
            holder.itemView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bubble_pop_in))
            lastAnimatedPosition = position
        }

        holder.mediaCard?.visibility = View.GONE
        holder.imgAttachment?.visibility = View.GONE
        holder.videoContainer?.visibility = View.GONE
        holder.documentContainer?.visibility = View.GONE
        holder.tvMessage?.visibility = View.VISIBLE
        holder.tvMessage?.text = ""

        // Ids starting with "upload_" mark local placeholders that are still being sent; their
        // media is dimmed to 65% opacity.
        val isUploading = message.id.startsWith("upload_")
        holder.mediaCard?.alpha = if (isUploading) 0.65f else 1.0f
        holder.documentContainer?.alpha = if (isUploading) 0.65f else 1.0f

        // created_at is parsed as "yyyy-MM-dd HH:mm:ss" in the Karachi zone. A null value gives
        // "", and a string that fails to parse is shown unchanged through the catch.
        val timeText = try {
            val isoFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            isoFormat.timeZone = TimeZone.getTimeZone("Asia/Karachi")
            val date = message.created_at?.let { isoFormat.parse(it) }
            date?.let { formatSmartTimestamp(it) } ?: ""
        } catch (e: Exception) { message.created_at ?: "" }

        // An "upload_" id takes precedence over a "temp_" id. Only settled messages show their
        // time and, for the user's own messages, a tick.
        if (isUploading) {
            holder.tvTime?.text = "Uploading..."
            holder.imgTick?.visibility = View.GONE
        } else if (message.id.startsWith("temp_")) {
            holder.tvTime?.text = "Sending..."
            holder.imgTick?.visibility = View.GONE
        } else {
            holder.tvTime?.text = timeText
            if (isUser) {
                holder.imgTick?.visibility = View.VISIBLE
                // Read beats delivered, and delivered beats sent. Read shows a double tick with
                // its own tint, delivered shows a double tick with the shared tint, and anything
                // else shows a single tick.
                if (message.is_read) {
                    holder.imgTick?.setImageResource(R.drawable.support_ic_double_tick)
                    holder.imgTick?.setColorFilter(0xFF34B7F1.toInt())
                } else if (message.is_delivered) {
                    holder.imgTick?.setImageResource(R.drawable.support_ic_double_tick)
                    holder.imgTick?.setColorFilter(0x88FFFFFF.toInt())
                } else {
                    holder.imgTick?.setImageResource(R.drawable.support_ic_single_tick)
                    holder.imgTick?.setColorFilter(0x88FFFFFF.toInt())
                }
            } else {
                holder.imgTick?.visibility = View.GONE
            }
        }

        // Any other message_type, including none, is rendered as escaped text with its URLs turned
        // into links.
        when (message.message_type) {
            "image" -> bindImage(holder, message, context)
            "video" -> bindVideo(holder, message, context, position)
            "file" -> bindFile(holder, message, context)
            "audio" -> bindVoice(holder, message, position, context)
            else -> { holder.tvMessage?.text = makeLinkClickable(message.message); holder.tvMessage?.movementMethod = LinkMovementMethod.getInstance() }
        }
    }

    override fun getItemCount() = messages.size

    /**
     * An empty URL falls back to plain text. A caption that matches one of the automatic "sent an
     * image" strings is hidden so only the picture shows.
     */
    private fun bindImage(h: ViewHolder, msg: Message, ctx: Context) {
        if (msg.attachment_url.isNullOrEmpty()) { h.tvMessage?.text = msg.message; return }
        val caption = msg.message.takeIf { it.isNotEmpty() && it != "Admin sent an image" && it != "Sent an image" }
        h.tvMessage?.visibility = if (caption != null) View.VISIBLE else View.GONE
        if (caption != null) h.tvMessage?.text = caption
        h.mediaCard?.visibility = View.VISIBLE
        h.imgAttachment?.visibility = View.VISIBLE
        // Anything that does not start with "http", such as a content URI from a pending upload,
        // is loaded as a Uri. Tapping such a local image does not open the fullscreen viewer.
        val isLocal = !msg.attachment_url.startsWith("http")
        Glide.with(ctx).load(if (isLocal) Uri.parse(msg.attachment_url) else msg.attachment_url)
            .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.support_bg_image_placeholder).into(h.imgAttachment!!)
        h.imgAttachment!!.setOnClickListener { if (!isLocal) showFullscreenImage(ctx, msg.attachment_url) }
    }

    /**
     * A remote video plays only from its downloaded copy. While that copy is missing or empty, the
     * row shows the thumbnail under a spinner and starts an automatic download once per URL.
     */
    private fun bindVideo(h: ViewHolder, msg: Message, ctx: Context, pos: Int) {
        if (msg.attachment_url.isNullOrEmpty()) { h.tvMessage?.text = msg.message; return }
        val caption = msg.message.takeIf { it.isNotEmpty() && it != "Admin sent a video" && it != "Sent a video" }
        h.tvMessage?.visibility = if (caption != null) View.VISIBLE else View.GONE
        if (caption != null) h.tvMessage?.text = caption
        h.mediaCard?.visibility = View.VISIBLE
        h.videoContainer?.visibility = View.VISIBLE
        h.tvVideoSize?.text = msg.file_size_formatted ?: "Video"
        val url = msg.attachment_url
        val isRemote = url.startsWith("http")
        // The local copy is named after the last path segment of the URL, inside the app's
        // Movies/SupportVideos folder.
        val local = if (isRemote) getLocalVideoFile(ctx, url) else null
        if (isRemote && (local == null || !local.exists() || local.length() <= 0L)) {
            h.playOverlay?.visibility = View.GONE; h.downloadOverlay?.visibility = View.VISIBLE; h.videoDownloadProgress?.visibility = View.VISIBLE; h.imgDownloadIcon?.visibility = View.GONE
            Glide.with(ctx).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(h.imgVideoThumb!!)
            if (!downloadingUrls.contains(url)) {
                downloadingUrls.add(url)
                // Written to a ".part" file and renamed only once complete, so a broken download
                // leaves no partial file for the check above to take as the video. A failure
                // touches the holder only if it still shows this row.
                val part = File(local!!.path + ".part")
                // The response is streamed in 16 KB chunks. On success the URL is released and the
                // captured position is rebound, which now finds the file and shows the play
                // overlay. On failure the spinner becomes a download icon whose tap retries
                // through downloadVideo.
                Thread { try {
                    okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                    if (resp.isSuccessful) { val inp = resp.body?.byteStream(); FileOutputStream(part).use { out -> val b = ByteArray(16384); var len: Int; while (inp?.read(b).also{len=it?:-1}!=-1) out.write(b,0,len) }; part.renameTo(local); downloadingUrls.remove(url); mainHandler.post { notifyItemChanged(pos) } }
                    else { downloadingUrls.remove(url); mainHandler.post { if (h.adapterPosition == pos) { h.videoDownloadProgress?.visibility = View.GONE; h.imgDownloadIcon?.visibility = View.VISIBLE; h.downloadOverlay?.setOnClickListener { downloadVideo(ctx, url, h, pos, local) } } } } }
                } catch (_: Exception) { part.delete(); downloadingUrls.remove(url); mainHandler.post { if (h.adapterPosition == pos) { h.videoDownloadProgress?.visibility = View.GONE; h.imgDownloadIcon?.visibility = View.VISIBLE; h.downloadOverlay?.setOnClickListener { downloadVideo(ctx, url, h, pos, local) } } } } }.start()
            }
        } else {
            // A local URL plays directly as a URI, while a remote one plays from the saved file's
            // absolute path.
            val playUrl = if (isRemote) local!!.absolutePath else url
            h.playOverlay?.visibility = View.VISIBLE; h.downloadOverlay?.visibility = View.GONE
            Glide.with(ctx).load(if (isRemote) playUrl else Uri.parse(playUrl)).diskCacheStrategy(DiskCacheStrategy.ALL).into(h.imgVideoThumb!!)
            h.playOverlay?.setOnClickListener { showFullscreenVideo(ctx, playUrl) }
        }
    }

    /**
     * Documents open in whatever app handles ACTION_VIEW for the URL. Both the whole container and
     * the download button do the same thing.
     */
    private fun bindFile(h: ViewHolder, msg: Message, ctx: Context) {
        if (msg.attachment_url.isNullOrEmpty()) { h.tvMessage?.text = msg.message; return }
        h.tvMessage?.visibility = View.GONE; h.documentContainer?.visibility = View.VISIBLE
        val fn = getFileNameFromUrl(msg.attachment_url)
        // The message text is used as the title unless it is empty, "Uploading...", or starts with
        // one of the automatic "Admin sent"/"Sent a" phrases; otherwise the shortened file name is
        // shown.
        h.tvDocName?.text = if (msg.message.isNotEmpty() && !msg.message.startsWith("Admin sent") && !msg.message.startsWith("Sent a") && msg.message != "Uploading...") msg.message else fn
        val typeLabel = getDocTypeLabel(fn)
        val sizeText = msg.file_size_formatted ?: ""
        // For example, the file name "report.pdf" with size "1.2 MB" gives "PDF • 1.2 MB", and the
        // same file with no size gives just "PDF".
        h.tvDocSize?.text = if (sizeText.isNotEmpty()) "$typeLabel • $sizeText" else typeLabel
        val open = View.OnClickListener { openUrl(ctx, msg.attachment_url) }
        h.documentContainer?.setOnClickListener(open); h.btnDocDownload?.setOnClickListener(open)
    }

    // ── VOICE ────────────────────────────────────────────────────────────────

    private enum class VoiceState { UPLOADING, DOWNLOADING, READY }

    /**
     * An "upload_" id or a null URL is treated as uploading. A remote URL becomes READY only once
     * its cached file is larger than 1024 bytes, so a smaller file still counts as not downloaded.
     */
    private fun getVoiceState(context: Context, msg: Message): VoiceState {
        if (msg.id.startsWith("upload_")) return VoiceState.UPLOADING
        val url = msg.attachment_url
        if (url == null) return VoiceState.UPLOADING

        if (url.startsWith("http")) {
            val localFile = getLocalAudioFile(context, url)
            return if (localFile.exists() && localFile.length() > 1024L) VoiceState.READY
            else VoiceState.DOWNLOADING
        } else {
            // A non-http URL points at a local recording. It can play unless the message still has
            // a "temp_" id.
            return if (msg.id.startsWith("temp_")) VoiceState.UPLOADING else VoiceState.READY
        }
    }

    private fun bindVoice(holder: ViewHolder, msg: Message, position: Int, context: Context) {
        holder.tvMessage?.visibility = View.GONE
        val audioUrl = msg.attachment_url
        val state = getVoiceState(context, msg)

        when (state) {
            // The play and seek listeners are cleared so a recycled holder cannot act on the clip
            // it showed before.
            VoiceState.UPLOADING -> {
                holder.pbVoiceLoading?.visibility = View.VISIBLE; holder.btnVoicePlay?.visibility = View.GONE
                holder.voiceSeekBar?.isEnabled = false; holder.voiceSeekBar?.progress = 0; holder.voiceSeekBar?.alpha = 0.4f
                holder.tvVoiceDuration?.text = "..."; holder.btnVoicePlay?.setOnClickListener(null); holder.voiceSeekBar?.setOnSeekBarChangeListener(null)
            }

            VoiceState.DOWNLOADING -> {
                holder.pbVoiceLoading?.visibility = View.VISIBLE; holder.btnVoicePlay?.visibility = View.GONE
                holder.voiceSeekBar?.isEnabled = false; holder.voiceSeekBar?.progress = 0; holder.voiceSeekBar?.alpha = 0.4f
                holder.tvVoiceDuration?.text = "..."; holder.btnVoicePlay?.setOnClickListener(null); holder.voiceSeekBar?.setOnSeekBarChangeListener(null)

                // The download starts only if this URL is not already in flight. After a failure
                // the URL is released and the row is rebound; that rebind sees DOWNLOADING again
                // and starts another attempt.
                if (audioUrl != null && !downloadingUrls.contains(audioUrl)) {
                    downloadingUrls.add(audioUrl)
                    val targetFile = getLocalAudioFile(context, audioUrl)
                    // Written to a ".part" file and renamed only once complete, so a broken
                    // download is not kept as a READY file.
                    val part = File(targetFile.path + ".part")
                    Thread {
                        try {
                            okHttpClient.newCall(Request.Builder().url(audioUrl).build()).execute().use { resp ->
                                if (resp.isSuccessful) {
                                    val inp = resp.body?.byteStream()
                                    FileOutputStream(part).use { out ->
                                        val b = ByteArray(16384); var len: Int
                                        while (inp?.read(b).also{len=it?:-1}!=-1) out.write(b,0,len)
                                    }
                                    part.renameTo(targetFile)
                                    downloadingUrls.remove(audioUrl)
                                    // The duration is read from the finished file on this thread
                                    // before the rebind, so the READY bind finds it in
                                    // durationCache and shows it at once.
                                    fetchDurationFromLocal(targetFile, audioUrl)
                                    mainHandler.post { notifyItemChanged(position) }
                                } else { downloadingUrls.remove(audioUrl); mainHandler.post { notifyItemChanged(position) } }
                            }
                        } catch (_: Exception) { part.delete(); downloadingUrls.remove(audioUrl); mainHandler.post { notifyItemChanged(position) } }
                    }.start()
                }
            }

            VoiceState.READY -> {
                holder.pbVoiceLoading?.visibility = View.GONE; holder.btnVoicePlay?.visibility = View.VISIBLE
                holder.voiceSeekBar?.isEnabled = true; holder.voiceSeekBar?.alpha = 1.0f

                // Only the row that owns the player reads live state from it. Every other READY
                // row shows zero progress and its cached or pending duration.
                val isThis = currentPlayingPosition == position
                val isPlaying = isThis && currentMediaPlayer?.isPlaying == true
                holder.btnVoicePlay?.setImageResource(if (isPlaying) R.drawable.support_ic_pause else R.drawable.support_ic_play_circle)

                val mp = currentMediaPlayer
                if (isThis && mp != null) {
                    val dur = mp.duration; val cur = mp.currentPosition
                    // The max is kept at 1 or more, because a player that has not reported a
                    // duration returns 0 or less.
                    holder.voiceSeekBar?.max = maxOf(dur, 1)
                    if (!isDraggingSeekBar) { holder.voiceSeekBar?.progress = cur; holder.tvVoiceDuration?.text = formatDuration(cur) }
                } else {
                    holder.voiceSeekBar?.progress = 0
                    if (audioUrl != null) {
                        // Only a positive cached value counts. A missing value or the -1 in-flight
                        // marker shows "..." on a 0–100 bar, and fetchDurationBackground skips any
                        // URL it already has a key for.
                        val cached = durationCache[audioUrl]
                        if (cached != null && cached > 0) {
                            holder.voiceSeekBar?.max = cached; holder.tvVoiceDuration?.text = formatDuration(cached)
                        } else {
                            holder.voiceSeekBar?.max = 100; holder.tvVoiceDuration?.text = "..."
                            fetchDurationBackground(audioUrl, position, context)
                        }
                    }
                }

                // Dragging affects playback only in the owning row. On release the player seeks to
                // the thumb's value, which is in ms because the max was set from the duration.
                holder.voiceSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onStartTrackingTouch(sb: SeekBar?) { if (currentPlayingPosition == position) isDraggingSeekBar = true }
                    override fun onProgressChanged(sb: SeekBar?, progress: Int, fromUser: Boolean) { if (fromUser && currentPlayingPosition == position) holder.tvVoiceDuration?.text = formatDuration(progress) }
                    override fun onStopTrackingTouch(sb: SeekBar?) { isDraggingSeekBar = false; if (currentPlayingPosition == position) currentMediaPlayer?.seekTo(sb?.progress ?: 0) }
                })

                // The position is read from the holder at click time rather than from the bind, so
                // a row that has since moved still starts the right player position.
                holder.btnVoicePlay?.setOnClickListener {
                    val pos = holder.adapterPosition
                    if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                    val oldPos = currentPlayingPosition
                    val mpRef = currentMediaPlayer

                    // Tapping the owning row toggles pause and resume and starts or stops the seek
                    // loop to match.
                    if (oldPos == pos && mpRef != null) {
                        if (mpRef.isPlaying) { mpRef.pause(); holder.btnVoicePlay?.setImageResource(R.drawable.support_ic_play_circle); stopSeekLoop() }
                        else { mpRef.start(); holder.btnVoicePlay?.setImageResource(R.drawable.support_ic_pause); startSeekLoop(pos) }
                    } else {
                        // Tapping any other row stops the current player first, then resets the
                        // previous row's icon and progress if that row is still on screen.
                        stopCurrentAudio()
                        if (oldPos >= 0) liveRefresh(oldPos) { oh ->
                            oh.btnVoicePlay?.setImageResource(R.drawable.support_ic_play_circle)
                            oh.voiceSeekBar?.progress = 0
                        }

                        if (audioUrl == null) return@setOnClickListener
                        val localFile = getLocalAudioFile(context, audioUrl)
                        // A downloaded copy larger than 1024 bytes is played locally. Otherwise
                        // the remote URL is streamed.
                        if (localFile.exists() && localFile.length() > 1024L) {
                            startPlayer(localFile.absolutePath, pos, true, audioUrl)
                        } else {
                            startPlayer(audioUrl, pos, false, audioUrl)
                        }
                    }
                }
            }
        }
    }

    /**
     * Ownership passes to the position before preparing. A local file is prepared synchronously on
     * the calling thread; a remote one is prepared asynchronously and starts in the prepared
     * listener. currentMediaPlayer is assigned only after every listener is set.
     */
    private fun startPlayer(source: String, position: Int, isLocal: Boolean, originalUrl: String) {
        currentPlayingPosition = position
        val mp = MediaPlayer()
        try {
            if (isLocal) {
                mp.setDataSource(source); mp.prepare(); mp.start()
                val dur = mp.duration
                if (dur > 0) durationCache[originalUrl] = dur
                liveRefresh(position) { h -> h.voiceSeekBar?.max = maxOf(dur, 1); h.btnVoicePlay?.setImageResource(R.drawable.support_ic_pause) }
                startSeekLoop(position)
            } else {
                mp.setDataSource(source); mp.prepareAsync()
                mp.setOnPreparedListener { prepared ->
                    prepared.start()
                    val dur = prepared.duration
                    if (dur > 0) durationCache[originalUrl] = dur
                    liveRefresh(position) { h -> h.voiceSeekBar?.max = maxOf(dur, 1); h.btnVoicePlay?.setImageResource(R.drawable.support_ic_pause) }
                    startSeekLoop(position)
                }
            }
            // On completion the row shows the play icon, zero progress and the cached duration,
            // and the shared player is released and cleared.
            mp.setOnCompletionListener {
                stopSeekLoop(); currentPlayingPosition = -1
                liveRefresh(position) { h -> h.btnVoicePlay?.setImageResource(R.drawable.support_ic_play_circle); h.voiceSeekBar?.progress = 0; h.tvVoiceDuration?.text = formatDuration(durationCache[originalUrl] ?: 0) }
                currentMediaPlayer?.release(); currentMediaPlayer = null
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            mp.setOnErrorListener { _, _, _ -> stopCurrentAudio(); liveRefresh(position) { h -> h.btnVoicePlay?.setImageResource(R.drawable.support_ic_play_circle) }; true }
        } catch (_: Exception) { stopCurrentAudio(); mp.release(); return }
        currentMediaPlayer = mp
    }

    /**
     * Any earlier loop is removed first, so only one runs. The loop repeats every 30 ms on the
     * main looper and ends by itself once the player is gone, another row owns it, or playback
     * pauses.
     */
    private fun startSeekLoop(pos: Int) {
        stopSeekLoop()
        seekRunnable = object : Runnable {
            override fun run() {
                val mp = currentMediaPlayer ?: return
                if (currentPlayingPosition != pos || !mp.isPlaying) return
                if (!isDraggingSeekBar) { val cur = mp.currentPosition; liveRefresh(pos) { h -> h.voiceSeekBar?.progress = cur; h.tvVoiceDuration?.text = formatDuration(cur) } }
                seekHandler.postDelayed(this, 30)
            }
        }
        seekHandler.post(seekRunnable!!)
    }

    private fun stopSeekLoop() { seekRunnable?.let { seekHandler.removeCallbacks(it) }; seekRunnable = null }

    /**
     * The lookup runs in a posted task and finds the holder currently at the position. A row that
     * is off screen is skipped, and its next bind restores its state from the player or
     * durationCache.
     */
    private fun liveRefresh(position: Int, block: (ViewHolder) -> Unit) {
        mainHandler.post { val h = recyclerView?.findViewHolderForAdapterPosition(position); if (h is ViewHolder) block(h) }
    }

    /**
     * Errors from stop or release are swallowed, and the shared fields are always reset
     * afterwards, so the next play starts from a clean state.
     */
    private fun stopCurrentAudio() {
        stopSeekLoop()
        try { currentMediaPlayer?.apply { if (isPlaying) stop(); release() } } catch (_: Exception) {}
        currentMediaPlayer = null; currentPlayingPosition = -1; isDraggingSeekBar = false
    }

    /**
     * This is the public way to release the player. It does the same as stopCurrentAudio and is
     * also called on detach.
     */
    fun releaseMediaPlayer() { stopCurrentAudio() }

    /**
     * Runs on the download thread. Only a positive duration is cached, and any failure leaves the
     * cache unchanged.
     */
    private fun fetchDurationFromLocal(localFile: File, url: String) {
        try {
            val mmr = MediaMetadataRetriever(); mmr.setDataSource(localFile.absolutePath)
            val ms = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toIntOrNull() ?: 0; mmr.release()
            if (ms > 0) durationCache[url] = ms
        } catch (_: Exception) {}
    }

    /**
     * The -1 marker is written before the thread starts so that repeated binds do not launch
     * parallel lookups. The thread reads the local copy if it is over 1024 bytes and the remote
     * URL otherwise. Success caches the duration and updates the row; failure removes the key so a
     * later bind can retry, and shows "0:00".
     */
    private fun fetchDurationBackground(url: String, pos: Int, context: Context) {
        if (durationCache.containsKey(url)) return
        durationCache[url] = -1
        val localFile = getLocalAudioFile(context, url)
        Thread { try {
            val mmr = MediaMetadataRetriever(); val src = if(localFile.exists() && localFile.length()>1024L) localFile.absolutePath else url
            if(src==url) mmr.setDataSource(url, HashMap<String,String>()) else mmr.setDataSource(src)
            val ms = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toIntOrNull() ?: 0
            mmr.release()
            if (ms > 0) { durationCache[url] = ms; mainHandler.post { liveRefresh(pos) { h -> h.voiceSeekBar?.max = ms; h.tvVoiceDuration?.text = formatDuration(ms) } } }
            else { durationCache.remove(url); mainHandler.post { liveRefresh(pos) { h -> h.tvVoiceDuration?.text = "0:00" } } }
        } catch(_:Exception) { durationCache.remove(url); mainHandler.post { liveRefresh(pos) { h -> h.tvVoiceDuration?.text = "0:00" } } }
        }.start()
    }

    /**
     * This is the manual retry behind the download icon, and it swaps the icon for a spinner. A
     * failure toasts and rebinds the row; because the URL has been released by then, the rebind
     * starts the automatic download again.
     */
    private fun downloadVideo(ctx: Context, url: String, h: ViewHolder, pos: Int, dest: File) {
        h.imgDownloadIcon?.visibility = View.GONE; h.videoDownloadProgress?.visibility = View.VISIBLE
        // Marked in flight like the automatic download, so a rebind meanwhile starts no second one.
        downloadingUrls.add(url); val part = File(dest.path + ".part")
        Thread { try {
            okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { resp ->
            if (resp.isSuccessful) { val inp = resp.body?.byteStream(); FileOutputStream(part).use { out -> val b = ByteArray(16384); var len: Int; while (inp?.read(b).also{len=it?:-1}!=-1) out.write(b,0,len) }; part.renameTo(dest); downloadingUrls.remove(url); mainHandler.post { notifyItemChanged(pos) } }
            else { downloadingUrls.remove(url); mainHandler.post { notifyItemChanged(pos); Toast.makeText(ctx, "Download failed", Toast.LENGTH_SHORT).show() } } }
        } catch (_: Exception) { part.delete(); downloadingUrls.remove(url); mainHandler.post { notifyItemChanged(pos); Toast.makeText(ctx, "Network Error", Toast.LENGTH_SHORT).show() } }
        }.start()
    }

    // ── Dialogs ──────────────────────────────────────────────────────────────
    private fun showFullscreenImage(ctx: Context, url: String) {
        // Shows the remote image in a borderless fullscreen dialog with a close button, loaded
        // through the same Glide disk cache as the thumbnail.
        val d = Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen); d.requestWindowFeature(Window.FEATURE_NO_TITLE); d.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val v = LayoutInflater.from(ctx).inflate(R.layout.support_dialog_image_viewer, null); d.setContentView(v)
        Glide.with(ctx).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(v.findViewById<ImageView>(R.id.support_fullscreenImage))
        v.findViewById<ImageView>(R.id.support_btnCloseImage).setOnClickListener { d.dismiss() }; d.show()
    }

    /**
     * The spinner is hidden when the video is prepared, on a playback error, or if setup throws.
     * Returning true from the error listener marks the error as handled.
     */
    private fun showFullscreenVideo(ctx: Context, url: String) {
        val d = Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen); d.requestWindowFeature(Window.FEATURE_NO_TITLE); d.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val v = LayoutInflater.from(ctx).inflate(R.layout.support_dialog_video_player, null); d.setContentView(v)
        val vd = v.findViewById<VideoView>(R.id.support_fullscreenVideo); val pb = v.findViewById<ProgressBar>(R.id.support_videoProgressBar); v.findViewById<ImageView>(R.id.support_btnCloseVideo).setOnClickListener { d.dismiss() }
        try { val mc = MediaController(ctx); mc.setAnchorView(vd); vd.setMediaController(mc); vd.setVideoURI(Uri.parse(url)); vd.setOnPreparedListener { pb.visibility = View.GONE; it.start() }; vd.setOnErrorListener { _, _, _ -> pb.visibility = View.GONE; true } } catch (_: Exception) { pb.visibility = View.GONE }
        d.show()
    }

    // ── Helpers ──────────────────────────────────────────────────────────────
    private fun openUrl(ctx: Context, url: String) { try { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } catch (_: Exception) {} }
    /**
     * Long names keep their tail so the extension survives for getDocTypeLabel. For example,
     * "annual_financial_report_final.pdf" (33 chars) becomes "...ncial_report_final.pdf".
     */
    private fun getFileNameFromUrl(url: String): String { return try { val n = url.substringAfterLast('/'); if (n.length > 25) "..." + n.takeLast(22) else n } catch (_: Exception) { "Document" } }
    /**
     * A name without a dot is compared whole, so it falls through to "File".
     */
    private fun getDocTypeLabel(fn: String): String = when (fn.substringAfterLast('.').lowercase()) { "pdf"->"PDF"; "txt"->"Text"; "doc","docx"->"Word"; "xls","xlsx"->"Excel"; else->"File" }
    /**
     * Integer division drops the milliseconds. For example, 75500 gives 75 s, shown as "1:15", and
     * any value below 1000, including the -1 marker, gives "0:00".
     */
    private fun formatDuration(ms: Int): String { val s = (ms / 1000).coerceAtLeast(0); val m = s / 60; return "$m:${String.format("%02d", s % 60)}" }

    /**
     * Same calendar day gives "HH:mm". The previous day in the same year gives "Yesterday HH:mm".
     * Everything else, including 1 January viewed against 31 December, is shown as dd/MM/yyyy.
     */
    private fun formatSmartTimestamp(date: Date): String {
        val now = Calendar.getInstance(pakistanTz); val msgCal = Calendar.getInstance(pakistanTz); msgCal.time = date
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault()).apply { timeZone = pakistanTz }
        return when {
            now.get(Calendar.YEAR)==msgCal.get(Calendar.YEAR)&&now.get(Calendar.DAY_OF_YEAR)==msgCal.get(Calendar.DAY_OF_YEAR) -> timeFormat.format(date)
            now.get(Calendar.YEAR)==msgCal.get(Calendar.YEAR)&&(now.get(Calendar.DAY_OF_YEAR)-msgCal.get(Calendar.DAY_OF_YEAR))==1 -> "Yesterday ${timeFormat.format(date)}"
            else -> SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).apply { timeZone = pakistanTz }.format(date)
        }
    }

    private fun makeLinkClickable(text: String): Spanned {
        val sb = StringBuilder(); var last = 0
        for (r in Regex("https?://[^\\s]+|www\\.[^\\s]+").findAll(text)) {
            sb.append(Html.escapeHtml(text.substring(last, r.range.first)))
            val u = r.value; val href = if (u.startsWith("http")) u else "http://$u"
            sb.append("<a href=\"").append(Html.escapeHtml(href).replace("\"", "&quot;")).append("\">").append(Html.escapeHtml(u)).append("</a>")
            last = r.range.last + 1
        }
        sb.append(Html.escapeHtml(text.substring(last)))
        return Html.fromHtml(sb.toString(), Html.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Each layout contains only some of these ids, and findViewById returns null for the missing
     * ones, so every field is nullable.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val bubbleLayout: LinearLayout? = view.findViewById(R.id.support_bubbleLayout); val tvMessage: TextView? = view.findViewById(R.id.support_tvMessage); val tvTime: TextView? = view.findViewById(R.id.support_tvTime); val imgTick: ImageView? = view.findViewById(R.id.support_imgTick); val mediaCard: MaterialCardView? = view.findViewById(R.id.support_mediaCard); val imgAttachment: ImageView? = view.findViewById(R.id.support_imgAttachment); val videoContainer: FrameLayout? = view.findViewById(R.id.support_videoContainer); val imgVideoThumb: ImageView? = view.findViewById(R.id.support_imgVideoThumb); val playOverlay: FrameLayout? = view.findViewById(R.id.support_playOverlay); val downloadOverlay: FrameLayout? = view.findViewById(R.id.support_downloadOverlay); val imgDownloadIcon: ImageView? = view.findViewById(R.id.support_imgDownloadIcon); val videoDownloadProgress: ProgressBar? = view.findViewById(R.id.support_videoDownloadProgress); val tvVideoSize: TextView? = view.findViewById(R.id.support_tvVideoSize); val documentContainer: LinearLayout? = view.findViewById(R.id.support_documentContainer); val tvDocName: TextView? = view.findViewById(R.id.support_tvDocName); val tvDocSize: TextView? = view.findViewById(R.id.support_tvDocSize); val btnDocDownload: ImageView? = view.findViewById(R.id.support_btnDocDownload); val btnVoicePlay: ImageView? = view.findViewById(R.id.support_btnVoicePlay); val pbVoiceLoading: ProgressBar? = view.findViewById(R.id.support_pbVoiceLoading); val voiceSeekBar: SeekBar? = view.findViewById(R.id.support_voiceSeekBar); val tvVoiceDuration: TextView? = view.findViewById(R.id.support_tvVoiceDuration); val tvAvatarInitials: TextView? = view.findViewById(R.id.support_tvAvatarInitials)
    }

    /**
     * These helpers are public, so other code can find the same cached files that this adapter
     * checks and writes.
     */
    companion object {
        /**
         * The cache folder is created as a side effect. The file name comes from the URL's
         * hashCode, so URLs that share a hash map to the same file.
         */
        fun getLocalAudioFile(ctx: Context, url: String): File {
            val d = File(ctx.getExternalFilesDir(null), "VoiceCache")
            if (!d.exists()) d.mkdirs()
            return File(d, "vc_${url.hashCode()}.aac")
        }
        /**
         * The video file takes its name from the last URL segment, so two URLs ending in the same
         * segment share one local copy.
         */
        fun getLocalVideoFile(ctx: Context, url: String): File {
            val d = File(ctx.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "SupportVideos")
            if (!d.exists()) d.mkdirs(); return File(d, url.substringAfterLast('/'))
        }
    }
}
