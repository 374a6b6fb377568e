/*
 * Reports to the sensors tracker how the local video-making task ended, with Success, Cancelled or
 * Fail as the result. Each method measures the time from the start recorded by BaseAEManager until
 * now. Each also swallows any exception, so tracking never fails the caller.
 */
package com.solnero.baselibrary.util;

import com.solnero.baselibrary.manager.BaseAEManager;
import com.solnero.sensors.SensorsTrackerFactory;
import com.solnero.sensors.bean.HdContextProperties;
import com.solnero.sensors.bean.HdTaskResult;

public class RDSenceUtils {

    /**
     * 采集success
     */
    public static void collectLocalSuccess() {

        try {
            long endTime = System.currentTimeMillis();

            long startTime = BaseAEManager.Companion.getInstance().getStartTime();

            // Milliseconds become seconds through float division: a start of 1000 and an end of
            // 4500 give 3.5, where integer division would give 3.
            float duration = (endTime - startTime) / 1000f;

            // The result enum is the only argument that differs between the three methods.
            SensorsTrackerFactory.getSensorsTracker().trackTask("", "主功能_视频制作_本地",
                    duration,
                    HdTaskResult.Success, new HdContextProperties());
        } catch (Exception e) {

        }
    }

    /**
     * 采集cancel
     */
    public static void collectLocalCancel() {

        try {
            long endTime = System.currentTimeMillis();

            long startTime = BaseAEManager.Companion.getInstance().getStartTime();

            float duration = (endTime - startTime) / 1000f;

            SensorsTrackerFactory.getSensorsTracker().trackTask("", "主功能_视频制作_本地",
                    duration,
                    HdTaskResult.Cancelled, new HdContextProperties());
        } catch (Exception e) {

        }
    }

    /**
     * 采集fail
     */
    public static void collectLocalFail() {

        try {
            long endTime = System.currentTimeMillis();

            long startTime = BaseAEManager.Companion.getInstance().getStartTime();

            float duration = (endTime - startTime) / 1000f;

            SensorsTrackerFactory.getSensorsTracker().trackTask("", "主功能_视频制作_本地",
                    duration,
                    HdTaskResult.Fail, new HdContextProperties());
        } catch (Exception e) {

        }

    }

}
