/*
 * Holds the views of four layouts, each looked up by id once when the holder is constructed. The
 * fields are non-null Kotlin types filled by findViewById, so a layout that lacks any listed id
 * fails at construction rather than at first use. Each companion inflate method pairs its holder
 * with one layout and takes the same arguments as LayoutInflater.inflate.
 */
package com.ixtalio.zikaipiao.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixtalio.zikaipiao.R

class ActivityMyDescBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val recycler: RecyclerView = root.findViewById(R.id.recycler)

    companion object {
        // Inflated with a null parent, so the root's XML layout params are dropped and nothing is
        // attached; the caller places the view.
        fun inflate(inflater: LayoutInflater) = ActivityMyDescBinding(inflater.inflate(R.layout.activity_my_desc, null))
    }
}

/**
 * The item layout's root view must itself be a TextView, or the cast in inflate throws.
 */
class ItemMyDescBinding(val root: TextView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemMyDescBinding(inflater.inflate(R.layout.item_my_desc, parent, attachToParent) as TextView)
    }
}

class FragmentPendingBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val menu: TextView = root.findViewById(R.id.menu)
    val btnViewRecords: Button = root.findViewById(R.id.btn_view_records)
    val swipe: SwipeRefreshLayout = root.findViewById(R.id.swipe)
    val recycler: RecyclerView = root.findViewById(R.id.recycler)
    val remind: TextView = root.findViewById(R.id.remind)
    val bottomLinearLayout: LinearLayout = root.findViewById(R.id.bottom_linear_layout)
    val fpRemindText: TextView = root.findViewById(R.id.fp_remind_text)
    val btnCheck: Button = root.findViewById(R.id.btn_check)

    companion object {
        // Passing the real parent with attachToParent false lets the root keep its XML layout
        // params without being added yet.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentPendingBinding(inflater.inflate(R.layout.fragment_pending, parent, attachToParent))
    }
}

class ItemInvoicePendingBinding(val root: View) {
    val invoiceStatus: TextView = root.findViewById(R.id.invoice_status)
    val invoiceStart: TextView = root.findViewById(R.id.invoice_start)
    val date: TextView = root.findViewById(R.id.date)
    val money: TextView = root.findViewById(R.id.money)
    val invoiceType1: TextView = root.findViewById(R.id.invoice_type1)
    val invoiceType2: TextView = root.findViewById(R.id.invoice_type2)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemInvoicePendingBinding(inflater.inflate(R.layout.item_invoice_pending, parent, attachToParent))
    }
}
