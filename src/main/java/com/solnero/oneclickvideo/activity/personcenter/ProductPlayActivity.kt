/*
 * Plays a finished video from the file path passed in the launching intent and offers share and
 * back-home buttons beneath it. onCreate reads the path and the fromPersonCenterWorks flag, then
 * initData sets up and starts the player, loads a poster frame and shows one of two bottom bars
 * depending on the channel meta-data. Each share click sends analytics events inside try blocks
 * that swallow exceptions, so a tracking failure does not stop the share. All players are released
 * when the activity pauses.
 */
package com.solnero.oneclickvideo.activity.personcenter

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.solnero.baselibrary.BaseActivity
import com.solnero.baselibrary.manager.ActivityManager
import com.solnero.baselibrary.util.ProjectUtil
import com.solnero.oneclickvideo.R
import com.solnero.oneclickvideo.activity.MainActivity
import com.solnero.oneclickvideo.manager.AEManager
import com.solnero.sensors.SensorsTrackerFactory
import com.solnero.sensors.bean.HdClick
import com.solnero.sensors.bean.HdClickType
import com.solnero.sensors.bean.HdContextProperties
import com.solnero.sensors.bean.HdShare
import com.solnero.sensors.bean.HdShareResult
import com.dordavia.manager.VideoMetadataRetriever
import com.dordavia.utils.ShareUtil
import kotlinx.android.synthetic.main.activity_share_play.*

import java.io.File

class ProductPlayActivity : BaseActivity() {
    var path = ""

    /**
     * Decides which tab and title values the "more" share click event reports: a fixed tab name
     * when true, otherwise the current template and title from AEManager.
     */
    var fromPersonCenterWorks = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_play)
        // Both fields must be set before initData runs, because initData and every click listener
        // read them.
        path = intent.getStringExtra("video_path")
        fromPersonCenterWorks = intent.getBooleanExtra("fromPersonCenterWorks", false)
        initData()
    }

    fun initData() {
        val mmr = VideoMetadataRetriever()
        mmr.setDataSource(path)
        // Sets up the player with an empty title, normal screen mode and the system media engine.
        xjplayer.setUp(path, "", Jzvd.SCREEN_NORMAL, JZMediaSystem::class.java)
        // formatDuration treats this metadata string as a number of seconds.
        val duration = mmr.extractMetadata(VideoMetadataRetriever.METADATA_KEY_VIDEO_DURATION)
        xjplayer.setDuration(formatDuration(duration))
        // Glide loads a frame of the same video file as the poster image, with all disk caching,
        // fitCenter scaling and no transition animation.
        Glide.with(this)
                .load(path)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().dontAnimate())
                .into(xjplayer.posterImageView)
        xjplayer.startVideo()
        // Only the exact value "google" shows the Google bar, which has a single generic share
        // button; any other value, including a missing one, shows the bar with per-app share
        // buttons.
        if (TextUtils.equals(ProjectUtil.readMetaDataFromApplication("UMENG_CHANNEL"), "google")) {
            bottom_contain_zh.visibility = View.GONE
            bottom_contain_google.visibility = View.VISIBLE
            setGoogleListener()
        } else {
            bottom_contain_zh.visibility = View.VISIBLE
            bottom_contain_google.visibility = View.GONE
            setZHListener()
        }
    }

    fun setZHListener() {
        // Finishes every activity except MainActivity, which returns the user to the home screen.
        btn_back_home.setOnClickListener {
            ActivityManager.finishAllActivityExceptSpecialActivity(MainActivity::class.java)
        }
        wechat_linearlayout.setOnClickListener {
            // The share call runs before the tracking block, and the event always records Success,
            // whatever the share call did.
            ShareUtil.systemShareWechat(this, File(path))
            try {
                val hdShare = HdShare()
                hdShare.hd_aname = "分享作品"
                hdShare.hd_channel = "微信"
                hdShare.hd_result = HdShareResult.Success
                SensorsTrackerFactory.getSensorsTracker().trackHdEventShare(hdShare, HdContextProperties())
            } catch (e: Exception) {
            }
        }
        douyin_linearlayout.setOnClickListener {
            ShareUtil.systemShareDouyin(this, File(path))
            try {
                val hdShare = HdShare()
                hdShare.hd_aname = "分享作品"
                hdShare.hd_channel = "抖音"
                hdShare.hd_result = HdShareResult.Success
                SensorsTrackerFactory.getSensorsTracker().trackHdEventShare(hdShare, HdContextProperties())
            } catch (e: Exception) {
            }
        }
        kuaishou_linearlayout.setOnClickListener {
            ShareUtil.systemShareKuaishou(this, File(path))
            try {
                val hdShare = HdShare()
                hdShare.hd_aname = "分享作品"
                hdShare.hd_channel = "快手"
                hdShare.hd_result = HdShareResult.Success
                SensorsTrackerFactory.getSensorsTracker().trackHdEventShare(hdShare, HdContextProperties())
            } catch (e: Exception) {
            }
        }
        qq_linearlayout.setOnClickListener {
            ShareUtil.systemShareQQ(this, File(path))
            try {
                val hdShare = HdShare()
                hdShare.hd_aname = "分享作品"
                hdShare.hd_channel = "QQ"
                hdShare.hd_result = HdShareResult.Success
                SensorsTrackerFactory.getSensorsTracker().trackHdEventShare(hdShare, HdContextProperties())
            } catch (e: Exception) {
            }
        }
        // Unlike the per-app buttons, this one tracks first and shares afterwards; systemShareFile
        // sits outside the try, so it still runs if tracking throws.
        more_linearlayout.setOnClickListener {
            try {
                val hdShare = HdShare()
                hdShare.hd_aname = "分享作品"
                hdShare.hd_channel = "更多分享"
                hdShare.hd_result = HdShareResult.Success
                SensorsTrackerFactory.getSensorsTracker().trackHdEventShare(hdShare, HdContextProperties())
                if (fromPersonCenterWorks) {
                    val click = HdClick()
                    click.hd_module = "视频完成页"
                    click.hd_aname = "按钮"
                    click.hd_tab_name = "作品"
                    click.hd_click_type = HdClickType.Button
                    click.hd_name = "分享"
                    SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(click, HdContextProperties())
                } else {
                    val click = HdClick()
                    click.hd_module = "视频完成页"
                    click.hd_aname = "按钮"
                    // Missing template or title data leaves these fields null through the safe
                    // calls; if get throws, the catch skips the click event but the share still
                    // happens.
                    click.hd_title = AEManager.currentAETemplateInfo?.name
                    click.hd_tab_name = AEManager.AETitleData?.data?.get(
                            AEManager.currentTitlePosition)?.name
                    click.hd_click_type = HdClickType.Button
                    click.hd_name = "分享"
                    SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(click, HdContextProperties())
                }
            } catch (e: Exception) {
            }

            ProjectUtil.systemShareFile(this, path)
        }
    }

    /**
     * The Google bar offers only back-home and the generic share, with the same tracking as the
     * other bar's "more" button.
     */
    fun setGoogleListener() {
        btn_back_home_google.setOnClickListener {
            ActivityManager.finishAllActivityExceptSpecialActivity(MainActivity::class.java)
        }
        more_linearlayout_google.setOnClickListener {
            try {
                val hdShare = HdShare()
                hdShare.hd_aname = "分享作品"
                hdShare.hd_channel = "更多分享"
                hdShare.hd_result = HdShareResult.Success
                SensorsTrackerFactory.getSensorsTracker().trackHdEventShare(hdShare, HdContextProperties())
                if (fromPersonCenterWorks) {
                    val click = HdClick()
                    click.hd_module = "视频完成页"
                    click.hd_aname = "按钮"
                    click.hd_tab_name = "作品"
                    click.hd_click_type = HdClickType.Button
                    click.hd_name = "分享"
                    SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(click, HdContextProperties())
                } else {
                    val click = HdClick()
                    click.hd_module = "视频完成页"
                    click.hd_aname = "按钮"
                    click.hd_title = AEManager.currentAETemplateInfo?.name
                    click.hd_tab_name = AEManager.AETitleData?.data?.get(
                            AEManager.currentTitlePosition)?.name
                    click.hd_click_type = HdClickType.Button
                    click.hd_name = "分享"
                    SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(click, HdContextProperties())
                }
            } catch (e: Exception) {
            }

            ProjectUtil.systemShareFile(this, path)
        }
    }

    /**
     * Gives the status_bar view the system status bar height and makes it visible.
     */
    override fun when_status_translation() {
        val mLayoutParams = status_bar.layoutParams
        mLayoutParams.height = ProjectUtil.getStatusBarHeight(this)
        status_bar.layoutParams = mLayoutParams
        status_bar.visibility = View.VISIBLE
    }

    /**
     * Both connectivity callbacks do nothing on this screen.
     */
    override fun whenhaveInternet() {}

    override fun whenNoInternet() {}

    override fun onPause() {
        super.onPause()
        // Releases every Jzvd player when the activity leaves the foreground; playback is not
        // restarted on resume, because startVideo is only called from initData in onCreate.
        Jzvd.releaseAllVideos()
    }

    /**
     * Turns a numeric string into mm:ss. It parses the string as a float and drops the fraction,
     * so "125.7" gives 125 seconds, m=2, s=5 and "02:05". An empty or unparsable string leaves
     * times at 0 and gives "00:00". Minutes are not limited to 59: 3725 gives "62:05".
     */
    private fun formatDuration(timeStr: String): String {
        var times = 0
        //直接将String转int
        try {
            times = timeStr.toFloat().toInt()
        } catch (e: NumberFormatException) {
        }

        val m = times / 60
        val s = times % 60

        // A leading zero is added only to single-digit values, so both parts are at least two
        // characters wide.
        return StringBuilder("")
                .append(if (m < 10) "0$m" else m)
                .append(":")
                .append(if (s < 10) "0$s" else s)
                .toString()
    }
}
