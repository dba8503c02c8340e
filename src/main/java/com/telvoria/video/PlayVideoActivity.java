/*
 * Full-screen video player that steps through a list of video files, taken from the parameters or
 * from the opened file's folder. Creating the surface starts playback. The player is prepared,
 * then started only after both the prepared and the video-size callbacks have arrived. A Timer
 * posts ticks to a main-thread Handler every 100 ms, which moves the seek bar and time text in
 * whole seconds. onPause saves the position, and the next surfaceCreated resumes from it.
 */
package com.telvoria.video;

import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvoria.R;
import com.telvoria.activity.BaseActivity;
import com.telvoria.date.DateCommonUtils;
import com.telvoria.file.FileListObject;
import com.telvoria.filemanager.SupportFileFormat;
import com.telvoria.utils.MessageListTag;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PlayVideoActivity extends BaseActivity implements
		OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener,
		OnVideoSizeChangedListener, SurfaceHolder.Callback, OnClickListener {
	/**
	 * Handler message codes: the first sets the duration text and the seek bar maximum, the second
	 * refreshes the current time.
	 */
	private static final int MESSAGE_DURATION_INTEGER = 0X1;
	private static final int MESSAGE_CURRENTTIME_INTEGER = 0X2;

	private MediaPlayer mMediaPlayer;
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	private String path;
	private Timer mTimer;
	/**
	 * Position in milliseconds saved by onPause; 0 means there is nothing to resume.
	 */
	int position;
	TextView currentTimeView;
	TextView durationView;
	private TimerTask myTimerTask;

	private ImageButton playButton;
	private ImageButton rewindButton;
	private ImageButton forwardButton;
	private SeekBar seekBar;

	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Both flags must be true before startVideoPlayback runs; doCleanUp resets them for each new
	 * file.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;

	private ArrayList<String> fileList = null;

	/**
	 * Index into fileList; checkCurrentIndex wraps it at both ends.
	 */
	private Integer currentIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.videoplay);
		
		mPreview = (SurfaceView) findViewById(R.id.surface);
		
		// All controls live in play_control_view, the container whose visibility a touch toggles.
		playButton = (ImageButton) findViewById(R.id.play_control_view)
				.findViewById(R.id.playButton);
		rewindButton = (ImageButton) findViewById(R.id.play_control_view)
				.findViewById(R.id.rewindbutton);
		forwardButton = (ImageButton) findViewById(R.id.play_control_view)
				.findViewById(R.id.forwadbutton);
		seekBar = (SeekBar) findViewById(R.id.play_control_view).findViewById(
				R.id.seekToTimeBar);

		currentTimeView = (TextView) findViewById(R.id.play_control_view)
				.findViewById(R.id.currentTimeView);
		durationView = (TextView) findViewById(R.id.play_control_view)
				.findViewById(R.id.durationView);

		playButton.setOnClickListener(this);
		rewindButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(sbLis);

		holder = mPreview.getHolder();
		// Playback waits for surfaceCreated, because the player needs this holder as its display.
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		path = getParameter1(); //文件路径

		fileList = getParameterArrayList();//文件路径列表
		if (path != null) {
			// Without a passed list, the list is rebuilt from the video files in the parent
			// folder. indexOf compares whole strings, so if the path is not found the index stays
			// 0 and the first file plays.
			if (fileList == null || fileList.size()==0) {
				FileListObject fl = new FileListObject(new File(path)
						.getParentFile(), false,
						SupportFileFormat.videoExtensions(), null);
				fileList = fl.listCurrentPathToArrayList();
			}
			Integer index = fileList.indexOf(path);
			if (index != -1) {
				currentIndex = index;
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press toggles the control bar and consumes the event; other actions go to the
		// superclass.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPlayControlVisibility();
			return true;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is stopped first so no new ticks are scheduled; releaseMediaPlayer then nulls
		// the player, so any queued message sees isPlaying false.
		stopTimer();
		releaseMediaPlayer();
		doCleanUp();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopTimer();
		// With no player yet (the surface was never created) nothing is saved. The saved position
		// is only kept when the video was playing.
		if (!isPlaying()) {
			position = 0;
		} else {
			position = mMediaPlayer.getCurrentPosition();
			mMediaPlayer.pause();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		// An existing player means the activity is returning from pause. It gets the new surface
		// and resumes only if onPause had saved a position.
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(surfaceholder);
			if (position != 0) {
				try {
					mMediaPlayer.start();
					mMediaPlayer.seekTo(position);
					position = 0;
				} catch (Exception e) {
					MessageListTag.showShortToast(R.string.Opertion_failed);
				}
			}

		} else {
			// The first surface creation starts the current file.
			playCurrentVideo();
		}
	}

	private void playCurrentVideo() {
		playVideo(0);
	}

	private void playForwardVideo() {
		playVideo(1);
	}

	private void playRewindVideo() {
		playVideo(-1);
	}

	/**
	 * The argument is a step: 0 replays, 1 moves forward, −1 moves back. With 3 files, forward
	 * from index 2 wraps to 0 and rewind from 0 wraps to 2.
	 */
	private void playVideo(int i) {
		doCleanUp();
		try {
			if (isPlaying()) {
				mMediaPlayer.stop();
			}
			releaseMediaPlayer();
			currentIndex += i;
			// With a null list, fileList.size() throws here and the catch shows the failure toast.
			checkCurrentIndex();
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(getItem());
			mMediaPlayer.setDisplay(holder);
			// The stream type only takes effect when set before prepare.
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepare blocks until the file is ready; listeners are attached afterwards.
			mMediaPlayer.prepare();
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
		} catch (Exception e) {
			// No player is playing here, so the button falls back to the play icon.
			setPlayButtonImage();
			MessageListTag.showShortToast(R.string.Opertion_failed);
		}
	}

	private String getItem() {
		if (fileList != null) {
			if (fileList.size() != 0) {
				checkCurrentIndex();
				return fileList.get(currentIndex);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
	}

	public void onCompletion(MediaPlayer arg0) {
		// After the last file playback stops with the play icon shown; otherwise the next file
		// starts.
		if (currentIndex == fileList.size() - 1) {
			setPlayButtonImage();
		} else {
			setPlayButtonImage();
			playForwardVideo();
		}
	}

	/**
	 * Sizes the surface and sends the duration message. Playback starts here only if the video
	 * size has already arrived.
	 */
	public void onPrepared(MediaPlayer mediaplayer) {
		setLayout();
		mIsVideoReadyToBePlayed = true;
		sendMessage(MESSAGE_DURATION_INTEGER);
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	private void checkCurrentIndex() {
		// Wraps the index: any value at or past the end becomes 0, and a negative one becomes the
		// last index.
		if (currentIndex < fileList.size()) {
			if (currentIndex < 0) {
				currentIndex = fileList.size() - 1;
			}
		} else {
			currentIndex = 0;
		}
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Zero sizes are reported before the real dimensions are known, so they are ignored.
		if (width == 0 || height == 0) {
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	private void startVideoPlayback() {
		// Sizes the surface buffer to the video, then starts the player and the progress timer.
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		mMediaPlayer.start();
		startTimer();
	}

	@Override
	protected void changeOrientation() {
		setLayout();
	}

	/**
	 * Scales the surface to fit the visible area, keeping the video's aspect ratio. For example, a
	 * 1080×1920 screen with a 60 px top inset leaves 1080×1860. A 1920×1080 video is wider, so the
	 * height becomes 1080×1080/1920 = 607, giving a centered 1080×607 view.
	 */
	private void setLayout() {
		int videoWidth = mMediaPlayer.getVideoWidth();
		int videoHeight = mMediaPlayer.getVideoHeight();
		// 获取屏幕宽高像素
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		Rect outRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		screenHeight = screenHeight - outRect.top;
		// 设置SurfaceView的宽高
		if ((float) screenWidth / screenHeight >= (float) videoWidth
				/ videoHeight) {
			screenWidth = (int) ((float) videoWidth * screenHeight / videoHeight);
		} else {
			screenHeight = (int) ((float) videoHeight * screenWidth / videoWidth);
		}
		LayoutParams fl = new FrameLayout.LayoutParams(screenWidth,
				screenHeight);
		fl.gravity = Gravity.CENTER;
		mPreview.setLayoutParams(fl);
	}

	/**
	 * Returns false when there is no player, so callers need no null check.
	 */
	private Boolean isPlaying() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.isPlaying();
		} else {
			return false;
		}
	}

	private void pauseVideo() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				stopTimer();
			}
		}
	}

	private void resumePlay() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
			startTimer();
		}
	}

	public void onClick(View v) {
		Log.v(getClass().getName(), "OnClick");
		if (v == playButton) {
			Log.v(getClass().getName(), "Play");
			if (!isPlaying()) {
				resumePlay();
			} else {
				pauseVideo();
			}
			// Runs after the toggle, so the icon matches the new state.
			setPlayButtonImage();
		} else if (v == rewindButton) {
			Log.v(getClass().getName(), "rewind");
			playRewindVideo();
		} else if (v == forwardButton) {
			Log.v(getClass().getName(), "forward");
			playForwardVideo();
		}
	}

	private void setPlayControlVisibility() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.play_control_view);
		if (ll.getVisibility() != View.VISIBLE) {
			ll.setVisibility(View.VISIBLE);
		} else {
			ll.setVisibility(View.INVISIBLE);
		}
	}

	private void setPlayButtonImage() {
		if (!isPlaying()) {
			playButton.setImageResource(R.drawable.play_style);
		} else {
			playButton.setImageResource(R.drawable.pause_style);
		}
	}

	private int currentTime() {
		if (mMediaPlayer != null) {
			// Rounded to whole seconds: 1499 ms gives 1 and 1500 ms gives 2.
			return (int) Math.round(mMediaPlayer.getCurrentPosition() / 1000.0);
		} else {
			return 0;
		}
	}

	private int duration() {
		if (mMediaPlayer != null) {
			return (int) Math.round(mMediaPlayer.getDuration() / 1000.0);
		} else {
			return 0;
		}
	}

	private void startTimer() {
		// Cancelling first keeps at most one timer running. Ticks run on the Timer's thread, so
		// they only post messages, and the Handler updates the views.
		stopTimer();
		mTimer = new Timer();
		myTimerTask = new TimerTask() {
			@Override
			public void run() {
				sendMessage(MESSAGE_CURRENTTIME_INTEGER);
			}
		};
		mTimer.schedule(myTimerTask, 1, 100);
	}

	private void stopTimer() {
		if (myTimerTask != null) {
			myTimerTask.cancel();
			myTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void sendMessage(Integer message) {
		Message msg = new Message();
		msg.what = message;
		handler.sendMessage(msg);
	}

	/**
	 * Created with the activity on the main thread, so its callbacks may touch views. Both cases
	 * update the views only while playing.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_DURATION_INTEGER:
				setPlayButtonImage();
				if (isPlaying()) {
					int duration = duration();
					durationView
							.setText(DateCommonUtils
									.durationInSecondsToString(duration));
					// The seek bar counts whole seconds, matching duration() and currentTime().
					seekBar.setMax(duration);
				}
				break;
			case MESSAGE_CURRENTTIME_INTEGER:
				int currentTime = currentTime();
				if (isPlaying()) {
					currentTimeView.setText(DateCommonUtils
							.durationInSecondsToString(currentTime));
					seekBar.setProgress(currentTime);
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	private SeekBar.OnSeekBarChangeListener sbLis = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Fires for timer updates as well as drags, so the text follows the thumb.
			currentTimeView.setText(DateCommonUtils
					.durationInSecondsToString(seekBar.getProgress()));
		}

		public void onStartTrackingTouch(SeekBar arg0) {
			// Stops ticks while dragging so they do not pull the thumb back.
			stopTimer();
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			startTimer();
			seekTo(seekBar.getProgress());
		}
	};

	private void seekTo(int seconds) {
		// Converts seconds to milliseconds and clamps to the duration: 90 s against an 85000 ms
		// video seeks to 85000.
		mMediaPlayer.seekTo(Math.min(seconds * 1000, mMediaPlayer.getDuration()));
	}
}
