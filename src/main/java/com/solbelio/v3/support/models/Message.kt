/*
 * Holds one support chat message. id is the only var, so it can be set after creation, and every
 * field from attachment_url onward has a default.
 */
package com.solbelio.v3.support.models

data class Message(
    var id: String,
    val conversation_id: String,
    val sender_type: String,
    val sender_id: String,
    val message: String,
    val message_type: String,
    val attachment_url: String? = null,
    val is_edited: Boolean = false,
    val is_read: Boolean = false,
    val is_delivered: Boolean = false,
    val sender_name: String? = null,
    val sender_photo: String? = null,
    val created_at: String? = null,
    val file_url: String? = null,
    val file_size: String? = null,
    val file_size_formatted: String? = null
)
