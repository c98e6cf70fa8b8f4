package com.ixtalio.zikaipiao

import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtalio.zikaipiao.activity.MainActivity
import com.ixtalio.zikaipiao.activity.MyDescActivity
import com.ixtalio.zikaipiao.storage.preferences.AccountSharedPreference
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Runs the app against stubs/backend.py and prints a screen; -Dscreen=mine prints MyDescActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp")
class Example {
    @Test
    fun start() {
        val mine = System.getProperty("screen") == "mine"
        AccountSharedPreference.packageId = 2
        val activity = Robolectric.buildActivity(if (mine) MyDescActivity::class.java else MainActivity::class.java).setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        repeat(30) {
            Thread.sleep(100)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        if (!mine) println(activity.findViewById<TextView>(R.id.fp_remind_text).text)
        for (i in 0 until recycler.childCount) println(texts(recycler.getChildAt(i)).joinToString("  "))
    }

    private fun texts(view: View): List<CharSequence> = when {
        view.visibility != View.VISIBLE -> listOf()
        view is TextView -> listOf(view.text)
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }
}
