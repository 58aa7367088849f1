package com.jallenex.method

import android.content.ContentValues
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.jallenex.method.databinding.ActivityResultBinding
import java.io.File

class ResultActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_OUTPUT_PATH = "extra_output_path"
        const val EXTRA_MODE = "extra_mode"
    }

    private lateinit var binding: ActivityResultBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityResultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val path = intent.getStringExtra(EXTRA_OUTPUT_PATH).orEmpty()
        val mode = intent.getStringExtra(EXTRA_MODE) ?: "V2"
        val file = File(path)

        binding.tvModeBadge.text = "METHOD $mode"
        binding.tvVideoDetailsOverlay.text = "${file.name}\nUkuran: ${formatSize(file.length())}"
        binding.videoPreview.setOnPreparedListener { player ->
            player.isLooping = true
            binding.videoPreview.start()
        }
        binding.videoPreview.setVideoPath(path)

        binding.btnBack.setOnClickListener { finish() }
        binding.btnSaveVideo.setOnClickListener { saveToGallery(file) }
        binding.btnOpenTiktok.setOnClickListener {
            startActivity(
                Intent(this, TiktokUploadActivity::class.java)
                    .putExtra(TiktokUploadActivity.EXTRA_VIDEO_PATH, path)
                    .putExtra(TiktokUploadActivity.EXTRA_MODE, mode)
            )
        }
    }

    /** Copies the result into the gallery (MediaStore, Movies/JallenexMethod) off the UI thread. */
    private fun saveToGallery(file: File) {
        binding.btnSaveVideo.isEnabled = false
        Thread {
            val saved = try {
                val values = ContentValues().apply {
                    put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
                    put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/JallenexMethod")
                        put(MediaStore.Video.Media.IS_PENDING, 1)
                    }
                }
                val uri = checkNotNull(contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values))
                checkNotNull(contentResolver.openOutputStream(uri)).use { out -> file.inputStream().use { it.copyTo(out) } }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentResolver.update(uri, ContentValues().apply { put(MediaStore.Video.Media.IS_PENDING, 0) }, null, null)
                }
                true
            } catch (_: Exception) {
                false
            }
            runOnUiThread {
                binding.btnSaveVideo.isEnabled = true
                if (saved) {
                    Toast.makeText(this, R.string.video_saved_toast, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Gagal menyimpan video", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }
}
