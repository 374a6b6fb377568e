/*
 * Binds a list of AETemplateInfo templates to cards that show a rounded icon, a name and a VIP
 * badge. The list and the click listener are supplied through setters, and the list is read
 * directly on every count and bind. Horizontal padding alternates by position, and each card click
 * reports its position to the listener.
 */
package com.solnero.oneclickvideo.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.solnero.oneclickvideo.R
import com.solnero.oneclickvideo.listener.OnRecycleViewClickListener
import com.dordavia.ae.model.AETemplateInfo
import com.dordavia.solnero.util.LoadImageUtil

class MainContentAdapter(private val mContext: Context) : RecyclerView.Adapter<MainContentAdapter.MyViewHolder>() {
    private var contentArraylist:List<AETemplateInfo>? = null
    /**
     * The list reference is replaced without notifying the RecyclerView, so callers must trigger
     * the refresh themselves.
     */
    fun setContentArraylist(list: List<AETemplateInfo>?) { contentArraylist = list }
    private var onClickListener: OnRecycleViewClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout
                .fragment_recycleview_item_main_content, parent, false)
        return MyViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        //奇数位置左侧留白，偶数位置右侧留白
        if(position%2==1){
            holder.itemLayout.setPadding(
                mContext.getResources().getDimensionPixelOffset(R.dimen.dp_8),0,0,0)
        }else{
            holder.itemLayout.setPadding(0,0,
                mContext.getResources().getDimensionPixelOffset(R.dimen.dp_8),0)
        }

        val data:AETemplateInfo?=(contentArraylist?.get(position))

        //加载圆角图，
        LoadImageUtil.loadImage(holder.icon_imageview,data?.iconPath,R.drawable.color272729_18round_background,true)

        holder.name_textview.text = data?.name

        //素材是否为付费素材
        var isVip:String? =data?.is_vip
        // TextUtils.equals returns false when is_vip is null, so only the exact value "1" shows
        // the badge.
        if(TextUtils.equals(isVip,"1")){
            holder.vip_imageview.visibility = View.VISIBLE
        }else{
            // The badge is reset here because recycled holders may still show it from an earlier
            // bind.
            holder.vip_imageview.visibility = View.GONE
        }

        holder.itemLayout.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                // Until setOnClickListener is called, the listener is null and clicks do nothing.
                onClickListener?.onItemClick(position,holder.itemLayout)
            }
        })


    }

    override fun getItemCount(): Int {
        if(contentArraylist!=null){
            return contentArraylist!!.size
        }else{
            return 0
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon_imageview: ImageView = itemView.findViewById(R.id.cardview_image)
        var name_textview: TextView = itemView.findViewById(R.id.name_textview)
        var itemLayout: LinearLayout = itemView.findViewById(R.id.itemLayout)
        var vip_imageview: ImageView = itemView.findViewById(R.id.vip_imageview)
    }

    fun setOnClickListener(onClickListener: OnRecycleViewClickListener){
        this.onClickListener = onClickListener
    }
}
