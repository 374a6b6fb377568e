/*
 * Lists video files as cards, each with a cover image, a mm:ss duration, and share and delete
 * buttons. The caller supplies the files through setContentArraylist and an
 * OnProductRecycleViewClickListener through setOnClickListener. Each bind loads the cover with
 * LoadImageUtil and reads the duration through the single shared vmr retriever. A card tap goes to
 * onItemClick, and share passes the file path to ProjectUtil.systemShareFile. Delete opens a
 * confirmation dialog that removes the file with FileUtils.deletefile and then calls updateProduct
 * so the caller can reload the list.
 */
package com.solnero.oneclickvideo.adapter

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.solnero.baselibrary.util.FileUtils
import com.solnero.baselibrary.util.ProjectUtil
import com.solnero.oneclickvideo.R
import com.solnero.oneclickvideo.listener.OnProductRecycleViewClickListener
import com.dordavia.solnero.util.LoadImageUtil
import com.dordavia.manager.VideoMetadataRetriever

import java.io.File

class PersonContentAdapter(private val mContext: Context) : RecyclerView.Adapter<PersonContentAdapter.MyViewHolder>() {
    /**
     * This stays null until it is set, and getItemCount counts null as zero items. Setting it does
     * not notify the RecyclerView.
     */
    private var contentArraylist: List<File>? = null
    fun setContentArraylist(list: List<File>?) { contentArraylist = list }
    private var onClickListener: OnProductRecycleViewClickListener? = null
    /**
     * One retriever instance is reused for every bind, and its data source is switched to the
     * current file each time.
     */
    public var vmr = VideoMetadataRetriever()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.recycleview_item_personcenter, parent, false)
        return MyViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        var data: File? = null
        if (contentArraylist != null) {
            data = contentArraylist!![position]
        }

        // When no list is set, null is passed as the image path.
        LoadImageUtil.loadImage(holder.cover_imageview, if (data != null) {
            data!!.absolutePath
        } else {
            null
        }, R.drawable.white_18round_background, true)

        vmr.setDataSource(data!!.absolutePath)
        val duration = vmr.extractMetadata(VideoMetadataRetriever.METADATA_KEY_VIDEO_DURATION)

        holder.time_textview.text = formatDuration(duration)
        holder.itemLayout.setOnClickListener {
            if (onClickListener != null) {
                onClickListener!!.onItemClick(position, holder.itemLayout)
            }
        }

        // The share and delete handlers use the file captured here for this bind.
        var selectedFile: File? = data
        holder.btn_share.setOnClickListener{
            ProjectUtil.systemShareFile(mContext, selectedFile!!.absolutePath)
        }

        holder.btn_delete.setOnClickListener{
            showDeleteDialog(selectedFile!!.absolutePath)
        }
    }

    override fun getItemCount(): Int {
        return contentArraylist?.size ?:0
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemLayout: RelativeLayout = itemView.findViewById(R.id.itemLayout)
        var cover_imageview: ImageView = itemView.findViewById(R.id.cover_imageview)
        var time_textview: TextView = itemView.findViewById(R.id.time_textview)
        var btn_share: ImageView = itemView.findViewById(R.id.btn_share)
        var btn_delete: ImageView = itemView.findViewById(R.id.btn_delete)
    }

    public fun setOnClickListener(o: OnProductRecycleViewClickListener) {
        this.onClickListener = o
    }

    /**
     * Parses the metadata string as a float and truncates it to whole seconds, falling back to 0
     * if parsing fails. It then zero-pads minutes and seconds to two digits, and minutes are never
     * folded into hours. For example, "75.9" becomes 75, which gives "01:15", and "3725" gives
     * "62:05".
     */
    private fun formatDuration(timeStr: String): String {
        var sb = StringBuilder("")
        var seconds: Int =0
        try{
            seconds =  timeStr!!.toFloat().toInt()
        } catch (e: NumberFormatException) {

        }

        val min = seconds / 60
        val second = seconds % 60

        return sb.append(if (min < 10) "0$min" else min).append(":").append(if (second < 10) "0$second" else second).toString()
    }

    fun showDeleteDialog(path: String){
        var view: View = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete, null)
        var dialog = Dialog(mContext, R.style.ActionSheetDialogStyle2)
        var delete = view.findViewById<TextView>(R.id.delete)
        var cancel = view.findViewById<TextView>(R.id.cancel)
        dialog.setContentView(view)
        // The file is deleted first, then the listener is told so it can refresh the list, and
        // then the dialog closes. Cancel only closes the dialog.
        delete.setOnClickListener {
            FileUtils.deletefile(path)
            if (onClickListener != null) {
                onClickListener!!.updateProduct()
            }
            dialog.dismiss()

        }
        cancel.setOnClickListener {
            dialog.dismiss()
        }
        // Centers the dialog at the fixed R.dimen.dp_290 width, with its height sized to its
        // content.
        val dialogWindow = dialog.window
        dialogWindow!!.setGravity(Gravity.CENTER)
        val lp = dialogWindow.attributes
        lp.width = mContext.resources.getDimensionPixelOffset(R.dimen.dp_290)
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow.attributes = lp
        dialog.show()
    }

}
