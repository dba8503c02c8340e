package com.telvoria.musicplayer;

import android.os.AsyncTask;

/**
 * Prepares the MusicRetriever on a background thread and notifies the listener
 * on the UI thread when it is done.
 */
public class PrepareMusicRetrieverTask extends AsyncTask<Void, Void, Void> {
	MusicRetriever mRetriever;
	MusicRetrieverPreparedListener mListener;
	
	/**
	 * A class that wishes to be notified when the MusicRetriever is ready to be used should
	 * implement this interface and pass itself to the PrepareMusicRetrieverTask.
	 */
	public interface MusicRetrieverPreparedListener {
		public void onMusicRetrieverPrepared();
	}
	
	public PrepareMusicRetrieverTask(MusicRetriever retriever, MusicRetrieverPreparedListener listener) {
		mRetriever = retriever;
		mListener = listener;
	}
	
	// Do work on a background thread.
	@Override
	protected Void doInBackground(Void... arg0) {
		// Runs off the UI thread, so prepare() may block on slow work without freezing the screen.
		mRetriever.prepare();
		return null;
	}
	
	// Interacts with the UI via the callback.
	@Override
	protected void onPostExecute(Void result) {
		// Called on the UI thread after doInBackground returns; a null listener throws here.
		mListener.onMusicRetrieverPrepared();
	}
}
