/*
 * Backs a RecyclerView of search results built from one mixed list, contentArraylist, where
 * AETemplateInfo entries become content cards and Int entries equal to a TYPE_ constant become
 * title, footer or empty rows. getItemViewType maps each entry to a view type, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder fills in content and title rows.
 * Clicks on content cards go to the listener passed to setOnClickListener. The adapter never calls
 * a notify method itself when the list changes.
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
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dordavia.ae.model.AETemplateInfo
import com.dordavia.solnero.util.LoadImageUtil

class SearchContentAdapter(private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Example: [777, info, info, 999] shows a title row, two cards and a footer.
     */
    var contentArraylist: ArrayList<Any> = ArrayList()
    private var onClickListener: OnRecycleViewClickListener? = null

    companion object {
        /**
         * Each constant is both a marker value stored in contentArraylist and the view type id
         * returned for it.
         */
        const val TYPE_Title = 777
        const val TYPE_Content = 888
        const val TYPE_Foot = 999
        const val TYPE_Empty = 666
    }


    /**
     * Any view type outside the three named cases, including the 0 that getItemViewType falls back
     * to, inflates the empty layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {

            TYPE_Title -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.recycleview_item_search_title, parent, false);
                return MyViewHolderTitle(view);
            }

            TYPE_Content -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.fragment_recycleview_item_main_content, parent, false);
                return MyViewHolderContent(view);
            }

            TYPE_Foot -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.recycleview_item_search_foot, parent, false);
                return MyViewHolderFoot(view);
            }

            else -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.recycleview_item_search_empty, parent, false);
                return MyViewHolderEmpty(view);
            }
        }
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any exception thrown while binding, such as a failed cast, is caught and ignored, so
        // that row keeps whatever it last showed.
        try {
            when (holder) {
                is MyViewHolderContent -> {
                    // Parity counts every row, markers included: in [title, card, card] the card
                    // at position 1 gets dp_8 of left padding and the card at position 2 gets dp_8
                    // of right padding.
                    if (position % 2 == 1) {
                        holder.itemLayout!!.setPadding(mContext.resources.getDimensionPixelOffset(R.dimen.dp_8), 0, 0, 0)
                    } else {
                        holder.itemLayout!!.setPadding(0, 0, mContext.resources.getDimensionPixelOffset(R.dimen.dp_8), 0)
                    }

                    // Only entries that getItemViewType classed as content reach this cast.
                    val itemObj = contentArraylist?.get(position) as AETemplateInfo

                    LoadImageUtil.loadImage(
                            holder.icon_imageview,
                            itemObj?.iconPath,
                            R.drawable.color272729_18round_background,
                            true)

                    holder.name_textview!!.setText(itemObj?.name)

                    // is_vip is compared as the string "1"; a null or any other value hides the
                    // badge.
                    if (TextUtils.equals(itemObj?.is_vip, "1")) {
                        holder.vip_imageview!!.visibility = View.VISIBLE
                    } else {
                        holder.vip_imageview!!.visibility = View.GONE
                    }

                    // A new listener is attached on every bind, and it reports the position
                    // captured at bind time, which can differ from the current one if items move
                    // without a rebind.
                    holder.itemLayout.setOnClickListener(object : View.OnClickListener {
                        @SensorsDataInstrumented
                        override fun onClick(view: View?) {
                            // With no listener set, nothing is reported but the click is still
                            // passed to tracking.
                            onClickListener?.onItemClick(position, holder.itemLayout)
                            SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        }
                    })
                }

                is MyViewHolderTitle -> {
                    // Every title row gets the same hot-recommend text with its delete area
                    // hidden, whatever marker entry produced it.
                    holder.name_textview!!.setText(mContext.getString(R.string.string_hotrecommend))
                    holder.delete_linearlayout.visibility = View.GONE
                }

                is MyViewHolderEmpty -> {
                }
                is MyViewHolderFoot -> {
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * An Int not matching a marker, say 123, or any other object type returns the superclass
     * default, which onCreateViewHolder turns into an empty row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (contentArraylist?.get(position) is AETemplateInfo) {
            TYPE_Content
        } else if (contentArraylist?.get(position) is Int) {
            when (contentArraylist?.get(position) as Int) {
                TYPE_Title -> {
                    TYPE_Title
                }
                TYPE_Foot -> {
                    TYPE_Foot
                }
                TYPE_Empty -> {
                    TYPE_Empty
                }
                else -> {
                    super.getItemViewType(position)
                }
            }
        } else {
            super.getItemViewType(position)
        }
    }


    override fun getItemCount(): Int {
        return contentArraylist?.size ?: 0
    }

    class MyViewHolderContent(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon_imageview: ImageView = itemView.findViewById(R.id.cardview_image)
        var name_textview: TextView = itemView.findViewById(R.id.name_textview)
        var itemLayout: LinearLayout = itemView.findViewById(R.id.itemLayout)
        var vip_imageview: ImageView = itemView.findViewById(R.id.vip_imageview)

    }

    class MyViewHolderTitle(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name_textview: TextView = itemView.findViewById(R.id.name_textview)
        var delete_linearlayout: LinearLayout = itemView.findViewById(R.id.delete_linearlayout)

    }

    class MyViewHolderFoot(itemView: View) : RecyclerView.ViewHolder(itemView)

    class MyViewHolderEmpty(itemView: View) : RecyclerView.ViewHolder(itemView)


    /**
     * Replaces any earlier listener; holders bound afterwards read the field at click time, so the
     * new one takes effect at once.
     */
    fun setOnClickListener(o: OnRecycleViewClickListener) {
        this.onClickListener = o
    }

}
