/*
 * Loads bitmaps for ImageViews on background tasks and shows a per-extension placeholder icon
 * while each one loads. Results go into one static cache of soft references, keyed by file path
 * and shared by every ImageWorker. loadImage checks the cache first. On a miss it cancels any task
 * already bound to the view for a different file, then puts an AsyncDrawable on the view that
 * links it to the new task. That task waits while work is paused, calls the subclass's
 * processBitmap, caches the result and shows it only if the view still points to that task.
 */
package com.telvoria.thread;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.telvoria.file.FileUtils;
import com.telvoria.filemanager.IconPicker;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ImageWorker {
	/**
	 * Static, so every subclass instance shares it. Soft references let the collector reclaim
	 * bitmaps under memory pressure, and loadImage then treats a cleared reference as a miss.
	 */
	private static ConcurrentHashMap<String, SoftReference<Bitmap>> mImageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	
	protected Resources mResources;
	private Bitmap mLoadingBitmap;
	private static final int FADE_IN_TIME = 200;
	private boolean mFadeInBitmap = true;
	private boolean mExitTasksEarly = false;
	protected boolean mPauseWork = false;
	/**
	 * Guards mPauseWork. Background tasks wait on it in doInBackground, and setPauseWork(false)
	 * and onCancelled call notifyAll on it.
	 */
	private final Object mPauseWorkLock = new Object();

	protected ImageWorker(Context context) {
		mResources = context.getResources();
	}

	/**
	 * Returns true when the caller should start a new task: either no task is bound to the view,
	 * or the bound task was for another file and has just been cancelled. It returns false when
	 * the same file is already loading.
	 */
	public static boolean cancelPotentialWork(Object data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			// data is set only when doInBackground starts, so a queued task that has not run yet
			// reads as null here and is always cancelled and replaced.
			final File bitmapData = bitmapWorkerTask.data;
			// If bitmapData is not yet set or it differs from the new data
			if (bitmapData == null || (!bitmapData.equals(data))) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	public static void cancelWork(ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			bitmapWorkerTask.cancel(true);
		}
	}

	/**
	 * Locale.US keeps the lower-casing the same on every device locale, for example a Turkish one.
	 * The result overwrites the shared mLoadingBitmap on each call, and setImageBitmap reads that
	 * field later.
	 */
	private void createImagePlaceHolder(File file) {
		
		int id=IconPicker.getIcon(FileUtils.getExtension(file)
				.toLowerCase(Locale.US));
		mLoadingBitmap=BitmapFactory.decodeResource(mResources,id);
	}

	/**
	 * Placeholder drawable that also links an ImageView to its current task. The weak reference
	 * does not keep a finished or abandoned task alive.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * Returns null for a null view or for any drawable that is not an AsyncDrawable, such as a
	 * final bitmap that is already shown. A returned task can also be null if it has been
	 * collected.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}

		return null;
	}

	/**
	 * With fade-in on, the view cross-fades from a transparent layer to the bitmap over
	 * FADE_IN_TIME, which is 200 ms.
	 */
	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			final TransitionDrawable td = new TransitionDrawable(
					new Drawable[] {
							new ColorDrawable(android.R.color.transparent),
							new BitmapDrawable(mResources, bitmap) });
			imageView.setImageDrawable(new BitmapDrawable(mResources,
					mLoadingBitmap));
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	public void loadImage(File file, ImageView imageView) {
		if (file == null) {
			return;
		}
		
		Bitmap bitmap = null;
		// The path string is the cache key, and doInBackground stores results under the same
		// getPath() value, so the two must stay in step.
		SoftReference<Bitmap> value = mImageCache.get(file.getPath());
		if (value == null) {
			bitmap = null;
		} else {
			bitmap = value.get();
		}
		
		if (bitmap == null) {
			if (cancelPotentialWork(file, imageView)) {
				final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
				// The placeholder must be decoded before the AsyncDrawable is built, because the
				// constructor reads mLoadingBitmap.
				createImagePlaceHolder(file);
				final AsyncDrawable asyncDrawable = new AsyncDrawable(
						mResources, mLoadingBitmap, task);
				// The drawable is set before the task starts, so getAttachedImageView in the
				// background already finds this task on the view.
				imageView.setImageDrawable(asyncDrawable);
				
				task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, file);
			}
		} else {
			imageView.setImageBitmap(bitmap);
		}
    }

	/**
	 * Runs on a background thread. Returning null means nothing is cached and the placeholder
	 * stays in place.
	 */
	protected abstract Bitmap processBitmap(File data);

	private class BitmapWorkerTask extends AsyncTask<File, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private File data;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		/**
		 * Returns the view only while it is still referenced and its drawable still points to this
		 * task. If the view was reused for another file, this returns null.
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			if (this == bitmapWorkerTask) {
				return imageView;
			}

			return null;
		}

		@Override
		protected Bitmap doInBackground(File... params) {
			Bitmap bitmap = null;
			data = params[0];

			final String dataString = data.getPath();

			synchronized (mPauseWorkLock) {
				// The condition is checked again after every wake-up, and an interrupt is
				// swallowed so the loop keeps going. The task only leaves once work is unpaused or
				// the task is cancelled.
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}

			// Skips the decode when the task was cancelled, the view has moved on, or
			// setExitTasksEarly(true) is in effect.
			if (!isCancelled() && getAttachedImageView() != null
					&& !mExitTasksEarly) {
				bitmap = processBitmap(data);
			}

			// The bitmap is cached even if the view has moved on since the decode began, so a
			// later request for the path is a hit.
			if (bitmap != null) {
				mImageCache.put(dataString, new SoftReference<Bitmap>(bitmap));
			}

			return bitmap;
		}
		
		@Override
		protected void onCancelled(Bitmap bitmap) {
			super.onCancelled(bitmap);
			synchronized (mPauseWorkLock) {
				mPauseWorkLock.notifyAll();
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled or exit-early task drops its result, and the view keeps whatever it
			// shows now.
			if (isCancelled() || mExitTasksEarly) {
				bitmap = null;
			}

			final ImageView imageView = getAttachedImageView();
			if (bitmap != null && imageView != null) {
				setImageBitmap(imageView, bitmap);
			}
		}
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/**
	 * Clearing the flag wakes every waiting task. Setting it only affects tasks that have not yet
	 * passed the wait loop.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}
}
