package com.solbelio.v3.utils

import android.content.Context
import android.content.SharedPreferences

object UserSessionManager {
    private const val PREF_NAME = "UserSession"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_USER_MOBILE = "user_mobile"
    private const val KEY_USER_NAME = "user_name"
    private const val KEY_IS_LOGGED_IN = "is_logged_in"
    private const val KEY_TRUSTED_DEVICE_ID = "trusted_device_id"

    private fun getPrefs(context: Context): SharedPreferences {
        // Every accessor reopens the same private "UserSession" file, so reads after apply() see
        // the new values.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    fun saveUserSession(context: Context, userId: String, mobile: String, name: String) {
        val editor = getPrefs(context).edit()
        editor.putString(KEY_USER_ID, userId)
        editor.putString(KEY_USER_MOBILE, mobile)
        editor.putString(KEY_USER_NAME, name)
        editor.putBoolean(KEY_IS_LOGGED_IN, true)
        // apply() writes to disk in the background; readers in this process see the values at
        // once.
        editor.apply()
    }

    fun getUserId(context: Context): String? {
        return getPrefs(context).getString(KEY_USER_ID, null)
    }

    fun getUserMobile(context: Context): String? {
        return getPrefs(context).getString(KEY_USER_MOBILE, null)
    }

    fun getUserName(context: Context): String? {
        return getPrefs(context).getString(KEY_USER_NAME, null)
    }

    fun isLoggedIn(context: Context): Boolean {
        val prefs = getPrefs(context)
        // Both the flag and a stored ID are required, so a half-written session counts as logged
        // out.
        return prefs.getBoolean(KEY_IS_LOGGED_IN, false) && getUserId(context) != null
    }

    /**
     * Clear all session data but PRESERVE the trusted device ID.
     * This ensures that trusted devices persist their status across logouts.
     */
    fun clearSession(context: Context) {
        val savedDeviceId = getTrustedDeviceId(context) // Backup
        // clear() also removes the trusted device ID, so it is read first and written back in a
        // second edit; both edits are applied in order.
        getPrefs(context).edit().clear().apply()
        // Restore trusted device ID (persists across logout)
        if (savedDeviceId != null) {
            getPrefs(context).edit().putString(KEY_TRUSTED_DEVICE_ID, savedDeviceId).apply()
        }
    }

    /**
     * Save the ID of a trusted device.
     */
    fun saveTrustedDeviceId(context: Context, deviceId: String) {
        getPrefs(context).edit().putString(KEY_TRUSTED_DEVICE_ID, deviceId).apply()
    }

    /**
     * Get the saved trusted device ID, or null if none is saved.
     */
    fun getTrustedDeviceId(context: Context): String? {
        return getPrefs(context).getString(KEY_TRUSTED_DEVICE_ID, null)
    }

    /**
     * Check if the given non-empty deviceId matches the saved trusted device ID.
     */
    fun isTrustedDevice(context: Context, deviceId: String): Boolean {
        val saved = getTrustedDeviceId(context)
        // An empty deviceId never matches, even when the saved value is also empty.
        return saved != null && saved == deviceId && deviceId.isNotEmpty()
    }

    /**
     * Clear the trusted device ID.
     */
    fun clearTrustedDevice(context: Context) {
        getPrefs(context).edit().remove(KEY_TRUSTED_DEVICE_ID).apply()
    }
}
