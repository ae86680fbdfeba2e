/*
 * Holds one support conversation with its department, creator and unread counts for each side.
 * Property names keep snake_case key spelling, and only the last-message and timestamp fields may
 * be null.
 */
package com.solbelio.v3.support.models

data class Conversation(
    val id: String,
    val ticket_id: String,
    val department_id: String,
    val department_name: String,
    val department_image: String,
    val subject: String,
    val status: String,
    val priority: String,
    val category: String,
    val created_by: String,
    val user_name: String,
    val user_email: String,
    val user_phone: String,
    val user_photo: String,
    val unread_user: Int,
    val unread_admin: Int,
    val last_message: String?,
    val last_message_at: String?,
    val created_at: String?,
    val updated_at: String?
)
