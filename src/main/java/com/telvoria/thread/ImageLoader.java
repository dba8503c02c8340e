package com.telvoria.thread;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.telvoria.application.CommonApplication;
import com.telvoria.file.FileUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.util.Locale;

/**
 * Loads thumbnails for files: sampled bitmaps for images, frame thumbnails for videos, and package
 * icons for everything else.
 */
public class ImageLoader extends ImageWorker
{

	public static int IMAGE_MAX_SIZE = 0;

	protected int mImageWidth;
	protected int mImageHeight;
	private PackageManager mPackageManager;

	/**
	 * Picks an icon size from the screen density, and any unlisted density gets the largest size.
	 * This runs when the class loads, so the application instance must already exist.
	 */
	static
	{
		switch (CommonApplication.instance().deviceInfo().getScreenDensity())
		{
		case DisplayMetrics.DENSITY_LOW:
			ImageLoader.IMAGE_MAX_SIZE = 36;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			ImageLoader.IMAGE_MAX_SIZE = 48;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			ImageLoader.IMAGE_MAX_SIZE = 72;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			ImageLoader.IMAGE_MAX_SIZE = 96;
			break;
		default:
			ImageLoader.IMAGE_MAX_SIZE = 96;
		}
	}

	public ImageLoader(Context context, int imageSize)
	{
		super(context);
		setImageSize(imageSize);
		mPackageManager = context.getPackageManager();
	}

	public ImageLoader(Context context, int imageWidth, int imageHeight)
	{
		super(context);
		setImageSize(imageWidth, imageHeight);
		mPackageManager = context.getPackageManager();
	}

	/**
	 * Calculate an inSampleSize for use in a {@link BitmapFactory.Options} object when decoding bitmaps using the decode* methods from
	 * {@link BitmapFactory}. This implementation does not ensure a power of 2 is returned for inSampleSize which can be faster when
	 * decoding but results in a larger bitmap which isn't as useful for caching purposes.
	 * 
	 * @param options An options object with out* params already populated (run through a decode* method with inJustDecodeBounds==true
	 * @param reqWidth The requested width of the resulting bitmap
	 * @param reqHeight The requested height of the resulting bitmap
	 * @return The value to be used for inSampleSize
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth)
		{
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			// For example, a 4000x3000 image with a request of 100x100 gives ratios of 40 and 30.
			// The image is wider than tall, so 30 is used, and 12,000,000 / 900 is about 13,333,
			// which is under the cap of 20,000, so the result is 30.
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Use the ratio of the smaller dimension as inSampleSize value.
			inSampleSize = (width <= height) ? widthRatio : heightRatio;
			// This offers some additional logic in case the image has a
			// strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory. So we should be more
			// aggressive with sample down the image (=larger inSampleSize)

			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down
			// further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			// Only increases the value, keeping the decoded pixel count at no more than twice the
			// requested area.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap)
			{
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	/**
	 * Decode and sample down a bitmap from a file descriptor to the requested width and height.
	 * 
	 * @param fileDescriptor The file descriptor to read from
	 * @param reqWidth The requested width of the resulting bitmap
	 * @param reqHeight The requested height of the resulting bitmap
	 * @return A bitmap sampled down from the original with the same aspect ratio
	 */
	public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight)
	{

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the size fields are filled and no bitmap is returned.
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

		// Calculate inSampleSize
		options.inSampleSize = ImageLoader.calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	}

	/**
	 * Decode and sample down a bitmap from a file to the requested width and height.
	 * 
	 * @param filename The full path of the file to decode
	 * @param reqWidth The requested width of the resulting bitmap
	 * @param reqHeight The requested height of the resulting bitmap
	 * @return A bitmap sampled down from the original with the same aspect ratio
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight)
	{

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		// Calculate inSampleSize
		options.inSampleSize = ImageLoader.calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * Decode and sample down a bitmap from resources to the requested width and height.
	 * 
	 * @param res The resources object containing the image data
	 * @param resId The resource id of the image data
	 * @param reqWidth The requested width of the resulting bitmap
	 * @param reqHeight The requested height of the resulting bitmap
	 * @return A bitmap sampled down from the original with the same aspect ratio
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight)
	{

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = ImageLoader.calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Reads an icon from an APK file that is not installed. Its source paths must point at the
	 * file for the icon to load. Returns null if parsing fails or the icon is not a bitmap,
	 * because a null info or a failed cast is caught here.
	 */
	private Bitmap getApplicationIcon(File file)
	{
		Bitmap bitmap = null;
		String tempPath = file.getPath();
		PackageInfo info = mPackageManager.getPackageArchiveInfo(tempPath, 0);
		try
		{
			ApplicationInfo tempInfo = info.applicationInfo;
			tempInfo.sourceDir = tempPath;
			tempInfo.publicSourceDir = tempPath;
			Drawable drawable = mPackageManager.getApplicationIcon(tempInfo);
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		catch (Exception e)
		{
			bitmap = null;
		}
		return bitmap;
	}

	private Bitmap getVideoThumbnail(File file)
	{
		return ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
	}

	@Override
	protected Bitmap processBitmap(File file)
	{
		Bitmap bitmap = null;
		// The extension is lowercased with a fixed locale so that matching gives the same result
		// on every device.
		String extension = FileUtils.getExtension(file).toLowerCase(Locale.US);
		if (!FileUtils.isImageFile(extension))
		{
			if (!FileUtils.isVideoFile(extension))
			{
				// Every file that is neither an image nor a video is tried as a package; if that
				// fails, the result is null.
				bitmap = getApplicationIcon(file);
			}
			else
			{
				bitmap = getVideoThumbnail(file);
			}
		}
		else
		{
			bitmap = decodeSampledBitmapFromFile(file.getPath(), mImageWidth, mImageHeight);
		}
		return bitmap;
	}

	public void setImageSize(int size)
	{
		setImageSize(size, size);
	}

	public void setImageSize(int width, int height)
	{
		mImageWidth = width;
		mImageHeight = height;
	}

}
