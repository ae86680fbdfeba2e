/*
 * One support department entry; only created_at may be null.
 */
package com.solbelio.v3.support.models

data class Department(
    val id: String,
    val name: String,
    val description: String,
    val image_url: String,
    val is_active: Boolean,
    val created_at: String?
)
