/*
 * Base URLs for the OTP, Ludo and support backend services, kept as compile-time constants.
 */
package com.solbelio.v3

object AppConfig {
    const val OTP_BASE_URL = "https://backend.example/otp/phps/v1"
    const val LUDO_BASE_URL = "https://backend.example/ludo/phps/v1"
    const val SUPPORT_BASE_URL = "https://backend.example/supportapp/phps/v1"
}
