/*
 * Lists invoice drafts for InvoicePendingFragment and fills each row with the draft's status text,
 * buyer name, creation time, amount and a badge for its invoice type. New data arrives only
 * through addItems, which can either replace the whole list or append to it. Both paths drop
 * drafts that are still pending more than one day after they were created. Appending also skips
 * ids that are already in the list. Each call ends with a full notifyDataSetChanged, so the whole
 * list redraws.
 */
package com.ixtalio.zikaipiao.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtalio.zikaipiao.databinding.ItemInvoicePendingBinding
import com.ixtalio.zikaipiao.fragment.InvoicePendingFragment
import com.ixtalio.zikaipiao.model.InvoiceDraft
import com.ixtalio.zikaipiao.model.InvoiceState
import com.ixtalio.zikaipiao.model.desc
import com.ixtalio.zikaipiao.utils.Yuan
import com.ixtalio.zikaipiao.utils.getTime

class InvoicePendingAdapter(val callback: InvoicePendingFragment): RecyclerView.Adapter<InvoicePendingAdapter.InvoicePendingVH>() {

    class InvoicePendingVH(val binding: ItemInvoicePendingBinding): RecyclerView.ViewHolder(binding.root){
        /**
         * Set in onBindViewHolder to the draft currently shown by this row.
         */
        var tag: InvoiceDraft? = null
    }

    var items: MutableList<InvoiceDraft> = mutableListOf()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvoicePendingVH {
        val binding = ItemInvoicePendingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return InvoicePendingVH(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: InvoicePendingVH, position: Int) {
        val item = items[position]
        holder.tag = item
        with(holder.binding){
            invoiceStatus.text = InvoiceState.valueOf(item.status)?.desc()
            invoiceStart.text = item.buyer_name
            // create_time is in seconds, which is why addItems multiplies it by 1000 before
            // comparing it with currentTimeMillis.
            date.text = getTime(item.create_time)
            money.text = Yuan(item.amount)
        }

        // Type 2 shows invoiceType1 and type 1 shows invoiceType2. Any other value leaves both
        // badges as a recycled holder last had them.
        when(item.invoice_type){
            2 -> {
                holder.binding.invoiceType1.visibility = View.VISIBLE
                holder.binding.invoiceType2.visibility = View.GONE
            }
            1 -> {
                holder.binding.invoiceType1.visibility = View.GONE
                holder.binding.invoiceType2.visibility = View.VISIBLE
            }
        }
    }

    interface ClickListener{
        fun onClickFix(invoiceRecord: InvoiceDraft)

        fun onClick(invoiceRecord: InvoiceDraft)

    }

    fun addItems(items: List<InvoiceDraft>, clear: Boolean = false){
        if (clear){
            this.items.clear()
            //去掉超过1天仍待开票的记录
            this.items.addAll(
                items.filter {
                    // The cutoff is now minus 86,400,000 ms. For example, a pending draft created
                    // 25 hours ago is dropped, one created 23 hours ago stays, and a draft from 3
                    // days ago that is no longer pending also stays.
                    !(it.create_time * 1000 < System.currentTimeMillis() - 1000 * 3600 * 24
                        && it.status == InvoiceState.STATE_PENDING.state)
                }
            )
            notifyDataSetChanged()
            return
        }
        // Only ids already in the list go into this set, and it is not updated during the filter.
        // So two incoming drafts with the same id are both appended.
        val idList: MutableSet<Long> = this.items.map { it.id }.toMutableSet()
        this.items.addAll(
            items.filter {
                //ID不重复 且 (创建时间在1天内 或 开票状态不是待开票)
                (!idList.contains(it.id))
                        && ((it.create_time * 1000 >= System.currentTimeMillis() - 1000 * 3600 * 24)
                        || it.status != InvoiceState.STATE_PENDING.state )
            }
        )
        notifyDataSetChanged()

    }

}
