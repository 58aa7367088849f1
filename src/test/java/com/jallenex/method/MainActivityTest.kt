package com.jallenex.method

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.jallenex.method.core.JallenexV2ContainerPatcher
import com.jallenex.method.licensing.SubscriptionManager
import com.jallenex.method.util.FileUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = Fixtures.forgetFileProviderRoots()

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun activate(activity: Activity) = Fixtures.activatedLicence(activity, 30)

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Answers the system picker with [file], served as a content:// URI by the app's FileProvider. */
    private fun pick(activity: MainActivity, file: File) {
        activity.findViewById<View>(R.id.btnSelectVideo)!!.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("video/*", request.intent.type)
        val uri = FileProvider.getUriForFile(activity, "com.jallenex.method.fileprovider", file)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun startShowsMainScreen() {
        val activity = launch()
        val screen = texts(activity.window.decorView)
        println("Main screen:\n" + screen.filter { it.isNotBlank() }.joinToString("\n"))
        assertTrue(screen.containsAll(listOf("JALLENEX METHOD", "Mulai Proses", "Pilih Video")))
        assertTrue(activity.findViewById<View>(R.id.starfieldView) is CosmicStarfieldView)
    }

    @Test
    fun lockedStartOpensActivationWhichRefusesBadTokensAndEarlyRenewal() {
        val activity = launch()
        assertTrue(text(activity, R.id.tvSubscriptionBadge).startsWith("TERKUNCI"))

        activity.findViewById<View>(R.id.btnStartProcess)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val token = dialog.findViewById<TextView>(R.id.etTokenInput)!!
        val error = dialog.findViewById<TextView>(R.id.tvErrorMessage)!!
        for (input in listOf("", "1234")) {
            token.text = input
            dialog.findViewById<View>(R.id.btnSubmitToken)!!.performClick()
            assertEquals("Token salah!", error.text.toString())
            assertTrue(dialog.isShowing)
        }
        assertFalse(SubscriptionManager.isSubscriptionActive(activity))

        dialog.findViewById<View>(R.id.btnBuyWhatsApp)!!.performClick()
        val whatsApp = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, whatsApp.action)
        assertEquals("wa.me", whatsApp.data!!.host)

        activate(activity)
        dialog.findViewById<View>(R.id.btnSubmitToken)!!.performClick()
        assertTrue(error.text.toString(), error.text.startsWith("Masa aktif masih tersisa 30 hari"))
        assertTrue(dialog.isShowing)
        val badge = text(launch(), R.id.tvSubscriptionBadge)
        assertEquals("AKTIF · sisa 30 hari · s/d " + SubscriptionManager.getExpiryFormatted(activity), badge)
    }

    @Test
    fun modeTabsSwitchBetweenV1AndV2() {
        val activity = launch()
        val active = ContextCompat.getColor(activity, R.color.tab_active_bg)
        fun color(id: Int) = (activity.findViewById<View>(id)!!.background as GradientDrawable).color!!.defaultColor
        assertEquals(active, color(R.id.btnModeV2))

        activity.findViewById<View>(R.id.btnModeV1)!!.performClick()

        assertEquals(active, color(R.id.btnModeV1))
        assertEquals(ContextCompat.getColor(activity, R.color.tab_inactive_bg), color(R.id.btnModeV2))
        assertEquals(activity.getString(R.string.mode_v1_name), text(activity, R.id.tvModeSubtitle))
    }

    @Test
    fun startWithoutVideoAsksForOneAndAPickedVideoIsShown() {
        val activity = launch()
        activate(activity)
        activity.findViewById<View>(R.id.btnStartProcess)!!.performClick()
        assertEquals(activity.getString(R.string.no_video_selected), ShadowToast.getTextOfLatestToast())

        pick(activity, Fixtures.mp4(File(FileUtils.getWorkDir(activity), "holiday.mp4")))

        assertEquals("holiday.mp4", text(activity, R.id.tvVideoName))
        assertTrue(text(activity, R.id.tvVideoInfo), text(activity, R.id.tvVideoInfo).matches(Regex("Ukuran: 0\\.\\d\\d MB · Durasi: .*")))
    }

    @Test
    fun processingInBothModesOpensTheResult() {
        for (mode in listOf("V2", "V1")) {
            val activity = launch()
            if (mode == "V2") activate(activity)
            activity.findViewById<View>(if (mode == "V1") R.id.btnModeV1 else R.id.btnModeV2)!!.performClick()
            pick(activity, Fixtures.mp4(File(FileUtils.getWorkDir(activity), "pick_$mode.mp4")))

            activity.findViewById<View>(R.id.btnStartProcess)!!.performClick()
            var result: Intent? = null
            Fixtures.idleUntil { shadowOf(activity).nextStartedActivity?.also { result = it } != null }

            assertEquals(ResultActivity::class.java.name, result!!.component!!.className)
            assertEquals(mode, result!!.getStringExtra(ResultActivity.EXTRA_MODE))
            val output = File(result!!.getStringExtra(ResultActivity.EXTRA_OUTPUT_PATH)!!)
            assertTrue(Fixtures.probe(output), Fixtures.probe(output).contains("TAG:encoder=Jallenex Method $mode"))
            assertTrue(JallenexV2ContainerPatcher.verifyV2File(output).ok)
        }
    }

    @Test
    fun aFailedProcessShowsItsMessageAndLeavesTheScreenUsable() {
        val activity = launch()
        activate(activity)
        pick(activity, File(FileUtils.getWorkDir(activity), "broken.mp4").apply { writeText("not a video") })

        activity.findViewById<View>(R.id.btnStartProcess)!!.performClick()
        Fixtures.idleUntil { text(activity, R.id.tvProgressStatus).startsWith("Gagal: FFmpeg V2 gagal") }

        assertTrue(activity.findViewById<View>(R.id.btnStartProcess)!!.isEnabled)
        assertTrue(activity.findViewById<View>(R.id.btnSelectVideo)!!.isEnabled)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
