package com.solbelio.v3.utils

import com.solbelio.v3.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class PaymentApiServiceTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        StubServer.start(context.getString(R.string.api_secret_key))
        StubServer.reset()
    }

    @Test
    fun paymentSystemSwitchIsRead() = runBlocking {
        assertFalse(PaymentApiService.isPaymentSystemEnabled(context))
        StubServer.setPaymentEnabled(true)
        assertTrue(PaymentApiService.isPaymentSystemEnabled(context))
    }

    @Test
    fun aPaymentIdRedeemsOnceForItsAmount() = runBlocking {
        StubServer.PAYMENT_IDS["PAY-100"] = 250L
        val first = PaymentApiService.redeemPaymentId(context, "PAY-100", "uid-1", "Rahim")
        assertTrue(first.getBoolean("success"))
        assertEquals(250L, first.getLong("amount"))

        val again = PaymentApiService.redeemPaymentId(context, "PAY-100", "uid-2", "Karim")
        assertFalse(again.getBoolean("success"))
        val unknown = PaymentApiService.redeemPaymentId(context, "PAY-404", "uid-1", "Rahim")
        assertFalse(unknown.getBoolean("success"))
        assertEquals("uid-1", StubServer.REDEEMED["PAY-100"]!!.getString("user_uid"))
    }
}
