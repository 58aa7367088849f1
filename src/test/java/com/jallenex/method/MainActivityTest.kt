package com.jallenex.method

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsMainScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("JALLENEX METHOD", activity.findViewById<TextView>(R.id.tvAppTitle)!!.text.toString())
        println(System.currentTimeMillis())
    }
}
