package com.alvaza;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.media.PlaybackContext;
import com.alvaza.utils.media.ExtVirtualVideoView;
import com.alvaza.utils.media.MediaHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Previews the editing results of {@link VirtualVideo}.
 */
public final class VirtualVideoView extends FrameLayout implements
		PlayerControl {

	/**
	 * Seek option: seek to the closest sync frame.
	 */
	public static final int SEEK_OPTION_CLOSEST_SYNC = 0;
	/**
	 * Seek option: seek to the closest frame to the given time.
	 */
	public static final int SEEK_OPTION_CLOSEST = 1;

	private final EnhancePlaybackView playbackView;

	private VirtualVideo virtualVideo;

	private float previewAspectRatio = 0f;
	private int previewMaxWH = 0;

	private List<M> dataSources = new ArrayList<>();

	private VirtualVideo currentVirtualVideo = null;
	private PreviewFrameLayout previewLayout;
	private PlayerControl.PlayerListener playerListener;

	private AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
	private int backgroundColor;
	private FrameLayout wordLayout;

	private ExtVirtualVideoView extVideoView;

	public VirtualVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The seek listener is installed before ExtVirtualVideoView is created from this view and
		// the playback view.
		playbackView = new EnhancePlaybackView(context, attrs);
		installSeekListener();
		extVideoView = new ExtVirtualVideoView(this, playbackView);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(playbackView, params);
		// Added after the playback view, so the caption layer sits above it. It is centered, full
		// width and wrap-content height.
		previewLayout = new PreviewFrameLayout(context, null);
		wordLayout = new FrameLayout(context);
		params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		previewLayout.addView(wordLayout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(previewLayout, params);
		// Audio focus is requested by default.
		setRequestAudioFocus(true);
	}

	public FrameLayout getWordLayout() {
		return wordLayout;
	}

	/**
	 * The argument is a position in seconds. Children tagged with a CaptionObject are kept, and
	 * every other child is removed.
	 */
	private void updateWordLayout(float f) {
		// After a removal the index and len step back, so the child that shifted into its place
		// is checked too.
		for (int i = 0, len = wordLayout.getChildCount(); i < len; i++) {
			View view = wordLayout.getChildAt(i);
			if (view != null) {
				Object tag = view.getTag();
				if (tag instanceof CaptionObject) {
					CaptionObject object = (CaptionObject)tag;
					// leave edit mode for captions outside the current position
					if (!(object.getTimelineStart() <= f
							&& f <= object.getTimelineEnd())) {
						object.quitEditCaptionMode(false);
					}
				} else {
	                 wordLayout.removeView(view);
	                 i--;
	                 len--;
				}
			}

		}
	}

	/**
	 * Controls whether the playback SurfaceView should be placed on top of
	 * its window.
	 * 
	 * @param onTop
	 *            True if this view is to appear on top of its window, false
	 *            otherwise
	 * @see android.view.SurfaceView#setZOrderOnTop(boolean)
	 */
	public void setZOrderOnTop(boolean onTop) {
		playbackView.setZOrderOnTop(onTop);
	}

	/**
	 * Controls whether the underlying SurfaceView should be placed in the media
	 * surface layer instead of on top of itself. Use this to control the
	 * stacking order relative to other Surface objects.
	 * 
	 * @param mediaOverlay
	 *            True if this SurfaceView's surface is placed in the media
	 *            overlay layer, false if it is placed below the media overlay.
	 * @see android.view.SurfaceView#setZOrderMediaOverlay(boolean)
	 */
	public void setZOrderMediaOverlay(boolean mediaOverlay) {
		playbackView.setZOrderMediaOverlay(mediaOverlay);
	}

	/**
	 * Controls the stacking order of the {@link VirtualVideoView}.
	 * 
	 * @param onTop True if this view is to appear on top of its window, false otherwise
	 * @see #setZOrderOnTop(boolean)
	 * @param mediaOverlay
	 *            True if this SurfaceView's surface is placed in the media
	 *            overlay layer, false if it is placed below the media overlay.
	 * @see #setZOrderMediaOverlay(boolean)
	 */
	public void setZOrder(boolean onTop, boolean mediaOverlay) {
		// The on-top setting is applied before the media overlay setting.
		setZOrderOnTop(onTop);
		setZOrderMediaOverlay(mediaOverlay);
	}

	/**
	 * Set whether or not to release the {@link VirtualVideoView} playback at the
	 * time of the playback pauses
	 *
	 * @param releaseOnPause
	 *            'true' to release the playback when it pauses, 'false' to
	 *            no release.
	 * @see #isReleasePlaybackOnPause()
	 */
	public void setReleasePlaybackOnPause(boolean releaseOnPause) {
		playbackView.setReleaseOnPause(releaseOnPause);
	}

	/**
	 * Returns whether the playback is released when it pauses.
	 * 
	 * @return 'true' if the playback is released when it pauses.
	 * @see #setReleasePlaybackOnPause(boolean)
	 */
	public boolean isReleasePlaybackOnPause() {
		return playbackView.isReleaseOnPause();
	}

	/**
	 * Set whether or not to request the audio focus.
	 * 
	 * @param request
	 *            'true' to request the audio focus.
	 */
	public void setRequestAudioFocus(boolean request) {
		playbackView.setRequestAudioFocus(request);
	}

	void setupPreview(int previewMaxWH, float previewAspectRatio,
			boolean downByAspectRatio) {
		// An explicit positive max set through setPreviewAspectRatio(int, float) takes priority
		// over this one. The aspect ratio is always pushed, but the stored previewAspectRatio is
		// left as set.
		if (this.previewMaxWH <= 0)
			playbackView.setPreviewMaxWH(previewMaxWH);
		playbackView.setPreviewAspectRatio(previewAspectRatio);
		playbackView.setDownByAspectRatio(downByAspectRatio);
	}

	/**
	 * VirtualVideoView refresh the current frame.
	 */
	public void refresh() {
		playbackView.refresh();
	}

	/**
	 * @return VirtualVideo. The VVVideoView can be used to edit the resource
	 *         file.
	 */
	public VirtualVideo getVirtualVideo() {

		// Created lazily and never null after this, so callers of this method always get an
		// instance.
		if (virtualVideo == null)
			virtualVideo = new VirtualVideo();
		return virtualVideo;
	}

	/**
	 * Snaps a millisecond timestamp to the nearest frame boundary at the playback frame rate,
	 * which must be positive. At 30 fps, 1017 ms gives 30.51 + 0.5 = 31 frames, and 31000 / 30 =
	 * 1033 ms after integer division.
	 */
	public int getCorrectTimeStamp(int srcTimeStamp) {
		int span = playbackView.getFrameRate();

		// align the timestamp to the frame rate
		return ((int) (srcTimeStamp * span / 1000f + 0.5f) * 1000) / span;
	}

	/**
	 * The input is truncated to whole milliseconds before snapping, so 1.0179 s becomes 1017 ms
	 * and returns 1.033 s at 30 fps.
	 */
	public float getCorrectTimeStampS(float srcTimeStampS) {
		return getCorrectTimeStamp((int) (srcTimeStampS * 1000)) / 1000f;
	}

	/**
	 * 设置当前关联的VirtualVideo
	 */
	void setVirtualVideo(VirtualVideo vv) {
		// Keeps the extension view pointed at the same VirtualVideo as this view.
		this.currentVirtualVideo = vv;
		extVideoView.setVirtualVideo(this.currentVirtualVideo);
	}

	/**
	 * Build the composite audio and video stream, prepare for
	 * {@link #start()} playback.
	 */
	@Override
	public void build() {
		playbackView.reset();
		try {
			// getVirtualVideo() creates the instance on first use. Playback is reset first so the
			// build starts from an empty state.
			getVirtualVideo().build(this);
		} catch (InvalidStateException e) {
			// A build failure is reported as error -11 with extra 0, and is dropped when no
			// listener is set.
			if (playerListener != null)
				playerListener.onPlayerError(VirtualVideo.WHAT_CODE_BUILD_FAILED, 0, e.getMessage());
		}
	}

	void setPlaybackContext(PlaybackContext playbackContext) {
		playbackContext.attach(this, playbackView);
	}

	EnhancePlaybackView getPlaybackView() {
		return playbackView;
	}

	/**
	 * 为当前VVView添加一个数据源
	 */
	public void addDataSource(M src) {
		this.dataSources.add(src);
	}

	/**
	 * 将当前到添加数据源关联到VVView
	 */
	protected void load() {
		// Holds the playback view's monitor for the whole batch. Sources accumulate until reset or
		// cleanUp, so applying twice adds them again.
		synchronized (playbackView) {

			for (M ds : this.dataSources) {
				playbackView.addDataSource(ds);
			}
		}

	}

	/**
	 * VirtualView add a new scene on scenes, notice that this only works
	 * after a VirtualVideo has been attached.
	 * 
	 * @param scene
	 * @param index
	 */
	public void addScene(Scene scene, int index) {
		// A null group means the scene was not attached, so the timeline is left untouched. Past
		// this point a current VirtualVideo must be set.
		MGroup group = extVideoView.addScene(scene, index);
		if (group == null)
			return;
		// Position is captured before the timeline shifts, so the seek at the end returns to the
		// same time.
		final float current = getCurrentPosition();

		currentVirtualVideo.addScene(scene);
		// Counts visual media before the new group is added. An index at or past this count
		// appends, and a negative index fails in get().
		final int sceneCount = currentVirtualVideo.visualSources.size();
		VisualM beforeVM = null;
		if (index >= sceneCount) {

			// Appending keeps the group's length but moves it to start where the last visual ends.
			// A group spanning 1000..3000 after one ending at 5000 becomes 5000..7000.
			if (sceneCount > 0) {
				beforeVM = currentVirtualVideo.visualSources.get(sceneCount - 1);
				int start = beforeVM.getTimelineEnd();
				int newLen = group.getTimelineEnd() - group.getTimelineStart();
				group.setTimeline(start, start + newLen);
			}
			insertDataSource(group, beforeVM, true, true);
			currentVirtualVideo.visualSources.add(group);
		} else {
			VisualM afVm = currentVirtualVideo.visualSources.get(index);

			// Inserting gives the group the start of the visual currently at index. Every visual
			// from index on then moves later by the group's length: with a 2000 ms group,
			// 4000..6000 becomes 6000..8000.
			int delta = group.getTimelineEnd() - group.getTimelineStart();
			int newStart = afVm.getTimelineStart();
			group.setTimeline(newStart, newStart + delta);

			insertDataSource(group, currentVirtualVideo.visualSources.get(index), false,
					false);

			int scenes = currentVirtualVideo.getPlaybackContext().getScenes()
					.size();
			for (int i = index; i < scenes; i++) {
				if (i <= scenes - 1) {
					Scene followingScene = currentVirtualVideo
							.getPlaybackContext().getScenes().get(i);

					Transition transition = followingScene.getTransition();
					if (transition != null
							&& transition.getInternalObj() != null) {
						transition.getInternalObj().getTransitionObject();
					}
				}
			}
			// These visuals are shifted and flagged before the group is inserted at index, so the
			// new group itself is not shifted.
			for (int i = index; i < sceneCount; i++) {
				VisualM vm = currentVirtualVideo.visualSources.get(i);
				vm.setTimeline(vm.getTimelineStart() + delta, vm.getTimelineEnd() + delta);
				vm.setNeedsUpdate(true);
			}
			currentVirtualVideo.visualSources.add(index, group);
		}

		seekTo(current);
	}

	public void updateScene(Scene scene) {
		extVideoView.updateScene(scene);
	}

	/**
	 * VirtualView remove scene from the original position.
	 * 
	 * @param scene
	 */
	public void removeScene(Scene scene) {
		if (scene == null) {
			return;
		}
		MGroup group = scene.getExtScene().getMGroup();
		if (group == null) {

			return;
		}

		// Nothing is changed unless the scene was actually in the scene list. A null scene or one
		// without a group also returns silently.
		boolean isRemove = currentVirtualVideo.getPlaybackContext().getScenes()
				.remove(scene);
		if (!isRemove) {

			return;
		}

		int start = group.getTimelineStart();

		// A blink transition does not shorten the removed span; any other transition's duration is
		// excluded from it.
		int scenetime = 0;
		if (scene != null && scene.getTransition() != null
				&& scene.getTransition().getType() != TransitionType.TRANSITION_BLINK_BLACK
				&& scene.getTransition().getType() != TransitionType.TRANSITION_BLINK_WHITE) {
			scenetime = MiscUtils.s2ms(scene.getTransition().getDuration());
		}

		// This is the amount later scenes move earlier. A 2000..6000 group with a 1 s transition
		// gives 4000 - 1000 = 3000 ms.
		int descrTime = group.getTimelineEnd() - group.getTimelineStart() - scenetime;
		removeDataSource(group, true);
		currentVirtualVideo.visualSources
				.remove(group);
		scene.getExtScene().setMGroup(null);
		int size = currentVirtualVideo.getPlaybackContext()
				.getScenes().size();

		// The removed scene has already left the list, so only the remaining scenes are walked.
		// Those starting at or after the removed start move earlier, and the update flag is true
		// only for the last scene in the list.
		for (int index = 0; index < size; index++) {
			Scene remainingScene = currentVirtualVideo
					.getPlaybackContext().getScenes().get(index);
			if (descrTime != 0) {

				MGroup remainingGroup = remainingScene.getExtScene()
						.getMGroup();
				int in = remainingGroup.getTimelineStart();
				if (start <= in) {
					remainingGroup.setTimeline(in - descrTime,
							remainingGroup.getTimelineEnd() - descrTime);
					remainingGroup.setNeedsUpdate(index == size - 1);
				}
			}

		}
	}

	protected boolean removeDataSource(VisualM vm, boolean update) {
		return  extVideoView.detachVisual(vm, update);
	}

	protected boolean insertDataSource(VisualM vm,
	                               VisualM afterVm, boolean isPositionChanged, boolean update) {
		return extVideoView.attachVisual(vm, afterVm,
				isPositionChanged, update);
	}

	protected void updateAudio(AudioObject ao, boolean update) {
		playbackView.applyAudioObject(ao, update);
	}

	/**
	 * Returns the fit mode used by the preview, and the output
	 * video data of VirtualVideo remains unchanged.
	 * 
	 * @return aspectRatio fitmode
	 * @see #setAspectRatioFitMode(AspectRatioFitMode)
	 */
	public AspectRatioFitMode getAspectRatioFitMode() {
		return aspectRatioFitMode;
	}

	/**
	 * Set the fit mode used by the preview, and the output video
	 * data of VirtualVideo remains unchanged.
	 * 
	 * @param fitmode
	 */
	public void setAspectRatioFitMode(AspectRatioFitMode fitmode) {
		Log.i("AlvaZa(VirtualVideoView)", "AspectRatioFitMode :"
				+ (fitmode != null ? fitmode : "null"));
		this.aspectRatioFitMode = fitmode;
		// A null or other mode is stored, but the playback fit mode is left unchanged.
		if (fitmode == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
			playbackView.setFitMode(0);
		} else if (fitmode == AspectRatioFitMode.KEEP_ASPECTRATIO) {
			playbackView.setFitMode(1);
		} else if (fitmode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
			playbackView.setFitMode(2);
		}

	}

	/**
	 * Set the ratio of width and height for the rendering effect.
	 * 
	 * @param aspectRatio
	 *            The ratio of width and height
	 * @see VirtualVideoView#setAspectRatioFitMode(AspectRatioFitMode)
	 */
	public void setPreviewAspectRatio(float aspectRatio) {
		setPreviewAspectRatio(0, aspectRatio);

	}

	/**
	 * Set the ratio of width and height for the rendering effect, and
	 * limit the larger side of the preview.
	 * 
	 * @param maxWH
	 *            The larger side of the preview, ignored when not positive.
	 * @param aspectRatio
	 *            The ratio of width and height
	 * @see #setPreviewAspectRatio(float)
	 * @see #setAspectRatioFitMode(AspectRatioFitMode)
	 */
	public void setPreviewAspectRatio(int maxWH, float aspectRatio) {
		// A non-positive maxWH clears the stored value, but the playback view keeps whatever max
		// it already had.
		previewMaxWH = maxWH;
		playbackView.setPreviewAspectRatio(aspectRatio);
		if (previewMaxWH > 0)
			playbackView.setPreviewMaxWH(maxWH);
		previewAspectRatio = aspectRatio;
	}

	/**
	 * Return the larger side of the preview.
	 * 
	 * @return Greater width
	 */
	public int getPreviewMaxWH() {
		// Without an explicit max, a screen at least 960 px wide gives 960 and a narrower one
		// gives min(640, width). For example, 1080 gives 960, 720 gives 640, and 480 gives 480.
		if (previewMaxWH > 0)
			return previewMaxWH;

		int retValue = Math
				.min(CoreUtils.getMetrics().widthPixels, 960);
		retValue = retValue < 960 ? Math
				.min(640,
						CoreUtils.getMetrics().widthPixels)
				: retValue;

		return retValue;
	}

	/**
	 * Return the set of preview aspect ratio.
	 * 
	 * @return Aspect ratio. When you do not set up, returns '0'.
	 */
	public float getPreviewAspectRatio() {
		return previewAspectRatio;
	}

	/**
	 * Set the frame rate for preview playback.<br>
	 * <b>Note:</b> Does not affect the final video compound.
	 * 
	 * @param frameRate
	 *            preview frame rate, limited to 0 to 30.
	 */
	public void setPreviewFrameRate(int frameRate) {
		// Clamped into 0..30, so 45 becomes 30 and -5 becomes 0.
		playbackView.setPreviewFrameRate(Math.min(30, Math.max(0, frameRate)));
	}

	boolean dispatchError(int what, int extra, String msg) {
		if (playerListener != null) {
			// An unknown code is reported as -101, with the original code moved into the second
			// argument. Returns false when no listener is set.
			if (MediaHelper.isExportResult(what))
				return playerListener.onPlayerError(what, extra, msg);
			else
				return playerListener.onPlayerError(VirtualVideo.WHAT_CODE_CORE_INTERNAL, what, msg);

		}
		return false;
	}

	/**
	 * Set the playback listener.It would be unregistered while sets it
	 * {@code null}.
	 * 
	 * @param listener
	 */
	@Override
	public void setOnPlaybackListener(final PlayerControl.PlayerListener listener) {
		if (listener == null) {
			playbackView.setPlaybackListener(null);
			this.playerListener = null;
			return;
		}
		this.playerListener = listener;
		playbackView
				.setPlaybackListener(new EnhancePlaybackView.PlaybackListener() {

					@Override
					public void onPrepared(EnhancePlaybackView view) {
						// The expanding mode takes its ratio from the view's own size, while the
						// other modes use the video size. Adding 0.0f forces float division.
						if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
							if (previewLayout != null) {
								previewLayout.setAspectRatio(playbackView.getWidth()/(playbackView.getHeight()+0.0f));
							}
						}else{
							if (previewLayout != null) {
								previewLayout.setAspectRatio( 1 * playbackView.getVideoWidth() / (playbackView.getVideoHeight() + 0.0f));
							}
						}
							
							if (playerListener != null) {
								playerListener.onPlayerPrepared();
							}
					}

					@Override
					public boolean onError(EnhancePlaybackView view,
							int what, int extra) {

						return dispatchError(what, extra, null);
					}

					@Override
					public void onCompletion(EnhancePlaybackView view) {
						if (currentVirtualVideo != null)
							currentVirtualVideo.onPositionChanged();
						if (playerListener != null)
							playerListener.onPlayerCompletion();

					}

					@Override
					public void onCurrentPosition(
							EnhancePlaybackView view, int msec) {
						// Converts milliseconds to seconds for captions and the listener.
						float seconds = msec / 1000f;

						updateWordLayout(seconds);
						if (playerListener != null) {
							playerListener.onGetCurrentPosition(seconds);
						}
					}
				});

	}

	/**
	 * Timestamps for the return information of the seek.
	 * 
	 * @param listener
	 *            To return seek when the position of information.
	 */
	@Override
	public void setOnSeekCompleteListener(final PlayerControl.OnSeekCompleteListener listener) {
		// The listener, or null, only replaces the field read by the listener installed at
		// construction, so a later listener is still called.
		this.seekCompleteListener = listener;
	}

	/**
	 * Set OnInfoListener, which receives playback information.
	 * 
	 * @param listener
	 *            Return some play information.
	 */
	@Override
	public void setOnInfoListener(final PlayerControl.OnInfoListener listener) {
		if (listener == null) {
			playbackView.setInfoListener(null);
		} else {
			playbackView
					.setInfoListener(new EnhanceVideoEditor.InfoListener() {
						@Override
						public boolean onInfo(EnhanceVideoEditor proxy, int what,
								int extra, Object more) {
							return listener.onInfo(what, extra, more);
						}
					});
		}

	}

	/**
	 * Play the video resources repeatedly.
	 * 
	 * @param enable
	 *            'true' to play resources repeatedly.
	 */
	public void setAutoRepeat(boolean enable) {
		Log.i("AlvaZa(VirtualVideoView)", "setAutoRepeat :" + enable);
		this.playbackView.setAutoRepeat(enable);
	}

	/**
	 * Set software decoder size.
	 * 
	 * @param maxWidth
	 *            The width size.
	 * @see #setAspectRatioFitMode(AspectRatioFitMode)
	 * @see #setPreviewAspectRatio(int, float)
	 */
	public void setSWDecoderSize(int maxWidth) {
		this.playbackView.setSWDecoderSize(maxWidth);
	}

	/**
	 * Set noise suppression level.
	 * 
	 * @param nsLevel
	 *            the level of noise suppression.
	 * @return the result reported by the playback.
	 * @see #getAudioNsLevel()
	 */
	public boolean setAudioNsLevel(int nsLevel) {
		// Only forwards to a VirtualVideo that already exists, without creating one.
		if (virtualVideo != null) {
			virtualVideo.setAudioNsLevel(nsLevel);
		}
		return this.playbackView.setAudioNsLevel(nsLevel);

	}

	/**
	 * Gets the noise suppression level of playback.
	 * 
	 * @return noise suppression level of current playback.
	 * @see #setAudioNsLevel(int)
	 */
	public int getAudioNsLevel() {
		return this.playbackView.getAudioNsLevel();
	}

	@Override
	public void start() {

		Log.i("AlvaZa(VirtualVideoView)", "start ");
		playbackView.start();
	}

	/**
	 * Start playing from the specified position.
	 * 
	 * @param timestampS
	 *            Start playing from the specified position.
	 * @see #start()
	 * @see #pause()
	 * @see #stop()
	 */
	@Override
	public void start(float timestampS) {
		// Seeks with CLOSEST, sent as 3, before starting.
		seekTo(timestampS, SEEK_OPTION_CLOSEST);
		Log.i("AlvaZa(VirtualVideoView)", "start ");
		playbackView.start();

	}

	/**
	 * Pause the playback, can still resume playback from where it was paused.
	 * 
	 * @see #start()
	 * @see #pause()
	 * @see #stop()
	 */
	@Override
	public void pause() {
		Log.i("AlvaZa(VirtualVideoView)", "pause");
		playbackView.pause();
	}

	/**
	 * Stop the playback.
	 * 
	 * @see #start()
	 * @see #pause()
	 * @see #build()
	 * @see #setReleasePlaybackOnPause(boolean)
	 */
	@Override
	public void stop() {

		Log.i("AlvaZa(VirtualVideoView)", "stop");
		playbackView.stop();
	}

	/**
	 * Get the video width of current frame.
	 * 
	 * @return video width 
	 */
	public int getVideoWidth() {

		return playbackView.getVideoWidth();
	}

	/**
	 * Get the video height of current frame.
	 * 
	 * @return Video height 
	 */
	public int getVideoHeight() {

		return playbackView.getVideoHeight();
	}

	@Override
	public float getDuration() {

		return playbackView.getDuration() / 1000f;
	}

	/**
	 * Get the current time stamp position.
	 * 
	 * @return Position in seconds.
	 */
	@Override
	public float getCurrentPosition() {

		return playbackView.getCurrentPosition() / 1000f;
	}

	/**
	 * Seeking the given time position in the composite video stream.
	 * 
	 * @param timeStampS
	 *            The time to seek in unit of seconds. Normally elements range
	 *            from zero to given duration.
	 * @see #seekTo(float, int)
	 */
	@Override
	public void seekTo(float timeStampS) {

		// Uses the raw option 5 rather than a SEEK_OPTION constant. The two-argument overload ORs
		// in 2, giving 7.
		seekTo(timeStampS, 5);
	}

	/**
	 * Seeking the given time position in the composite video
	 * stream.
	 * 
	 * @param timeStampS
	 *            The time to seek in unit of seconds.Normally elements range
	 *            from zero to given duration video.
	 * @param option
	 *            See {@link #SEEK_OPTION_CLOSEST_SYNC} or
	 *            {@link #SEEK_OPTION_CLOSEST}
	 */
	public void seekTo(float timeStampS, int option) {

		Log.d("AlvaZa(VirtualVideoView)",
				String.format(Locale.getDefault(), "seekTo:%.4f", timeStampS));
		// Captions are updated even for a negative time, which otherwise does nothing.
		updateWordLayout(timeStampS);
		if (timeStampS >= 0f) {
			// The time is truncated to milliseconds, and 2 is always ORed in: CLOSEST_SYNC becomes
			// 2 and CLOSEST becomes 3.
			playbackView.seekTo((int) ((timeStampS * 1000f)),
					option | 2);
			if (currentVirtualVideo != null)
				currentVirtualVideo.onPositionChanged();
			if (virtualVideo != null)
				virtualVideo.onPositionChanged();
		}

	}

	/**
	 * Check if current preview is playing.
	 * 
	 * @return 'true' playing.
	 */
	@Override
	public boolean isPlaying() {

		return playbackView.isPlaying();
	}

	/**
	 * Releases the resources of the view and resets its settings.
	 */
	public void cleanUp() {
		Log.i("AlvaZa(VirtualVideoView)", "cleanUp ");
		// Releases only an instance that was created, then drops the listener and the current
		// VirtualVideo.
		if (virtualVideo != null)
			getVirtualVideo().release();
		dataSources.clear();
		playbackView.cleanUp();
		aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
		playerListener = null;
		currentVirtualVideo = null;
	}

	@Override
	public void reset() {
		currentVirtualVideo = null;
		playbackView.reset();
		dataSources.clear();
		// Always true, since getVirtualVideo() creates the instance, so reset leaves a fresh
		// VirtualVideo in place.
		if (getVirtualVideo() != null)
			getVirtualVideo().reset();

	}

	/**
	 * Set the color for back ground of VirtualVideoView.
	 *
	 * @param color
	 *            Color value in the form 0xAARRGGBB
	 */
	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		playbackView.setBackgroundColor(color);
	}

	/**
	 * Return the color of background for VirtualVideoView.
	 * 
	 * @return The background color.
	 * @see #setBackgroundColor(int)
	 */
	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * External extended custom color filter in preview .
	 * 
	 * @param cf
	 *            the custom filter to register.
	 * @return filter id
	 */
	public int registerCustomFilter(VisualCustomFilter cf) {

		// cf must be non-null. The id comes from the playback view.
		int ret = playbackView.registerCustomFilter(cf.getFilterInternal());
		return ret;
	}

	/**
	 * Installed once from the constructor. The field is read at each callback, so replacing the
	 * listener needs no reinstall. Converts milliseconds to seconds.
	 */
	private void installSeekListener() {
		playbackView
				.setSeekCompleteListener(new EnhanceVideoEditor.SeekCompleteListener() {

					@Override
					public void onSeekComplete(EnhanceVideoEditor proxy,
							int timeStamp) {
						if (seekCompleteListener != null) {
							seekCompleteListener
									.onSeekComplete(timeStamp / 1000f);
						}
					}
				});
	}

	private PlayerControl.OnSeekCompleteListener seekCompleteListener;

	public  ExtVirtualVideoView getExtVirtualVideoView(){
		return extVideoView;
	}
}
