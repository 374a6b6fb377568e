/*
 * Process-wide singleton holding two nullable AETemplateInfo lists and a current template. Setters
 * store the caller's list reference as given, so every caller shares the same instance.
 */
package com.solnero.oneclickvideo.manager

import com.solnero.baselibrary.manager.BaseAEManager
import com.dordavia.ae.model.AETemplateInfo

object AEManager : BaseAEManager(){
    @JvmField var currentListData: List<AETemplateInfo>? = null
    @JvmField var HotListData: List<AETemplateInfo>? = null
    var currentAETemplateInfo: AETemplateInfo? = null
    fun getCurrentListData() = currentListData
    fun setCurrentListData(list: List<AETemplateInfo>?) { currentListData = list }
    fun getHotListData() = HotListData
    fun setHotListData(list: List<AETemplateInfo>?) { HotListData = list }
}
