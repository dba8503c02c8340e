/*
 * Playback starts at once with a one-item list holding the opened file; the background folder scan
 * later swaps in the whole folder's list if it contains that path. Every track change goes through
 * playFile, which discards the old MediaPlayer and builds a new one. updateViews repaints the
 * button and clock and keeps re-posting itself on the handler while audio plays. onDestroy cancels
 * that loop and releases the player.
 */
package com.telvoria.musicplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telvoria.R;
import com.telvoria.activity.BaseActivity;
import com.telvoria.date.DateCommonUtils;
import com.telvoria.musicplayer.PrepareMusicRetrieverTask.MusicRetrieverPreparedListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Plays the audio file named by "PARAMETER_FILEPATH_STRING" and shows its name, the current
 * time and the duration. Play toggles play/pause; previous/next move (wrapping) through the music
 * files of the same folder, gathered by MusicRetriever in PrepareMusicRetrieverTask. At the end of
 * a file the next one plays, except after the last.
 */
public class PlayMusicActivity extends BaseActivity implements OnCompletionListener,
		OnClickListener, MusicRetrieverPreparedListener {
	private MediaPlayer mMediaPlayer;
	private MusicRetriever retriever;
	/**
	 * Never empty: it starts with the opened path and is replaced only by a list that contains the
	 * current file.
	 */
	private ArrayList<String> fileList = new ArrayList<String>();
	private int currentIndex = 0;

	private TextView nameView;
	private TextView currentTimeView;
	private TextView durationView;
	private ImageButton playButton;
	private ImageButton rewindButton;
	private ImageButton forwardButton;

	private Handler handler = new Handler();
	private Runnable updateTime = new Runnable() {
		public void run() {
			updateViews();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musicplay);

		nameView = (TextView) findViewById(R.id.musicName);
		currentTimeView = (TextView) findViewById(R.id.currentTimeView);
		durationView = (TextView) findViewById(R.id.durationView);
		playButton = (ImageButton) findViewById(R.id.playButton);
		rewindButton = (ImageButton) findViewById(R.id.rewindbutton);
		forwardButton = (ImageButton) findViewById(R.id.forwadbutton);
		playButton.setOnClickListener(this);
		rewindButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);

		String path = getParameter1();
		fileList.add(path);
		retriever = new MusicRetriever(new File(path).getParentFile());
		new PrepareMusicRetrieverTask(retriever, this).execute();
		// With the one-item list, (0 + 0 + 1) % 1 = 0 plays the opened file.
		playFile(0);
	}

	@Override
	public void onMusicRetrieverPrepared() {
		// If the scanned list lacks the exact path string, the one-item list stays; next and
		// previous then replay the same file, since (0 + 1 + 1) % 1 = 0.
		int index = retriever.getItems().indexOf(fileList.get(currentIndex));
		if (index != -1) {
			fileList = retriever.getItems();
			currentIndex = index;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending tick keeps updateViews from running on a destroyed screen.
		handler.removeCallbacks(updateTime);
		releaseMediaPlayer();
	}

	public void onClick(View v) {
		if (v == playButton) {
			if (mMediaPlayer == null) {
				// A failed prepare leaves the player null, so Play retries the current file.
				playFile(0);
			} else if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			} else {
				mMediaPlayer.start();
			}
			updateViews();
		} else if (v == rewindButton) {
			playFile(-1);
		} else if (v == forwardButton) {
			playFile(1);
		}
	}

	public void onCompletion(MediaPlayer mp) {
		// Advances only before the last file; after the last, updateViews shows the play icon and
		// no more ticks are posted.
		if (currentIndex < fileList.size() - 1) {
			playFile(1);
		} else {
			updateViews();
		}
	}

	private void playFile(int step) {
		releaseMediaPlayer();
		// Adding the size keeps step -1 from going negative: with 5 files, index 0 and step -1
		// give (0 - 1 + 5) % 5 = 4, and index 4 with step 1 gives 10 % 5 = 0.
		currentIndex = (currentIndex + step + fileList.size()) % fileList.size();
		String path = fileList.get(currentIndex);
		nameView.setText(new File(path).getName());
		// Reset first so that a file that fails to prepare shows a duration of 0.
		durationView.setText(DateCommonUtils.durationInSecondsToString(0));
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setDataSource(path);
			// prepare blocks until ready, so getDuration is valid next; milliseconds are divided
			// by 1000 to get seconds.
			mMediaPlayer.prepare();
			durationView.setText(DateCommonUtils
					.durationInSecondsToString(mMediaPlayer.getDuration() / 1000));
			mMediaPlayer.start();
		} catch (Exception e) {
			releaseMediaPlayer();
		}
		updateViews();
	}

	/**
	 * Shows play or pause on the button and the current time; while playing it runs again every
	 * half second.
	 */
	private void updateViews() {
		// Dropping any queued tick before maybe posting a new one keeps at most one tick pending.
		handler.removeCallbacks(updateTime);
		boolean playing = mMediaPlayer != null && mMediaPlayer.isPlaying();
		playButton.setImageResource(playing ? R.drawable.pause_style : R.drawable.play_style);
		int seconds = mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() / 1000 : 0;
		currentTimeView.setText(DateCommonUtils.durationInSecondsToString(seconds));
		if (playing) {
			handler.postDelayed(updateTime, 500);
		}
	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			// Nulling after release is what the null checks in onClick and updateViews rely on.
			mMediaPlayer = null;
		}
	}
}
