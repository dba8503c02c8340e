/*
 * Displays a local file, or a file fetched from a server, inside a WebView and lets the user step
 * through a list of sibling files. onCreate reads the start path and the path list from the launch
 * parameters, then loadData picks how to render by MIME type. Editable text under the size limit
 * is decoded asynchronously by LoadTextFile and arrives through loadTextFinished, images are
 * wrapped in an HTML img page, and anything else is loaded by file URL. The chosen text encoding
 * is kept in encodingName, which decides whether the encoding menu appears and is saved per path
 * when changed. In server mode list navigation is hidden and the encoding is keyed by the source
 * web path instead of the local path.
 */
package com.telvoria.file;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.telvoria.R;
import com.telvoria.activity.ActivityUtils;
import com.telvoria.activity.BaseActivity;
import com.telvoria.filemanager.Consts;
import com.telvoria.filemanager.PickDirectoryActivity;
import com.telvoria.filemanager.SupportFileFormat;
import com.telvoria.interfaces.LoadTextFileCallBack;
import com.telvoria.net.FileMimeTypeUtils;
import com.telvoria.utils.EncodingUtils;
import com.telvoria.utils.MessageListTag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpenFileActivity extends BaseActivity implements LoadTextFileCallBack,CopyThread.ICopy {
	private ImageButton backBtn;
	private ImageButton nextBtn;
	private ImageButton openinBtn;
	private ProgressBar progressBar;
	private WebView webView = null;
	/**
	 * Paths the back and next buttons cycle through; currentIndex is the position of currentFile
	 * in this list.
	 */
	private ArrayList<String> fileList = null;
	private Integer currentIndex = 0;
	/**
	 * Encoding of the text being shown, null until a text file has been loaded; once set it
	 * enables the encoding menu.
	 */
	private String encodingName = null; 
	/**
	 * Remote path used instead of the local path as the key for the saved encoding when in server
	 * mode.
	 */
	private String sourceWebPath = null;
	protected File currentFile;
	float height ;
	float currentHeight ;
	float width;
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			rewind();
		}
	};
	private View.OnClickListener btnNextClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			forward();
		}
	};
	
	protected View.OnClickListener btnOpenAsLClickListener= new View.OnClickListener() {

		public void onClick(View v) {
			if (currentFile != null){
				ActivityUtils.openFileFromOtherApp(currentFile, OpenFileActivity.this);
			}
		}
	};
	/**
	 * save file to directory
	 */
	@Override
	protected void saveFileToDirectory(File targetDirectory){
		// Copies only the file currently shown into the chosen directory, with this activity
		// passed as the copy callback.
		new CopyThread(this, this, true).start(targetDirectory, new File[]{currentFile});
	}

	private void changeEncodingDialog(String encodingName) {

		EncodingUtils encodingUtils = new EncodingUtils();
		final List<String> encodingKeys = encodingUtils.encodingsKeysList();
		int index;


		// Preselects the current encoding; a null name, or one missing from the key list, falls
		// back to the first entry.
		if (encodingName == null) {
			index = 0;
		} else {
			index = encodingKeys.indexOf(encodingName);
			if (index < 0) {
				index = 0;
			}
		}
		// Display names are built from the same key list, so the clicked position which maps
		// straight back to encodingKeys.get(which).
		final List<String> names = encodingUtils.encodingsKeysDisplayNameList(encodingKeys);
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.Encoding)
		.setSingleChoiceItems(names.toArray(new String[names.size()]), index,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						String encodingName = encodingKeys.get(which);
						// The choice is stored under the same key loadData reads it from, then the
						// file is reloaded so the new encoding takes effect.
						if(!getParameterIsServer()){
							EncodingUtils.saveEncodingName(currentFile.getPath(), encodingName);
						}else{
							EncodingUtils.saveEncodingName(sourceWebPath, encodingName);
						}
						OpenFileActivity.this.encodingName = encodingName;
						loadData(currentFile);
						dialog.cancel();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				}).create();
		dialog.show();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.openfile);
		progressBar = (ProgressBar)this.findViewById(R.id.progressbar);
		backBtn = (ImageButton)this.findViewById(R.id.btnBack);
		nextBtn = (ImageButton)this.findViewById(R.id.btnNext);

		// Server files are shown one at a time, so list navigation is hidden and a save-to button
		// is offered instead.
		if (getParameterIsServer()){
			backBtn.setVisibility(View.GONE);
			nextBtn.setVisibility(View.GONE);
			ImageButton btn = (ImageButton)this.findViewById(R.id.btnSaveTo);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(btnSaveAsLClickListener);
			sourceWebPath = getParameter2();
		}
		openinBtn = (ImageButton)this.findViewById(R.id.openin);

		webView = (WebView)this.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// JavaScript is on and pages are loaded from file URLs, so these settings stop scripts in
		// such pages from reading other local files or other origins; the setters exist from Jelly
		// Bean onward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		webView.setWebViewClient(new CustomWebViewClient());
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Resetting to zero and then incrementing by progress leaves the bar at progress;
				// the bar is hidden once loading reaches 100.
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
				OpenFileActivity.this.setProgress(progress * 1000);
				progressBar.incrementProgressBy(progress);
				if(progress == 100){
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		backBtn.setOnClickListener(btnBackClickListener);
		nextBtn.setOnClickListener(btnNextClickListener);
		openinBtn.setOnClickListener(btnOpenAsLClickListener);
		String parameter1 = getParameter1();
		fileList = getParameterArrayList();
		// If the start path is not in the list, currentIndex stays 0; with no start path
		// currentFile stays null and loadData does nothing.
		if (parameter1 != null){
			currentFile = new File(parameter1);
			int index = fileList.indexOf(parameter1);
			if (index != -1){
				currentIndex = index;
			}
		}
		loadData(currentFile);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The encoding menu is inflated only once a loaded text file has set encodingName.
		if(encodingName != null){
			menu.clear();
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.open_textfile_option, menu);
		}
		return true;
	}
	/**
	 * next file
	 */
	private void forward() {
		// Wraps around: with three files, next from index 2 goes to 0.
		currentIndex = currentIndex + 1;
		if (currentIndex >= fileList.size()){
			currentIndex = 0;
		}
		currentFile = new File(fileList.get(currentIndex));
		loadData(currentFile);
	}
	/**
	 * previous file
	 */
	private void rewind() {

		// Wraps around: with three files, back from index 0 goes to 2.
		currentIndex = currentIndex - 1;
		if (currentIndex < 0){
			currentIndex = fileList.size() - 1;
		}
		currentFile = new File(fileList.get(currentIndex));
		loadData(currentFile);
	}
	/**
	 * Disables next at the last index and back at index 0; it reads currentIndex, which forward
	 * and rewind update before calling loadData.
	 */
	protected void checkButtonState(){
		if(fileList != null){
			if (currentIndex != fileList.size() - 1){
				nextBtn.setEnabled(true);
			}else{
				nextBtn.setEnabled(false);
			}
			if (currentIndex != 0){
				backBtn.setEnabled(true);
			}else{
				backBtn.setEnabled(false);
			}
		}
	}
	/**
	 * load data to webview 
	 */
	protected void loadData(File file){
		if (file != null){
			MessageListTag.showShortToast(file.getName());
			checkButtonState();
			String mimetype = FileMimeTypeUtils.getMimeTypeFromFileName(file.getName());
			// Text files over the size limit get the not-supported page instead of being decoded.
			if (SupportFileFormat.isSupportEditText(file.getName(), mimetype)){
				boolean isSupportEdit = false;
				if (file.length() <= FileUtils.supportOpenMaxSizeForText()){
					isSupportEdit = true;
				}
				if (isSupportEdit){
					try{
						if(!getParameterIsServer()){
							// The saved encoding is looked up by the local path, or in server mode
							// by the source web path, matching where changeEncodingDialog stores
							// it.
							encodingName = EncodingUtils.getEncodingName(file.getPath());
						}else{
							encodingName = EncodingUtils.getEncodingName(sourceWebPath);
						}
						LoadTextFile loadTextFile = new LoadTextFile(this,this,encodingName);
						loadTextFile.execute(file);
					}catch(Exception ex){

					}
				}else{
					loadNotSupport();
				}
			}else{
				// indexOf != 0 means the MIME type does not start with image/; such files load
				// straight from their file URL at normal viewport width, while images use overview
				// mode and a wide viewport for loadImage's full-width page.
				if (mimetype.indexOf("image/") != 0){
					webView.getSettings().setLoadWithOverviewMode(false);
					webView.getSettings().setUseWideViewPort(false);
					webView.loadUrl("file://" + file.getPath());
				}else{
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setUseWideViewPort(true);
					loadImage(file);
				}
			}
		}
	}
	class CustomWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	protected void loadError(String failingUrl){
		// Error page showing the localized message followed by failingUrl.
		String data = "<html><br/><br/><center><font size=+7 color='Red'>" + getString(R.string.webview_error) + failingUrl +"</font></center></html>";
		webView.loadData(data, "text/html", "UTF-8");
	}
	public void loadImage(File file) {
		// Wraps the image in a page whose base URL is the file's directory, so the img source
		// resolves against local storage.
		String data = "<html><center><img src=\"" + file.getPath() + "\" width=\"100%\" /></html>";
		String baseUrl = "file:///" + file.getParent();
		webView.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", "");
	}
	protected void loadNotSupport(){
		String data = "<html><br/><br/><center><font size=+7 color='Blue'>" + getString(R.string.notsupported) + "</font></center></html>";
		webView.loadData(data, "text/html", "UTF-8");
	}

	public void loadTextFinished(String text) {

		// Receives the decoded text; the base URL is the parent directory with a trailing slash so
		// relative references resolve beside the file, and the MIME type from the name tells the
		// WebView how to render it.
		String parentPath = currentFile.getParent();
		String mimetype = FileMimeTypeUtils.getMimeTypeFromFileName(currentFile.getName());
		webView.getSettings().setLoadWithOverviewMode(false);
		webView.getSettings().setUseWideViewPort(false);
		webView.loadDataWithBaseURL("file://" + parentPath + "/", text, mimetype, "UTF-8",null);

	}
	@Override
	protected void onDestroy() {
		// Hides and tears down the WebView before the base class runs; any exception during
		// teardown is ignored so super.onDestroy is still reached.
		try{
			webView.setVisibility(View.GONE);
			currentFile = null;
			fileList = null;
			webView.removeAllViews();
			webView.destroy();
			webView  = null;
		}catch(Exception ex){}
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.encoding_item) {
			changeEncodingDialog(encodingName);
		}
		return true;
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onCopyFinished(boolean isCopy, File dest) {

	}

	public void onCopyCanceled(boolean isCopy, File dest){
		
	}
	/**
	 * pick a target directory
	 */
	@Override
	protected void openBasePickDirectory(){
		// The request code CHOOSE_DIRECTORY_FOR_SAVEAS tags the result coming back from the
		// directory picker.
		ActivityUtils.startActivityResult(PickDirectoryActivity.class, this,  Consts.CHOOSE_DIRECTORY_FOR_SAVEAS);
	}
}
