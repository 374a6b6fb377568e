/*
 * Shows a flat list mixing header rows and search-term rows, where each element's runtime type
 * picks the row kind: an Int becomes a header and any other value becomes a content row. Callers
 * fill the list obtained from getTitleArraylist, and the adapter reads it directly when counting,
 * typing and binding. A header whose Int is 1 becomes the history header with a delete button, and
 * any other Int becomes the hot-search header. Clicks on content rows and on the delete button go
 * to the optional listener.
 */
package com.solnero.oneclickvideo.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayoutManager
import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.model.webbean.aedata.Data
import com.solnero.baselibrary.util.SharedPreferencesUtil
import com.solnero.oneclickvideo.AppApplication
import com.solnero.oneclickvideo.R
import com.solnero.oneclickvideo.listener.OnRecycleViewClickListener

import java.util.ArrayList

class HotRecycleViewAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    var listener:OnRecycleViewClickListener?=null
    /**
     * These two view-type codes are only compared with each other and with getItemViewType's
     * result, so any two distinct values work.
     */
    val TYPE_Title = 2457
    val TYPE_Content = 2184
    /**
     * The list is exposed mutably through the getter and is never copied, so changes made by
     * callers appear on the next count or bind.
     */
    private var titleArraylist:ArrayList<Any>? = ArrayList()
    fun getTitleArraylist() = titleArraylist



    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {

        // An unrecognised type also inflates the content layout, so no request for a view holder
        // goes unmet.
        if (type == TYPE_Title) {
            val view= LayoutInflater.from(context).inflate(R.layout.recycleview_item_search_title, parent, false)
            return MyViewHolderTitle(view)
        } else if (type == TYPE_Content) {
            val view= LayoutInflater.from(context).inflate(R.layout.recycleview_item_search_item, parent, false)
            return MyViewHolderContent(view)
        } else {
            val view= LayoutInflater.from(context).inflate(R.layout.recycleview_item_search_item, parent, false)
            return MyViewHolderContent(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        if(titleArraylist!=null){
            // The element's class decides the row kind: for example, [1, "cat", "dog", 2] gives a
            // history header, two content rows and a hot-search header.
            if (titleArraylist!![position] is Int) {
                return TYPE_Title
            }else if(titleArraylist?.get(position) is String) {
                return TYPE_Content
            }else {
                return TYPE_Content
            }
        }else{
            // This branch is unreachable in practice, because a null list makes getItemCount
            // return 0.
            return super.getItemViewType(position)
        }

    }

    override fun getItemCount(): Int {
        if(titleArraylist==null)
            return 0
        else
            return titleArraylist!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            if(holder is MyViewHolderContent){
                val contentHolder= holder

                // A String is shown as is; any other non-Int value is cast to Data. A failed cast
                // is logged by the catch below.
                var data=titleArraylist?.get(position)

                if(data is String){
                    contentHolder.name_textview.text = data
                }else{
                    contentHolder.name_textview.text = (data as Data).name
                }
                contentHolder.itemLayout.setOnClickListener(object :View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The position captured at bind time is reported together with the name
                        // view.
                        listener?.onItemClick(position,contentHolder.name_textview)
                    }
                })

            }else{
                val titleHolder= holder as MyViewHolderTitle
                if(titleArraylist!=null && (titleArraylist!![position] as Int) == 1){
                    titleHolder.name_textview.text = context.getText(R.string.string_historysearch)
                    titleHolder.delete_linearlayout.visibility = View.VISIBLE
                    titleHolder.delete_linearlayout.setOnClickListener(object :View.OnClickListener {
                        override fun onClick(v: View?) {
                            // History is cleared by storing an empty string under the history key,
                            // and then -1 is reported so the listener can tell this from a row
                            // click.
                            SharedPreferencesUtil.getInstance().setString(Constant.historyKey,"")
                            listener?.onItemClick(-1,titleHolder.delete_linearlayout)
                        }
                    })
                    // A holder last bound as the hot-search header loses its 45dp gap.
                    var layoutParams= titleHolder.itemLayout.layoutParams as FlexboxLayoutManager.LayoutParams
                    // This cast needs the RecyclerView to use a FlexboxLayoutManager.
                    layoutParams.setMargins(0,0,0,0)
                    titleHolder.itemLayout.layoutParams=layoutParams
                }else{
                    // The 45dp top margin separates the hot-search header from the rows above it.
                    // The pixel size is read from the application's resources.
                    val headerTopMargin=AppApplication.instance()!!.getResources()!!.getDimensionPixelSize(R.dimen.dp_45)
                    var layoutParams= titleHolder.itemLayout.layoutParams as FlexboxLayoutManager.LayoutParams

                    layoutParams.setMargins(0,headerTopMargin,0,0)
                    titleHolder.itemLayout.layoutParams=layoutParams

                    titleHolder.name_textview.text = context.getText(R.string.string_hotsearch)
                    // The delete button is hidden because a recycled holder may have shown it as
                    // the history header.
                    titleHolder.delete_linearlayout.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            // Any exception during binding is only logged, and the row keeps whatever content it
            // had before.
            Log.e("yang",e.toString())
        }
    }
    class MyViewHolderTitle (itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemLayout: RelativeLayout = itemView.findViewById(R.id.itemLayout)
        var name_textview: TextView = itemView.findViewById(R.id.name_textview)
        var delete_linearlayout: LinearLayout = itemView.findViewById(R.id.delete_linearlayout)

    }
    class MyViewHolderContent(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name_textview: TextView = itemView.findViewById(R.id.name_textview)
        var itemLayout: LinearLayout = itemView.findViewById(R.id.itemLayout)

    }
}
