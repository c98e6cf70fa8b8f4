/*
 * Robolectric tests drive the pending-invoice screen and the MyDescActivity grid against a
 * MockWebServer; a manual runner prints one screen. ServerTest gives each test a fresh server and
 * a trampoline IO scheduler, so each request runs synchronously when subscribed and only its
 * main-thread delivery waits for idle(). Replies must be enqueued before the action that sends the
 * request, in request order. Views, toasts, dialogs and started intents are read through
 * Robolectric shadows.
 */
package com.ixtalio.zikaipiao

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.GradientDrawable
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixtalio.zikaipiao.activity.*
import com.ixtalio.zikaipiao.adapter.InvoicePendingAdapter
import com.ixtalio.zikaipiao.databinding.FragmentPendingBinding
import com.ixtalio.zikaipiao.model.CompanyInfo
import com.ixtalio.zikaipiao.net.api.ApiFactory
import com.ixtalio.zikaipiao.storage.preferences.AccountSharedPreference
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import java.time.Duration
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    @get:Rule
    val server = MockWebServer()

    @Before
    fun pointAtServer() {
        // Must precede the baseUrl assignment: create() evaluates Schedulers.io() at that point,
        // and only a handler already installed turns it into trampoline.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        ApiFactory.baseUrl = server.url("/").toString()
        // 2 is the package id the request paths expect, and the value that shows the bottom bar.
        AccountSharedPreference.packageId = 2
    }

    fun reply(body: String, code: Int = 200) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    fun idle() = shadowOf(getMainLooper()).idle()

    /**
     * Idles after the click so results posted to the main thread are handled before the next
     * assertion.
     */
    fun click(view: View) = view.performClick().also { idle() }

    fun toast() = ShadowToast.getTextOfLatestToast()

    fun assertOpens(activity: Class<*>, intent: Intent) = assertEquals(activity.name, intent.component!!.className)

    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    fun texts() = listOf(androidx.appcompat.R.id.alertTitle, android.R.id.message, android.R.id.button1, android.R.id.button2)
        .map { dialog().findViewById<TextView>(it)!!.text.toString() }
}

class InvoicePendingFragmentTest : ServerTest() {
    /**
     * create_time is now minus age seconds; the default of 60 falls within a day, while 90000
     * exceeds 86400.
     */
    private fun draft(id: Int, amount: String = "1", type: Int = 1, age: Int = 60) =
        """{"id":$id,"status":3,"buyer_name":"B$id","create_time":${System.currentTimeMillis() / 1000 - age},"amount":"$amount","invoice_type":$type}"""

    /**
     * page_size is always 10, so a page of 10 items counts as full.
     */
    private fun page(vararg drafts: String, task: String = "") = """{"items":[${drafts.joinToString(",")}],"page_size":10,"no_finish_task_id":"$task"}"""

    private lateinit var activity: MainActivity

    private fun start(): FragmentPendingBinding {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The fragment root is found as the swipe layout's grandparent, so the layout must keep
        // that nesting.
        return FragmentPendingBinding(activity.findViewById<View>(R.id.swipe).parent.parent as View)
    }

    private val FragmentPendingBinding.adapter get() = recycler.adapter as InvoicePendingAdapter

    private fun started() = shadowOf(activity).nextStartedActivity

    private fun FragmentPendingBinding.refresh() {
        // setRefreshing does not call the listener, so the private listener is read by reflection
        // and invoked as a user pull would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
    }

    private fun FragmentPendingBinding.visibility() = listOf(swipe, remind, bottomLinearLayout).map { it.visibility }

    @Test
    fun listsRecentDraftsWithExactTotal() {
        reply(page(draft(1, "12.34", 2), draft(2, "56.78"), draft(3, "0", age = 90000)))
        val screen = start()
        assertEquals("/invoices?page=1&status=3&package_id=2", server.takeRequest().path)
        assertEquals(2, screen.adapter.itemCount)
        val row = (screen.recycler.findViewHolderForAdapterPosition(0) as InvoicePendingAdapter.InvoicePendingVH).binding
        assertEquals(listOf("待开票", "B1", "¥12.34"), listOf(row.invoiceStatus, row.invoiceStart, row.money).map { it.text })
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(row.invoiceType1, row.invoiceType2).map { it.visibility })
        // The text counts all three page items, and the total 12.34 + 56.78 + 0 = 69.12 is exact.
        assertEquals("3张发票等待开具，共计69.12元", screen.fpRemindText.text.toString())
    }

    @Test
    fun emptyListShowsReminder() {
        reply(page())
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), start().visibility())
    }

    @Test
    fun refreshReplacesList() {
        reply(page(draft(1)))
        val screen = start()
        reply(page(draft(1), draft(2)))
        screen.refresh()
        // The second request asks for page 1 again and the list holds 2 items, not 3, so refresh
        // replaces the list rather than appending to it.
        assertEquals("/invoices?page=1&status=3&package_id=2", server.run { takeRequest(); takeRequest().path })
        assertEquals(2, screen.adapter.itemCount)
    }

    @Test
    fun scrollingAppendsNextPagesUntilShortOne() {
        // A full first page (10 of 10) lets a scroll to the end request page 2.
        reply(page(*Array(10) { draft(it + 1) }))
        val screen = start()
        // Page 2 repeats ids 6 to 10, so 10 + 10 − 5 = 15 distinct drafts remain; at 1 yuan each,
        // the total is 15.
        reply(page(*Array(10) { draft(it + 6) }))
        screen.recycler.scrollBy(0, 9999)
        idle()
        assertEquals("/invoices?page=2&status=3&package_id=2", server.run { takeRequest(); takeRequest().path })
        assertEquals(15, screen.adapter.itemCount)
        assertEquals("15张发票等待开具，共计15元", screen.fpRemindText.text.toString())
        val bottom = screen.fpRemindText.text
        reply(page())
        // The empty page is short, so the following scroll sends nothing: 3 requests in all.
        screen.recycler.scrollBy(0, 9999)
        idle()
        screen.recycler.scrollBy(0, 9999)
        assertEquals(3, server.requestCount)
        assertEquals(15, screen.adapter.itemCount)
        // An empty later page neither clears the list nor changes the bottom text.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), screen.visibility())
        assertEquals(bottom, screen.fpRemindText.text)
    }

    @Test
    fun startInvoicingSendsIdsOnceAtATime() {
        reply(page(draft(1), draft(2)))
        reply("\"t9\"")
        val screen = start()
        // No idle follows, so the result waits on the main looper and the button shows the gray
        // busy color.
        screen.btnCheck.performClick()
        assertEquals(0xFF9E9E9E.toInt(), (screen.btnCheck.background as GradientDrawable).color!!.defaultColor)
        // A second click while the first is pending is rejected with a toast and sends nothing.
        click(screen.btnCheck)
        assertEquals("请勿重复点击", toast())
        server.takeRequest()
        // ids are the draft ids joined by ", ", form-encoded as %2C%20.
        assertEquals("ids=1%2C%202", server.takeRequest().body.readUtf8())
        val intent = started()
        assertOpens(HideWebViewActivity::class.java, intent)
        assertEquals(listOf("t9", R.string.toolbar_invoicing, 0, 100), listOf("task_id", "title", "status", "key_request_code").map { intent.extras!!.get(it) })
        reply("", 500)
        // The 500 ends the pending state; the next click sends again, making 4 requests.
        click(screen.btnCheck)
        assertEquals("HTTP 500 Server Error", toast())
        click(screen.btnCheck)
        assertEquals(4, server.requestCount)
    }

    @Test
    fun leavingWhileLoadingDropsTheResponse() {
        var error: Throwable? = null
        RxJavaPlugins.setErrorHandler { error = it }
        reply(page(*Array(10) { draft(it + 1) }))
        val screen = start()
        reply(page())
        screen.recycler.scrollBy(0, 9999)
        // Removes the fragment while page 2's result is still queued; the fragment must drop that
        // result without error.
        activity.supportFragmentManager.run { beginTransaction().remove(fragments[0]).commitNow() }
        idle()
        RxJavaPlugins.reset()
        assertNull(error)
    }

    @Test
    fun unfinishedTaskDialog() {
        // A non-empty no_finish_task_id hides the bottom bar and shows the unfinished-task dialog.
        reply(page(draft(1), task = "t7"))
        val screen = start()
        assertEquals(View.GONE, screen.bottomLinearLayout.visibility)
        assertEquals(listOf("开票任务未完成", "上次开票任务尚未完成", "查看进度", "取消"), texts())
        // The negative button only dismisses; the positive button opens the progress page with
        // that task id.
        click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE))
        assertFalse(dialog().isShowing)
        assertNull(started())
        reply(page(draft(1), task = "t7"))
        screen.refresh()
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals("t7", started().getStringExtra("task_id"))
    }

    @Test
    fun menuShowsReminder() {
        reply(page(draft(1)))
        click(start().menu)
        assertEquals(listOf("开票提醒", "只列出一天内待开具的发票", "我知道了"), texts().take(3))
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        assertFalse(dialog().isShowing)
    }

    @Test
    fun viewRecordsStoresCompany() {
        reply(page(draft(1)))
        reply("""{"company_info":{"id":77}}""")
        click(start().btnViewRecords)
        assertOpens(InvoiceRecordActivity::class.java, started())
        assertEquals(77L, AccountSharedPreference.getCompanyId())
    }

    @Test
    fun packageIdSetsBottomBar() {
        // Each round starts a fresh activity that consumes one reply; only package id 2 shows the
        // bottom bar.
        for ((id, visibility) in listOf(0 to View.GONE, 1 to View.GONE, 2 to View.VISIBLE)) {
            AccountSharedPreference.packageId = id
            reply(page(draft(1)))
            assertEquals(visibility, start().bottomLinearLayout.visibility)
        }
    }

    @Test
    fun backendErrorStopsRefreshAndToasts() {
        reply(page(draft(1)))
        val screen = start()
        reply("", 500)
        // Set by hand, since refresh() calls the listener without touching the indicator.
        screen.swipe.isRefreshing = true
        screen.refresh()
        // The failure clears the indicator and toasts the HTTP status line.
        assertFalse(screen.swipe.isRefreshing)
        assertEquals("HTTP 500 Server Error", toast())
    }
}

/**
 * Checks MyDescActivity's grid and the screen each entry opens.
 */
class MyDescActivityTest : ServerTest() {
    /**
     * JUnit makes a new instance per test, and it is built before pointAtServer runs, so requests
     * can only come from later taps.
     */
    private val activity = Robolectric.buildActivity(MyDescActivity::class.java).setup().get()

    /**
     * Clicks the cell at that child index, then returns the intent it started, or null.
     */
    private fun tap(position: Int) = click(activity.binding.recycler.getChildAt(position)).let { shadowOf(activity).nextStartedActivity }

    @Test
    fun showsFourEntriesInThreeColumnsAndBackCloses() {
        val recycler = activity.binding.recycler
        assertEquals(3, (recycler.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("开票记录", "设置", "意见反馈", "自记账"), (0..3).map { (recycler.getChildAt(it) as TextView).text })
        val toolbar = activity.binding.toolbar
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recordsOpensAndStoresCompany() {
        reply("""{"company_info":{"id":77}}""")
        assertOpens(InvoiceRecordActivity::class.java, tap(0))
        assertEquals(77L, AccountSharedPreference.getCompanyId())
    }

    @Test
    fun settingAndAdviceOpen() {
        assertOpens(SettingActivity::class.java, tap(1))
        assertOpens(AdviceActivity::class.java, tap(2))
    }

    @Test
    fun bookkeepingOpensTheAppOrItsPage() {
        AccountSharedPreference.kCompanyInfo = CompanyInfo(77)
        // Without the bookkeeping app installed, the tap opens a web address carrying the stored
        // company id 77.
        assertEquals("https://www.bookkeeping.example/?zkpapp-77", tap(3).dataString)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.shooter.financial")
        shadowOf(activity.packageManager).addResolveInfoForIntent(launch, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.shooter.financial"; name = "Main" }
        })
        // Once a launcher activity of that package resolves, the tap launches that app instead.
        assertEquals("com.shooter.financial", tap(3).component!!.packageName)
    }
}

/** Runs the app against stubs/backend.py and prints its screen; -Dscreen=mine prints MyDescActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp")
class Example {
    @Test
    fun start() {
        val mine = System.getProperty("screen") == "mine"
        AccountSharedPreference.packageId = 2
        val activity = Robolectric.buildActivity(if (mine) MyDescActivity::class.java else MainActivity::class.java).setup().get()
        // Without a scheduler override, requests run on real IO threads; each round gives them 100
        // ms of real time and advances the paused looper 100 ms, about 3 s in all.
        repeat(30) {
            Thread.sleep(100)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        if (!mine) println(activity.findViewById<TextView>(R.id.fp_remind_text).text)
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        for (i in 0 until recycler.childCount) println(texts(recycler.getChildAt(i)).joinToString("  "))
    }

    /**
     * Collects texts depth-first from visible views; a hidden view hides its whole subtree, and
     * every visible view that is not a TextView must be a ViewGroup.
     */
    private fun texts(view: View): List<CharSequence> = when {
        view.visibility != View.VISIBLE -> listOf()
        view is TextView -> listOf(view.text)
        else -> (0 until (view as ViewGroup).childCount).flatMap { texts(view.getChildAt(it)) }
    }
}
