package com.solbelio.v3.utils

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserSessionManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun sessionIsKeptAndClearedButTheTrustedDeviceStays() {
        UserSessionManager.saveTrustedDeviceId(context, "device-1")
        UserSessionManager.saveUserSession(context, "uid-1", "+8801700000000", "Rahim")
        assertTrue(UserSessionManager.isLoggedIn(context))
        assertEquals("uid-1", UserSessionManager.getUserId(context))

        UserSessionManager.clearSession(context)
        assertFalse(UserSessionManager.isLoggedIn(context))
        assertNull(UserSessionManager.getUserName(context))
        assertTrue(UserSessionManager.isTrustedDevice(context, "device-1"))
        assertFalse(UserSessionManager.isTrustedDevice(context, ""))
    }
}
