/*
 * Fills a grid with one clickable text cell per BeanType constant and reports the tapped constant
 * through the callback. Adapter position is the index into BeanType.values(), so the enum's
 * declaration order is the on-screen order, and adding a constant adds a cell.
 */
package com.ixtalio.zikaipiao.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtalio.zikaipiao.R
import com.ixtalio.zikaipiao.databinding.ItemMyDescBinding

class MyDescAdapter(val callback: MyDescCallback) : RecyclerView.Adapter<MyDescAdapter.MyDescVH>() {

    /**
     * label is a string resource id, set as the cell text.
     */
    enum class BeanType(val label: Int) {
        RECORD(R.string.label_records), SETTING(R.string.label_setting), ADVICE(R.string.label_advice), ZJZ(R.string.label_zjz)
    }

    interface MyDescCallback {
        fun onClick(type: BeanType)
    }

    class MyDescVH(val binding: ItemMyDescBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MyDescVH(ItemMyDescBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = BeanType.values().size

    override fun onBindViewHolder(holder: MyDescVH, position: Int) {
        val type = BeanType.values()[position]
        holder.binding.root.setText(type.label)
        holder.binding.root.setOnClickListener { callback.onClick(type) }
    }
}
