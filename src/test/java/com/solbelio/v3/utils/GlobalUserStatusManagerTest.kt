package com.solbelio.v3.utils

import android.os.Looper
import com.google.firebase.firestore.FirebaseFirestore
import com.solbelio.v3.utils.GlobalUserStatusManager.UserStatusState
import com.solbelio.v3.AppRun
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GlobalUserStatusManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val user = FirebaseFirestore.getInstance().collection("users").document("uid-7")

    @Before
    fun setUp() = AppRun.fresh()

    @After
    fun tearDown() = GlobalUserStatusManager.stopListening()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun followsTheUserDocumentUntilItIsDeleted() {
        user.set(mapOf("name" to "Karim", "depositBalance" to 500L))
        UserSessionManager.saveUserSession(context, "uid-7", "+8801711111111", "Karim")
        GlobalUserStatusManager.startListening(context)
        idle()
        assertEquals(UserStatusState.ACTIVE, GlobalUserStatusManager.statusLiveData.value)
        assertEquals(Pair(500L, 0L), GlobalUserStatusManager.balanceLiveData.value)

        user.update(mapOf("blocked" to true, "forceLogout" to true))
        idle()
        assertEquals(UserStatusState.BLOCKED, GlobalUserStatusManager.statusLiveData.value)
        assertEquals("Your account has been suspended by Admin.", GlobalUserStatusManager.blockReasonLiveData.value)

        user.update(mapOf("blocked" to false, "forceLogoutReason" to "Password changed"))
        idle()
        assertEquals(UserStatusState.FORCE_LOGOUT, GlobalUserStatusManager.statusLiveData.value)
        assertEquals("Password changed", GlobalUserStatusManager.forceLogoutReasonLiveData.value)

        user.delete()
        idle()
        assertEquals(UserStatusState.NOT_FOUND, GlobalUserStatusManager.statusLiveData.value)
    }

    @Test
    fun withoutASessionTheUserIsNotFound() {
        UserSessionManager.clearSession(context)
        GlobalUserStatusManager.startListening(context)
        idle()
        assertEquals(UserStatusState.NOT_FOUND, GlobalUserStatusManager.statusLiveData.value)
    }
}
