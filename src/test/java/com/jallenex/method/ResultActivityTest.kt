/*
 * Robolectric tests of the result screen, which is launched with a video path and the mode "V1"
 * and then driven by clicking its buttons. The save button must end in a toast and exactly one
 * MediaStore video insert carrying the file's name. The TikTok button must start
 * TiktokUploadActivity; that activity is then built from the same intent, and its WebView
 * callbacks are fired by hand. Its file chooser must then be answered with a FileProvider URI for
 * the same video.
 */
package com.jallenex.method

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import com.jallenex.method.util.FileUtils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ResultActivityTest {
    private lateinit var video: File

    @Before
    fun setUp() {
        Fixtures.forgetFileProviderRoots()
        // The video sits in the app's work directory, because the last test expects its content
        // URI under the provider's "work" path.
        video = Fixtures.mp4(File(FileUtils.getWorkDir(RuntimeEnvironment.getApplication()), "Jallenex_V1_1.mp4"))
    }

    /**
     * setup() takes the activity through create, start and resume, so its buttons can be clicked
     * as soon as this returns.
     */
    private fun launch() = Robolectric.buildActivity(
        ResultActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ResultActivity::class.java)
            .putExtra(ResultActivity.EXTRA_OUTPUT_PATH, video.absolutePath)
            .putExtra(ResultActivity.EXTRA_MODE, "V1"),
    ).setup().get()

    @Test
    fun savingPutsTheVideoIntoTheGallery() {
        val activity = launch()
        activity.findViewById<View>(R.id.btnSaveVideo)!!.performClick()
        // The toast marks the end of saving; the assertions below run only once one is showing.
        Fixtures.idleUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals(activity.getString(R.string.video_saved_toast), ShadowToast.getTextOfLatestToast())
        // single() throws on zero or several inserts, so saving must insert exactly once.
        val insert = shadowOf(activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals(video.name, insert.contentValues.getAsString(MediaStore.Video.Media.DISPLAY_NAME))
    }

    @Test
    fun openTiktokHandsThePatchedFileToTheUploadPage() {
        val result = launch()
        result.findViewById<View>(R.id.btnOpenTiktok)!!.performClick()
        val intent = shadowOf(result).nextStartedActivity
        assertEquals(TiktokUploadActivity::class.java.name, intent.component!!.className)

        // Building from the started intent passes on whatever extras ResultActivity chose for the
        // upload page.
        val upload = Robolectric.buildActivity(TiktokUploadActivity::class.java, intent).setup().get()
        val webView = upload.findViewById<WebView>(R.id.webViewUpload)!!
        // Robolectric loads no page, so the page-finished callback is fired directly; the injected
        // script must then equal the asset text exactly.
        shadowOf(webView).webViewClient.onPageFinished(webView, webView.url)
        assertEquals(upload.assets.open("jallenex_studio_bridge.js").reader().readText(), shadowOf(webView).lastEvaluatedJavascript)
        (shadowOf(webView).getJavascriptInterface("JallenexAndroidBridge") as TiktokUploadActivity.AndroidBridgeInterface)
            .onPublishNormalized(false, false)
        Fixtures.idleUntil { ShadowToast.getTextOfLatestToast() == "JALLENEX Bridge aktif ✓" }

        var chosen: Array<Uri>? = null
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, { chosen = it }, null)

        assertEquals(Uri.parse("content://com.jallenex.method.fileprovider/work/${video.name}"), chosen!!.single())
        // Reading through the resolver must give as many bytes as the file holds, which shows the
        // URI leads to this video.
        assertEquals(video.length(), upload.contentResolver.openInputStream(chosen!!.single())!!.use { it.readBytes().size.toLong() })
    }
}
