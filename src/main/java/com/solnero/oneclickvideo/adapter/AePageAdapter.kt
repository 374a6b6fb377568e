/*
 * Pages one MainViewPageFragment per Data entry, using the entry list supplied through
 * setTitleDataList. That setter inserts a localized "New" entry into the list, so getCount
 * includes it. Because getItemPosition always returns POSITION_NONE, notifyDataSetChanged rebuilds
 * every page. instantiateItem then swaps any cached fragment that differs from getItem's result
 * for a new one under the same tag.
 */
package com.solnero.oneclickvideo.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter
import android.text.TextUtils
import android.view.ViewGroup
import com.solnero.baselibrary.model.webbean.aedata.Data
import com.solnero.baselibrary.util.ProjectUtil
import com.solnero.oneclickvideo.activity.AE.MainViewPageFragment

class AePageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Kept so instantiateItem can run its own fragment transactions.
     */
    var fm = fm

    private var titleDataList = ArrayList<Data>()

    /**
     * Keeps the caller's list and inserts into it, so each call adds another "New" entry.
     */
    fun setTitleDataList(titleDataList: ArrayList<Data>) {
        this.titleDataList = titleDataList
        initTitleData()
    }

    fun initTitleData() {
        val titleBean : Data

        if (TextUtils.equals(ProjectUtil.getCurrentLanguage(),"zh")){
            titleBean = Data("","","","","","","上新","","","")
        }else{
            titleBean = Data("","","","","","","New","","","")
        }

        // For example, [A, B] becomes [A, New, B], while an empty list becomes [New].
        if(titleDataList.size>0){
            titleDataList.add(1, titleBean)
        }else{
            titleDataList.add(0,titleBean)
        }

    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // super returns the fragment the manager already holds under this position's tag, if there
        // is one, or else adds getItem's result.
        var fragment = super.instantiateItem(container, position) as MainViewPageFragment
        val fragmentTag = fragment.tag.toString()
        /**
         *       缓存的 fragment 与当前位置的 fragment 不一致时，替换为新的 fragment
         */
        if (fragment != getItem(position)){
            val transaction = fm.beginTransaction()
            /**
             * 移除之前 instantiateItem 加载的fragment ，完成后面更新操作
             * */
            transaction.remove(fragment)
            /**
             * 将之前fragment的引用移除后，重新获取一次fragment
             * */
            fragment = getItem(position) as MainViewPageFragment
            /**
             * 这里是用回到刚才的逻辑，执行添加已经设置为新的fragment
             * */
            transaction.add(container.id, fragment, fragmentTag)
            // The replacement reuses the old tag, so the next lookup at this position finds it.
            transaction.attach(fragment)
            transaction.commitAllowingStateLoss()
        }
        return fragment
    }

    override fun getItem(position: Int): Fragment {
        // position is below getCount, which equals the list size, so the index is in range.
        return MainViewPageFragment.StaticParams.getInstance(titleDataList[position])!!
    }


    override fun getCount(): Int {
        return titleDataList.size
    }

    /**
     * getItemPosition是PagerAdapter类中的一个方法，该方法用于判断指定位置的item（也就是view）的位置是否发生了改变，一般来说，ViewPager中切换视图时，其中对应视图的位置是不变的，所以该方法始终返回的是POSITION_UNCHANGED。
     * getItemPosition方法的作用：当notifyDataSetChanged()方法执行时，adapter的count发生了变化，就会执行ViewPager中保存的每个视图的getItemPosition方法，判断该视图的位置是否发生了改变，根据判断的结果（PagerAdapter.POSITION_UNCHANGED 和 PagerAdapter.POSITION_NONE）来更新视图。
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
