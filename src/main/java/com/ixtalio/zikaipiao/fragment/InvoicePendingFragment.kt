/*
 * Shows a paged list of invoices waiting to be issued, with the count and exact total of the
 * distinct ones loaded, and lets the user start issuing them. onStart and pull-to-refresh reload
 * from page 1, and the scroll listener appends later pages through the same loadPage method. The
 * mPage, mLoading and mLoadAllPages fields are shared by all these paths, so one request runs at a
 * time and paging stops after a short page. Results and reminder dialogs lead into
 * HideWebViewActivity or InvoiceRecordActivity through one shared launcher.
 */
package com.ixtalio.zikaipiao.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtalio.zikaipiao.R
import com.ixtalio.zikaipiao.activity.HideWebViewActivity
import com.ixtalio.zikaipiao.activity.InvoiceRecordActivity
import com.ixtalio.zikaipiao.adapter.InvoicePendingAdapter
import com.ixtalio.zikaipiao.databinding.FragmentPendingBinding
import com.ixtalio.zikaipiao.dialog.AlertDialogFragment
import com.ixtalio.zikaipiao.dialog.CustomHintDialog
import com.ixtalio.zikaipiao.net.api.ApiFactory
import com.ixtalio.zikaipiao.storage.preferences.AccountSharedPreference
import com.ixtalio.zikaipiao.utils.emphasizeInt
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.math.BigDecimal

class InvoicePendingFragment : Fragment() {

    private var _binding: FragmentPendingBinding? = null
    /** Valid only between onCreateView and onDestroyView. */
    private val binding get() = _binding!!
    private lateinit var adapter: InvoicePendingAdapter
    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var launcher: ActivityResultLauncher<Intent>

    /**
     * Number of the next page to request; it is reset to 1 on refresh and goes up by one after
     * each successful load.
     */
    private var mPage = 1
    /**
     * Set once a request is subscribed and cleared when it ends, so further load calls return
     * early.
     */
    private var mLoading = false
    private var mLoadAllPages = false
    /**
     * Blocks repeat taps on the issue button while its request is pending.
     */
    private var btnAlive = true
    /**
     * Keeps loaded ids unique and in arrival order, so a repeated item is neither counted nor
     * summed twice.
     */
    private val ids = linkedSetOf<String>()
    private var amountCount = BigDecimal.ZERO
    private val disposables = CompositeDisposable()

    companion object {
        const val TAG = "PendingFragment"

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Resizes the host activity's window when the soft keyboard shows.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        _binding = FragmentPendingBinding.inflate(inflater, container, false)
        // The result is ignored; returning from a launched activity runs onStart again, which
        // reloads the list.
        launcher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            }
        initView()
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including a return from a launched screen, so the list is always
        // reloaded from page 1.
        loadPage(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels pending requests so their callbacks do not touch the cleared binding; mLoading
        // is reset because a cancelled request never clears it.
        disposables.clear()
        mLoading = false
        _binding = null
    }

    private fun initView() {
        val anim = AnimationUtils.loadAnimation(context, R.drawable.toolbar_slide_down)
        binding.toolbar.startAnimation(anim)
        binding.btnViewRecords.setOnClickListener {
            launcher.launch(
                Intent(
                    requireContext(),
                    InvoiceRecordActivity::class.java
                )
            )
            // Also fetches the user info and stores its company_info in the account preferences.
            ApiFactory.subscribeUI(ApiFactory.getUserInfo()) {
                AccountSharedPreference.kCompanyInfo = it.company_info
            }
        }
        binding.menu.setOnClickListener {
            showInvoicingRemindDialog()
        }
        binding.swipe.setOnRefreshListener { loadPage(true) }
        binding.swipe.setColorSchemeColors(resources.getColor(R.color.colorPrimary, null))

        adapter = InvoicePendingAdapter(this)
        binding.recycler.adapter = adapter
        mLayoutManager = LinearLayoutManager(requireContext())
        binding.recycler.layoutManager = mLayoutManager
        // Any other packageId leaves the bar as the layout defines it.
        when (AccountSharedPreference.packageId) {
            0 -> binding.bottomLinearLayout.visibility = View.GONE
            1 -> binding.bottomLinearLayout.visibility = View.GONE
            2 -> binding.bottomLinearLayout.visibility = View.VISIBLE
        }


        // Loads the next page when the list is scrolled close to its end
        binding.recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            private var visibleItemCount = 0

            var totalItemCount = 0

            var firstVisibleItem = 0

            val visibleThreshold = 5
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount = recyclerView.childCount
                totalItemCount = mLayoutManager.itemCount
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition()
                // Example: 20 items with 6 shown and the first visible at position 9 gives 20 - 6
                // = 14 ≤ 9 + 5 = 14, so the next page loads.
                if (!mLoadAllPages && !mLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)
                ) {
                    loadPage()
                }
            }
        })


    }

    private fun loadPage(refresh: Boolean = false) {
        Log.d(
            TAG,
            "loadPage: $mLoading, $mPage"
        )
        // mLoading is set in doOnSubscribe, so a refresh asked for during a load is dropped; the
        // running request still stops the spinner.
        if (mLoading) return
        if (refresh) {
            mLoadAllPages = false
            // Totals are cleared only when the response arrives, so a failed refresh keeps the old
            // figures.
            mPage = 1
        }
        disposables.add(ApiFactory.getInvoices(mPage,"3",AccountSharedPreference.packageId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { mLoading = true }
            .subscribe({
                if (refresh) {
                    ids.clear()
                    amountCount = BigDecimal.ZERO
                }
                // An empty first page hides the list and the bottom bar and shows the reminder. An
                // empty later page leaves the list as it is.
                if (it.items.isEmpty() && refresh) {
                    binding.swipe.visibility = View.GONE
                    binding.remind.visibility = View.VISIBLE
                    binding.bottomLinearLayout.visibility = View.GONE
                } else if (it.items.isNotEmpty()) {
                    for (draft in it.items) {
                        // Amounts are summed exactly as BigDecimal, so 0.1 + 0.2 gives 0.3.
                        if (ids.add(draft.id.toString())) amountCount += draft.amount.toBigDecimal()
                    }

                    binding.swipe.visibility = View.VISIBLE
                    binding.remind.visibility = View.GONE
                    binding.fpRemindText.text =
                        emphasizeInt("${ids.size}" + "张发票等待开具，共计" + amountCount + "元")
                    // The listener is set again on each non-empty page; it reads ids when tapped,
                    // so it covers every page loaded so far.
                    binding.btnCheck.setOnClickListener {
                        if (btnAlive) {
                            btnAlive = false
                            binding.btnCheck.background =
                                ContextCompat.getDrawable(requireContext(), R.drawable.bg_btn_rd_gray)
                            // The set's toString gives "[1, 2]". Stripping the brackets sends "1,
                            // 2" with the comma and space kept.
                            disposables.add(ApiFactory.subscribeUI(ApiFactory.getRpaTaskId(ids.toString().replace("[","").replace("]","")), {
                                btnAlive = true
                                binding.btnCheck.background =
                                    ContextCompat.getDrawable(requireContext(), R.drawable.btn_bg_normal)
                            }){
                                launcher.launch(
                                    Intent(requireContext(), HideWebViewActivity::class.java)
                                        .putExtra("key_request_code", 100)
                                        .putExtra("title", R.string.toolbar_invoicing)
                                        .putExtra("status",0)
                                        .putExtra("task_id",it)
                                )
                            })
                        } else {
                            Toast.makeText(requireContext(), "请勿重复点击", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                // Only a non-null, non-empty id opens the reminder and hides the bottom bar;
                // showUnfinishedDialog itself skips the dialog if one is already shown.
                if (it.no_finish_task_id != "") {
                    it.no_finish_task_id?.let { id ->
                        showUnfinishedDialog(id)
                        binding.bottomLinearLayout.visibility = View.GONE
                    }
                }

                mLoading = false
                binding.swipe.isRefreshing = false
                // A page shorter than page_size ends paging. For example, 7 items with page_size
                // 10 stops scroll loading until the next refresh.
                if (it.items.size < it.page_size) {
                    mLoadAllPages = true
                }
                // A refresh replaces the list and an appended page is added; either way the counter
                // then points at the next page.
                if (refresh) {
                    adapter.addItems(it.items, true)
                } else {
                    adapter.addItems(it.items)
                }
                mPage += 1
            }, {
                mLoading = false
                binding.swipe.isRefreshing = false
                // requireContext throws when the fragment is detached; the catch drops the toast
                // in that case.
                try {
                    Toast.makeText(requireContext(), it.localizedMessage, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }
            }))
    }

    /**
     * Shows a one-button hint dialog in the child fragment manager; the button only closes it.
     */
    private fun showInvoicingRemindDialog() {
        val title = getString(R.string.tv_invoicing_remind)
        val text = getString(R.string.dialog_invoicing_remind_content)
        val confirmText = getString(R.string.btn_know)
        val positiveListener = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        }
        CustomHintDialog(title, text, confirmText, positiveListener)
            .show(childFragmentManager, null)
    }

    private fun showUnfinishedDialog(taskid : String) {
        // Loads run on every start and every page, so this tag check keeps a second copy from
        // stacking on top.
        if (parentFragmentManager.findFragmentByTag("unfinished") != null) return
        val text = getString(R.string.dialog_unfinished_remind_content)
        val title = getString(R.string.tv_invoicing_unfinished_remind)
        val negativeText = getString(R.string.btn_cancel)
        val positiveText = getString(R.string.btn_view_progress)
        val positiveListener = DialogInterface.OnClickListener { dialog, which ->
            dialog?.dismiss()
            // Opens the same web view as the issue button, but for the task id the server reported
            // as unfinished.
            launcher.launch(
                Intent(requireContext(), HideWebViewActivity::class.java)
                    .putExtra("key_request_code", 100)
                    .putExtra("title", R.string.toolbar_invoicing)
                    .putExtra("status",0)
                    .putExtra("task_id",taskid)
            )
        }
        val negativeListener = DialogInterface.OnClickListener { dialog, _ ->
            dialog?.dismiss()
        }
        // The two numbers are passed to AlertDialogFragment as they stand, and the dialog is shown
        // under the "unfinished" tag that the check above looks for.
        AlertDialogFragment(
            text, title, positiveText, negativeText, 20f, 16f,
            positiveListener, negativeListener,
            requireContext().getDrawable(R.drawable.btn_bg_normal)
        ).show(parentFragmentManager, "unfinished")
    }


}
