package com.solbelio.v3

import com.solbelio.v3.utils.UserSessionManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The start command (README): the app from its launcher, what the screen shows printed and drawn to target/start.png. */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {
    @Test
    fun launcherWithoutASessionOpensTheLoginScreen() {
        AppRun.fresh()
        // The launcher reaches the login screen only without a saved session, and earlier tests in
        // the shared sandbox may have left one.
        UserSessionManager.clearSession(AppRun.context)
        val screen = AppRun.launch()
        println("Screen: ${screen.javaClass.simpleName}")
        AppRun.texts(screen).forEach { println("  $it") }
        // The image is written relative to the working directory; the parent folders are created
        // if missing.
        AppRun.png(screen, File("target/start.png"))
        assertTrue(screen is LoginActivity)
    }
}
