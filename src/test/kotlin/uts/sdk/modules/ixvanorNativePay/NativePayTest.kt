/*
 * Robolectric tests call the ixvanor-native-pay module's entries through Bridge: 0 filters payment
 * channels, 1 starts a wechat payment and 2 an alipay payment. Payment outcomes arrive on a
 * recorder as (result, error) calls. Under Robolectric neither app is installed unless a test
 * installs it through the shadow package manager, so most paths end "failed". The last test checks
 * that the wechat pay entry activity hands its intent to the app's activity-result listeners and
 * then finishes.
 */
package uts.sdk.modules.ixvanorNativePay

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import com.ixvanor.app.wxapi.WXPayEntryActivity
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativePayTest {
    /**
     * The order has all its fields, unlike the "not json" and "{}" cases, so failures in the other
     * wechat tests come from app state and not from the order.
     */
    private val order = """{"partnerid":"1900000109","prepayid":"wx201410272009395522657a690389285100","noncestr":"5K8264ILTKCH16CQ2502SI8ZNMTM67VS","timestamp":"1412000000","package":"Sign=WXPay","sign":"C380BEC2BFD727A4B6845133519F3AD6"}"""

    @Test
    fun channelsKeepAlipayAndDropWechatWithoutTheApp() {
        // Entry 0 answers synchronously: wechat is dropped because no wechat app is installed,
        // "other" is dropped, and the duplicate "alipay" is kept, giving two entries.
        val out = Bridge.call("ixvanor-native-pay", 0, UTSArray("wechat", "alipay", "other", "alipay"), "wx123")
        assertEquals(listOf("alipay", "alipay"), out)
    }

    @Test
    fun wechatRequestThatIsNotSentEndsFailed() {
        val cb = Recorder()
        // With no app to send the request to, the callback fires exactly once with "failed" and no
        // error.
        Bridge.call("ixvanor-native-pay", 1, cb, "wx123", order)
        assertEquals(listOf("failed", null), cb.await().calls.single())
    }

    @Test
    fun aSecondWechatPaymentEndsTheFirstAsFailed() {
        // WeChat installed, naming its pay entry: sendReq starts it and the payment stays pending.
        val app = ApplicationInfo().apply { packageName = "com.tencent.mm"; metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "Pay") } }
        // Installing the package with its pay entry class in metadata lets the request be sent, so
        // the first payment stays pending.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = app.packageName; applicationInfo = app })
        val first = Recorder()
        val second = Recorder()
        Bridge.call("ixvanor-native-pay", 1, first, "wx123", order)
        Bridge.call("ixvanor-native-pay", 1, second, "wx123", order)
        // Starting a second payment ends the pending first one as failed, while the second gets no
        // callback yet.
        assertEquals(listOf("failed", null), first.await().calls.single())
        assertTrue(second.calls.isEmpty())
    }

    @Test
    fun wechatBadOrderEndsFailed() {
        // Both an unparsable order and one missing every field end as failed.
        for (bad in listOf("not json", "{}")) {
            val cb = Recorder()
            Bridge.call("ixvanor-native-pay", 1, cb, "wx123", bad)
            assertEquals("failed", cb.await().last)
        }
    }

    @Test
    fun alipayEndsUnpaidWithoutTheApp() {
        // The alipay path needs a running activity, so one is built before the call; the longer
        // await leaves time for it to give up.
        Robolectric.buildActivity(UniAppActivity::class.java).setup()
        val cb = Recorder()
        Bridge.call("ixvanor-native-pay", 2, cb, "app_id=2015052600090779&biz_content=%7B%7D&sign=x")
        assertEquals("failed", cb.await(10000).last)
    }

    @Test
    fun alipayWithoutActivityOrOrderEndsFailed() {
        val cb = Recorder()
        // No activity exists in this test yet, so the failure is reported synchronously and read
        // without awaiting.
        Bridge.call("ixvanor-native-pay", 2, cb, "order")
        assertEquals("failed", cb.last)
        Robolectric.buildActivity(UniAppActivity::class.java).setup()
        val blank = Recorder()
        // Even with an activity, a blank order string fails without waiting.
        Bridge.call("ixvanor-native-pay", 2, blank, " ")
        assertEquals("failed", blank.last)
    }

    @Test
    fun wechatEntryActivityHandsItsIntentToTheResultListeners() {
        val got = mutableListOf<Intent?>()
        // Registering a listener here shows what the entry activity forwards when it is created.
        UTSAndroid.onAppActivityResult { _, _, data -> got.add(data) }
        val intent = Intent().putExtra("_wxapi_command_type", 5)
        val activity = Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).create().get()
        assertEquals(5, got.single()!!.getIntExtra("_wxapi_command_type", 0))
        // The entry activity finishes itself after forwarding, leaving nothing on screen.
        assertTrue(activity.isFinishing)
    }
}
