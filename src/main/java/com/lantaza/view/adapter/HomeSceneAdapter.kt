/*
 * Shows a list of scenes in a RecyclerView, one data-bound row per scene, and reports clicks to
 * one listener. setData replaces the held copy and redraws every row. Each bind attaches click
 * handlers for that row's scene.
 */
package com.lantaza.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.lantaza.databinding.HomeSceneListItemBinding
import com.lantaza.view.bean.HomeSceneBean

class HomeSceneAdapter(private val lifecycleOwner: LifecycleOwner) :
    RecyclerView.Adapter<HomeSceneAdapter.HomeSceneViewHolder>() {

    private var listener: OnClickListener? = null
    private val data = mutableListOf<HomeSceneBean>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeSceneViewHolder {
        return HomeSceneViewHolder(
            HomeSceneListItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: HomeSceneViewHolder, position: Int) {
        holder.binding.scene = data[position]
        holder.binding.lifecycleOwner = lifecycleOwner
        // Type 0 means the whole row was tapped; type 1 means the "more" view was tapped. The
        // listener tells them apart only by this number.
        holder.binding.root.setOnClickListener { listener?.click(0, data[position]) }
        holder.binding.more.setOnClickListener { listener?.click(1, data[position]) }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class HomeSceneViewHolder(val binding: HomeSceneListItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * A null list clears the rows. Contents are copied into the adapter's own list, so later
     * changes to the caller's list are not shown until setData is called again.
     */
    fun setData(list: List<HomeSceneBean>?) {
        data.clear()
        data.addAll(list ?: arrayListOf())
        notifyDataSetChanged()
    }

    fun setOnClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    fun interface OnClickListener {
        fun click(type: Int, data: HomeSceneBean)
    }
}
