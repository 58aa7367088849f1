package com.jallenex.method

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import kotlin.random.Random

/** The main screen's backdrop: a vertical cosmic gradient with a fixed field of stars. */
class CosmicStarfieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val backgroundPaint = Paint()
    private val starPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    /** Each star: x and y as fractions of the view, radius in dp, alpha. */
    private val stars = Random(42).let { random ->
        List(120) { floatArrayOf(random.nextFloat(), random.nextFloat(), 0.5f + random.nextFloat() * 1.5f, 80f + random.nextInt(176)) }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        backgroundPaint.shader = LinearGradient(
            0f, 0f, 0f, h.toFloat(),
            intArrayOf(
                ContextCompat.getColor(context, R.color.bg_cosmic_top),
                ContextCompat.getColor(context, R.color.bg_cosmic_center),
                ContextCompat.getColor(context, R.color.bg_cosmic_bottom),
            ),
            null,
            Shader.TileMode.CLAMP,
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)
        val density = resources.displayMetrics.density
        for (star in stars) {
            starPaint.alpha = star[3].toInt()
            canvas.drawCircle(star[0] * width, star[1] * height, star[2] * density, starPaint)
        }
    }
}
