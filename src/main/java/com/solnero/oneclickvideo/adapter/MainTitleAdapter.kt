/*
 * Shows a list of Data entries as title items, each with its name. The item at selectPosition gets
 * dark text on a white rounded background, and every other item gets light text on a dark rounded
 * background. Only the first row shows its icon. Taps go to an optional OnRecycleViewClickListener
 * registered through setOnClickListener. The adapter never changes selectPosition itself, so a
 * caller has to update it and trigger a rebind before the highlight moves.
 */
package com.solnero.oneclickvideo.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.solnero.baselibrary.model.webbean.aedata.Data
import com.solnero.oneclickvideo.R
import com.solnero.oneclickvideo.listener.OnRecycleViewClickListener

class MainTitleAdapter(public var titleArraylist: List<Data>,
                        private val mContext: Context) : RecyclerView.Adapter<MainTitleAdapter.MyViewHolder>() {

    private var onClickListener: OnRecycleViewClickListener? = null
    /**
     * Starts at 0, so the first entry is highlighted until a caller changes it.
     */
    public var selectPosition = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.recycleview_item_main_title, parent, false)
        return MyViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        var data = titleArraylist[position]
        // Recycled holders can land at any position, so the icon has to be hidden explicitly on
        // every row other than 0.
        if (position == 0) {
            holder.icon_imageview.visibility = View.VISIBLE
        } else {
            holder.icon_imageview.visibility = View.GONE
        }

        if (selectPosition == position) {
            holder.name_textview.setTextColor(mContext.getResources().getColor(R.color.color_141414))
            holder.itemLayout.setBackgroundResource(R.drawable.white_18round_background)
        } else {
            holder.name_textview.setTextColor(mContext.getResources().getColor(R.color.color_E0ffffff))
            holder.itemLayout.setBackgroundResource(R.drawable.color141414_18round_background)
        }


        holder.name_textview.text = data.name
        // The listener receives the position captured at this bind, and nothing is called while no
        // listener is set.
        holder.itemLayout.setOnClickListener {
            if (onClickListener != null) {
                onClickListener!!.onItemClick(position, holder.itemLayout)
            }
        }
    }

    override fun getItemCount(): Int {
        return titleArraylist.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon_imageview: ImageView = itemView.findViewById(R.id.icon_imageview)
        var name_textview: TextView = itemView.findViewById(R.id.name_textview)
        var itemLayout: LinearLayout = itemView.findViewById(R.id.itemLayout)
    }

    public fun setOnClickListener(o: OnRecycleViewClickListener) {
        this.onClickListener = o
    }

}
