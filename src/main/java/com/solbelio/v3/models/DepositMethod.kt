/*
 * Data model for a deposit option, with empty or false defaults for every field.
 */
package com.solbelio.v3.models

data class DepositMethod(
    val id: String = "",
    val name: String = "",
    val accountNumber: String = "",
    val note: String = "",
    val qrLink: String? = null,
    val enabled: Boolean = false,
    val isQrMethod: Boolean = false
)
