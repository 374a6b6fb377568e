/*
 * Holds the settings for one recording session as a serializable object: camera flags, beautify
 * and preview options, a buffer time, and nested audio and video encoder configs. Both
 * constructors run setDefault, which builds new encoder configs and resets most flags, so for
 * those flags the field initializers are overwritten before construction finishes. Setters return
 * the same instance for chaining. Video size, frame rate, bitrate and key frame interval are not
 * fields here; they are read and written through the VideoEncoderConfig. applyChange copies every
 * setting from another config onto this one and replaces encoder configs only when they differ.
 */
package com.alvaza.recorder.api;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.recorder.modal.AudioEncoderConfig;
import com.alvaza.recorder.modal.VideoEncoderConfig;

import java.io.Serializable;

public class RecorderConfig implements Serializable {

    private boolean enableBeautify = true;//是否开启美颜
    private boolean enableLowBeautify = false;
    private boolean enableRecordingHint;
    private boolean enableLowPreview = false;//是否开启低质量预览
    /**
     * setDefault does not touch this flag, so it starts as true and keeps any earlier value when
     * setDefault is called again.
     */
    private boolean enableFrontMirror = true;//前置摄像翻转
    private boolean enableHW = true;//是否需要硬件编码
    private boolean enableFront = true;//是否启动前置摄像头
    private boolean enableAutoFocus = false;//自动对焦
    private boolean enableAutoFocusRecording = false;
    private boolean zOrderOnTop = true;
    private boolean zOrderMediaOverlay = true;
    /**
     * Starts false here, but setDefault sets it to true, so a newly built config reports
     * stabilization as enabled.
     */
    private boolean toggleVideoStabilization;
    private boolean enableCameraAutoClip = true;
    /**
     * Like exposureCompensation, this is not reset by setDefault; only its setter or applyChange
     * changes it.
     */
    private boolean enableSimulateRecord = false;//是否开启模拟录制
    private int exposureCompensation = 0;


    private AudioEncoderConfig audioConfig;//音频编码配置
    private VideoEncoderConfig videoConfig;//视频编码配置


    private int beautifyLevel = 3;
    /**
     * setDefault resets this to 3000, and setBufferTime only accepts positive values, so it stays
     * above zero.
     */
    private int bufferTime = 3000;

    public RecorderConfig() {
        // Same setup as passing false, which gives standard-quality recording.
        this(false);
    }

    /**
     * @param highQuality 是否高质量录制
     */
    public RecorderConfig(boolean highQuality) {
        // All defaults, including new encoder config objects, come from setDefault; highQuality is
        // only passed on to VideoEncoderConfig.setHighQuality.
        setDefault(highQuality);
    }

    /**
     * 设置曝光补偿值
     *
     * @param value 范围为max*min
     */
    public RecorderConfig setExposureCompensation(int value) {
        // Stored as given with no range check; CameraUtils.setExposureCompensation is where a
        // camera's min..max range is enforced.
        exposureCompensation = value;
        return this;
    }

    /**
     * 获取曝光补偿值
     */
    public int getExposureCompensation() {
        return exposureCompensation;
    }

    /**
     * 设置视频稳定模式
     */
    public RecorderConfig setToggleVideoStabilization(boolean toggle) {
        this.toggleVideoStabilization = toggle;
        return this;
    }


    /**
     * whether video stabilization is enabled
     */
    public boolean isToggleVideoStabilization() {
        return toggleVideoStabilization;
    }

    /**
     * @param bitRate             audio bitRate
     * @param audioSampleRate     audio sample rate
     * @param audioChannels       audio channels
     */
    public RecorderConfig setAudioEncodingParameters(int bitRate, int audioSampleRate, int audioChannels) {
        // setDefault assigns audioConfig during construction and applyChange only swaps in new
        // objects, so these values are written into the current encoder config.
        if (audioConfig != null) {
            audioConfig.setChannelCount(audioChannels);
            audioConfig.setSampleRate(audioSampleRate);
            audioConfig.setBitRate(bitRate);
        }
        return this;
    }

    /**
     * set zorder on top,default true
     */
    public RecorderConfig setZOrderOnTop(boolean zOrderOnTop) {
        this.zOrderOnTop = zOrderOnTop;
        return this;
    }

    public boolean getZOrderOnTop() {
        return zOrderOnTop;
    }

    /**
     * set ZOrderMediaOverlay is true, default true
     */
    public RecorderConfig setZOrderMediaOverlay(boolean zOrderMediaOverlay) {
        this.zOrderMediaOverlay = zOrderMediaOverlay;
        return this;
    }

    public boolean getZOrderMediaOverlay() {
        return zOrderMediaOverlay;
    }

    /**
     * setting to auto focus
     *
     * @param enableAutoFocus default false
     */
    public RecorderConfig setEnableAutoFocus(boolean enableAutoFocus) {
        this.enableAutoFocus = enableAutoFocus;
        return this;
    }

    /**
     * on recording enable touch to focus
     *
     * @param enable default false
     */
    public RecorderConfig setEnableAutoFocusRecording(boolean enable) {
        this.enableAutoFocusRecording = enable;
        return this;
    }

    public boolean isEnableAutoFocus() {
        return enableAutoFocus;
    }

    public boolean isEnableAutoFocusRecording() {
        return enableAutoFocusRecording;
    }

    public RecorderConfig setVideoSize(int width, int height) {
        // Nothing is stored on this class: width and height go straight into the
        // VideoEncoderConfig. If setVideoConfiguration or applyChange later swaps that object, the
        // values reported by getVideoWidth and getVideoHeight change too.
        videoConfig.setSize(width, height);
        return this;
    }

    public int getVideoWidth() {
        return videoConfig.getWidth();
    }

    public int getVideoHeight() {
        return videoConfig.getHeight();
    }

    public RecorderConfig setVideoFrameRate(int frameRate) {
        videoConfig.setFrameRate(frameRate);
        return this;
    }

    public int getVideoFrameRate() {
        return videoConfig.getFrameRate();
    }


    public RecorderConfig setVideoBitrate(int bitRate) {
        videoConfig.setBitRate(bitRate);
        return this;
    }

    public int getVideoBitrate() {
        return videoConfig.getBitRate();
    }
    /**
     * whether the recording hint is enabled
     */
    public boolean isEnableRecordingHint() {
        return enableRecordingHint;
    }

    public RecorderConfig setEnableRecordingHint(boolean hint) {
        this.enableRecordingHint = hint;
        return this;
    }

    /**
     * 设置美颜浓度
     */
    public RecorderConfig setBeautifyLevel(int level) {
        beautifyLevel = level;
        return this;
    }

    public int getBeautifyLevel() {
        return beautifyLevel;
    }

    /**
     * can be switch to front
     *
     * @param enabled default true
     */
    public RecorderConfig setEnableFront(boolean enabled) {
        this.enableFront = enabled;
        return this;
    }

    /**
     * is currently able to switch to front
     */
    public boolean isEnableFront() {
        return enableFront;
    }

    /**
     * 是否支持低性能，进行后期美颜处理
     */
    public RecorderConfig setEnableLowBeautify(boolean enablelow) {
        this.enableLowBeautify = enablelow;
        return this;
    }

    /**
     * 是否开启低质量美颜处理, 性能偏低
     */
    public boolean isEnableLowBeautify() {
        return enableLowBeautify;
    }

    /**
     * 是否开启前置摄像头图像翻转
     *
     * @return 默认为true
     */
    public boolean isEnableFrontMirror() {
        return enableFrontMirror;
    }


    /**
     * 设置前置摄像头画面是否翻转  设置camera的图像翻转, 本身前置摄像头翻转锁定为正常.
     */
    @Deprecated
    public RecorderConfig setEnableFrontMirror(boolean enabled) {
        enableFrontMirror = enabled;
        return this;
    }

    public RecorderConfig setDefault(boolean highQuality) {
        //audio default
        audioConfig = new AudioEncoderConfig();
        // reset() runs first so the explicit values below override whatever it sets; 1024 * 64
        // gives a bit rate of 65536 for mono 16-bit audio at 44100 Hz.
        audioConfig.reset();
        audioConfig.setSampleRate(44100);
        audioConfig.setBitsPerSample(16);//(pcm 16bits, float 32 bits)
        audioConfig.setBitRate(1024 * 64);
        audioConfig.setChannelCount(1);
        bufferTime = 3000;
        //camera default
        enableFront = true;
        beautifyLevel = 3;
        //video default
        videoConfig = new VideoEncoderConfig();
        videoConfig.setHighQuality(highQuality);
        //general default
        enableHW = CoreUtils.hasJELLY_BEAN_MR2();
        enableBeautify = true;
        enableLowBeautify = false;
        enableFront = true;
        enableLowPreview = false;
        enableRecordingHint = false;
        enableAutoFocus = false;
        enableAutoFocusRecording = false;
        zOrderOnTop = true;
        zOrderMediaOverlay = true;
        // Overrides the field's false initializer. enableFrontMirror, exposureCompensation and
        // enableSimulateRecord are not reset here and keep their current values.
        toggleVideoStabilization = true;
        enableCameraAutoClip = true;
        return this;
    }

    public boolean isEnableHW() {
        return enableHW;
    }

    public RecorderConfig setEnableHW(boolean enableHW) {
        this.enableHW = enableHW;
        return this;
    }
    /**
     * 是否开启低质量预览
     */
    public RecorderConfig setEnableLowPreview(boolean enabled) {
        this.enableLowPreview = enabled;
        return this;
    }

    /**
     * 含硬编码时,内部需要延时时间,来处理倍速, 可以由应用层来指定
     *
     * @return default = 3000
     */
    public int getBufferTime() {
        return bufferTime;
    }

    public void setBufferTime(int bufferTime) {
        // Zero or negative values are ignored and the previous buffer time remains.
        if (bufferTime > 0)
            this.bufferTime = bufferTime;
    }

    /**
     * 是否需要默认美颜(全能版)
     */
    public boolean isEnableBeautify() {
        return enableBeautify;
    }

    /**
     * 设置是否需要默认美颜
     */
    public RecorderConfig setEnableBeautify(boolean enableBeautify) {
        this.enableBeautify = enableBeautify;
        return this;
    }

    /**
     * @return 关键帧间隔
     */
    public int getKeyFrameTime() {
        return videoConfig.getKeyFrameTime();
    }

    /**
     * 设置视频关键帧间隔
     */
    public RecorderConfig setKeyFrameTime(int keyFrameTime) {
        videoConfig.setKeyFrameTime(keyFrameTime);
        return this;
    }

    /**
     * 是否打开相机自动裁剪功能,默认打开
     */
    public boolean isEnableCameraAutoClip() {
        return enableCameraAutoClip;
    }

    /**
     * 设置是否开启相机自动裁剪
     */
    public RecorderConfig setEnableCameraAutoClip(boolean enableCameraAutoClip) {
        this.enableCameraAutoClip = enableCameraAutoClip;
        return this;
    }

    /**
     * 是否开启模拟录制功能,默认为 {@code false}
     */
    public boolean isEnableSimulateRecord() {
        return enableSimulateRecord;
    }

    /**
     * 设置是否开启模拟录制
     *
     * @param enableSimulateRecord default false
     */
    public RecorderConfig setEnableSimulateRecord(boolean enableSimulateRecord) {
        this.enableSimulateRecord = enableSimulateRecord;
        return this;
    }

    protected void applyChange(RecorderConfig config) {
        // An encoder config is replaced only when the source has one and isEqual reports a
        // difference. The new object is built from the source's getParameters() rather than
        // reusing the source's instance, so the two configs never hold the same encoder object.
        if (config.audioConfig != null && !config.audioConfig.isEqual(audioConfig))
            audioConfig = new AudioEncoderConfig(config.audioConfig.getParameters());
        if (config.videoConfig != null && !config.videoConfig.isEqual(videoConfig))
            videoConfig = new VideoEncoderConfig(config.videoConfig.getParameters());
        // The rest is copied through the setters, so the buffer time still passes the
        // positive-only check. The source's private fields can be read directly because it is also
        // a RecorderConfig.
        setEnableHW(config.isEnableHW());
        setBufferTime(config.getBufferTime());
        setEnableBeautify(config.isEnableBeautify());
        setEnableLowBeautify(config.isEnableLowBeautify());
        setEnableFront(config.isEnableFront());
        setEnableFrontMirror(config.isEnableFrontMirror());
        setEnableLowPreview(config.enableLowPreview);
        setEnableLowBeautify(config.enableLowBeautify);
        setEnableRecordingHint(config.enableRecordingHint);
        setEnableAutoFocus(config.enableAutoFocus);
        setEnableAutoFocusRecording(config.enableAutoFocusRecording);
        setZOrderOnTop(config.zOrderOnTop);
        setZOrderMediaOverlay(config.zOrderMediaOverlay);
        setToggleVideoStabilization(config.toggleVideoStabilization);
        setExposureCompensation(config.exposureCompensation);
        setEnableCameraAutoClip(config.enableCameraAutoClip);
        setEnableSimulateRecord(config.enableSimulateRecord);
    }

    protected AudioEncoderConfig getAudioConfig() {
        // Returns the object this config holds, so changes made through it change this config's
        // audio settings.
        return audioConfig;
    }

    protected VideoEncoderConfig getVideoConfiguration() {
        return videoConfig;
    }

    protected RecorderConfig setVideoConfiguration(VideoEncoderConfig videoConfig) {
        // Replaces the object that every video getter and setter in this class reads and writes.
        this.videoConfig = videoConfig;
        return this;
    }
}
