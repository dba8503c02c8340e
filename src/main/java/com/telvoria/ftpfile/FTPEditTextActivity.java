/*
 * Edits the text of a file reached through an FTP server: it loads a local copy, shows its name,
 * extension and content, and on save either writes a new file or changes an existing one before
 * handing it to an inherited upload or cut action. loadControls picks the mode from the launch
 * type, and in modify mode it reads the content with LoadTextFile, which calls back
 * loadTextFinished. Text watchers set isChange so that back-press can ask to save. A registered
 * broadcast receiver gets the server's reply, and on success it posts to mHandler, which closes
 * the screen.
 */
package com.telvoria.ftpfile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvoria.file.FileUtils;
import com.telvoria.file.LoadTextFile;
import com.telvoria.filemanager.EditFileType;
import com.telvoria.filemanager.SupportFileFormat;
import com.telvoria.foundation.StringUtils;
import com.telvoria.ftpbase.R;
import com.telvoria.interfaces.LoadTextFileCallBack;
import com.telvoria.utils.EncodingUtils;
import com.telvoria.utils.KeyboardUtils;
import com.telvoria.utils.MessageListTag;
import com.telvoria.webcommon.FileWebItem;
import com.telvoria.webcommon.WebUtils;
import com.telvoria.webfile.IWebEditTextReceiver;

import java.io.File;
import java.util.List;

public class FTPEditTextActivity extends FTPFileManagerActivity implements
		IWebEditTextReceiver, LoadTextFileCallBack, TextWatcher {

	/**
	 * Remote path of the file being edited, taken from getParameter2 in onCreate; it is also the
	 * key under which the chosen encoding is stored.
	 */
	protected String sourceWebPath = null;
	private EditText contentEditText;
	/**
	 * Null means no encoding was picked; it is then passed as is to LoadTextFile, and it hides the
	 * encoding menu item.
	 */
	private String encodingName = null;

	/** 傳送來源的檔案 */
	protected File currentFile;
	/** 儲存目的檔案 */
	protected File saveFile;
	/** 目前執行的動作 */
	private EditFileType editFileType;
	private EditText filenameText;
	private EditText extText;
	private TextView filenamelbl;
	/** 是否支援編輯 */
	private boolean isSupportEdit = false;
	/**
	 * Turned on by the first edit to any watched field once the watchers are bound, and never
	 * turned off; onBackPressed reads it.
	 */
	private Boolean isChange = false;

	/**
	 * 切換編碼方式
	 */
	private void changeEncodingDialog(String encodingName) {

		EncodingUtils encodingUtils = new EncodingUtils();
		int index = -1;
		final List<String> lists = encodingUtils.encodingsKeysList();

		// A null or unknown name preselects the first entry: if the name is not in the key list,
		// indexOf gives -1, which becomes 0.
		if (encodingName == null) {
			index = 0;
		} else {
			index = lists.indexOf(encodingName);

			if (index < 0) {
				index = 0;
			}
		}

		// 顯示的是 DisplayName
		final List<String> displayNameList = encodingUtils
				.encodingsKeysDisplayNameList(lists);

		// Display names and key names share positions, so the chosen row index maps straight back
		// to its key in lists.
		new AlertDialog.Builder(this)
				.setTitle(R.string.Encoding)
				.setSingleChoiceItems(
						displayNameList.toArray(new String[displayNameList
								.size()]), index,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 儲存選擇的編碼
								String encodingName = lists.get(which);
								// The choice is stored per remote path, and then the file is read
								// again with the new encoding.
								EncodingUtils.saveEncodingName(sourceWebPath, encodingName);
								FTPEditTextActivity.this.encodingName = encodingName;
								loadData();
								dialog.cancel();
							}
						})
				/* 设置取消按钮 */
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * All three fields share this activity as their watcher, so an edit in any of them marks the
	 * file as changed.
	 */
	private void bindTextChangedEvent() {
		contentEditText.addTextChangedListener(this);
		filenameText.addTextChangedListener(this);
		extText.addTextChangedListener(this);
	}

	/**
	 * Reads currentFile in the background with the current encoding; the text comes back through
	 * loadTextFinished.
	 */
	private void loadData() {

		new LoadTextFile(this, this, encodingName)
		.execute(currentFile);
	}

	/**
	 * Reuses the launching intent as the result, and adds the saved path only after a save has set
	 * saveFile.
	 */
	@Override
	protected void finishedEditText(boolean isOK) {
		KeyboardUtils.hideSoftkeyboard(this);

		Intent intent = getIntent();
		if (saveFile != null) {
			intent.putExtra("PARAMETER_FILEPATH_STRING",
					saveFile.getPath());
		}

		if (!isOK) {
			setResult(RESULT_CANCELED, intent);
		} else {
			setResult(RESULT_OK, intent);
		}

		finish();
	}

	/**
	 * Closes without calling setResult, unlike finishedEditText.
	 */
	protected void finishedThis() {
		KeyboardUtils.hideSoftKeyboard(contentEditText);
		finish();
	}

	@Override
	public Handler getmHandler() {
		return mHandler;
	}

	/** 儲存資料的結果訊息 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		/**
		 * 結果訊息
		 */
		@Override
		public boolean handleMessage(Message msg) {
			// Only the success message is acted on; every message is reported as handled.
			switch (msg.what) {
			case MessageListTag.MESSAGE_Opertion_SUCCESS:
				finishedThis();
				break;
			}

			return true;
		}
	});

	/**
	 * 儲存編碼資訊
	 * 
	 * @param file
	 */
	private void saveEncodingName(File file) {
		// Runs only when an encoding is set. The key is the saved file's name joined to the parent
		// folder of sourceWebPath, and the value stored is EncodingUtils.defaultEncodingName.
		if (encodingName != null) {
			EncodingUtils.saveEncodingName(FileUtils.combineByFileName(FileUtils.getFileParent(sourceWebPath), file.getName()), 
							EncodingUtils.defaultEncodingName);
		}
	}
	

	/**
	 * Replaces FTPFileManagerActivity's version, which calls loadFileLists, with nothing, so the
	 * editor loads no remote list.
	 */
	@Override
	protected void initLoadServer() {
	}
	
	@Override
	protected void initActionBar() {
		super.initActionBar();
		hiddenActionBar();
	}

	/**
	 * The receiver is kept in fileReceiver so that onDestroy can unregister it.
	 */
	@Override
	protected void initReceiver() {
		fileReceiver = new WebEditTextReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telvoria.webfile.WebEditTextActivity.action.start");
		registerReceiver(fileReceiver, filter);
	}

	/**
	 * Static, and it reaches the activity only through the IWebEditTextReceiver it was given.
	 */
	public static class WebEditTextReceiver extends BroadcastReceiver {

		private IWebEditTextReceiver callback;

		public WebEditTextReceiver(IWebEditTextReceiver callback) {
			this.callback = callback;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A show-only broadcast just shows a toast; a success broadcast posts
			// MESSAGE_Opertion_SUCCESS to the callback's handler, which finishes the editor.
			// Broadcasts with neither extra are ignored.
			if (intent.hasExtra("PARAMETER_IS_ONLY_SHOW_MESSAGE")) {
				String message = intent
						.getStringExtra("PARAMETER_ONLY_SHOW_MESSAGE");
				MessageListTag.showShortToast(message);
			} else if (intent.hasExtra("PARAMETER_IS_SUCCESS")) {
				Message message;

				message = callback.getmHandler().obtainMessage(MessageListTag.MESSAGE_Opertion_SUCCESS);

				callback.getmHandler().sendMessage(message);
			}
		}
	}

	// 儲存目的
	protected void endSave(File saveFile) {
		// A null file is ignored; otherwise saveFile is recorded for finishedEditText before the
		// upload starts.
		if (saveFile != null) {
			this.saveFile = saveFile;

			startUplodEditTextFile(saveFile.getPath(), sourceWebPath,
					currentFile.getPath());
			saveEncodingName(saveFile);
		}
	}

	// 儲存資料到檔案
	protected void saveData() {
		String newFileName = filenameText.getText().toString();

		try {
			// An empty name stops with a toast; a name with special characters also only shows a
			// toast, and nothing is written.
			if (StringUtils.isNullOrEmpty(newFileName)) {
				MessageListTag.showLongToast(R.string.name_required);
				return;
			} else if (FileUtils.isContainsSpecialChar(newFileName)) {
				MessageListTag.showShortToast(R.string.NameIncludeSpecialChar);
			} else {
				String extension = extText.getText().toString();

				// When not modifying, currentFile is used as the folder, and the new file goes
				// inside it.
				if (editFileType != EditFileType.ModifyFile) {
					File newFile = new File(currentFile,
							FileUtils.combineByExtension(newFileName, extension));

					String content = contentEditText.getText().toString();

					// An existing file with the same name is deleted first, so the new content
					// replaces it.
					if (newFile.exists()) {
						FileUtils.deleteFile(newFile);
					}

					saveFile = newFile;

					FileUtils.createFile(newFile, content);

					startUplodAddTextFile(newFile.getPath(), sourceWebPath);
					saveEncodingName(newFile);

				} else {

					// For files that can't be edited, only a rename is possible; it runs as a cut
					// of the remote item to the new name, and no content is written.
					if (isSupportEdit == false) {
						// 使用cut的方式來達成rename
						File newFile = new File(currentFile.getParentFile(),
								FileUtils.combineByExtension(newFileName, extension));
						saveFile = newFile;

						FileWebItem fileItem = new FileWebItem(sourceWebPath,
								false);
						startCutEditText(new FileWebItem[] { fileItem },
								new String[] { newFile.getName() },
								fileItem.getFolderPath());
					} else {
						// Editable files are written to a sibling of currentFile, then uploaded by
						// endSave along with the old path.
						File newFile = new File(currentFile.getParentFile(),
								FileUtils.combineByExtension(newFileName, extension));

						String content = contentEditText.getText().toString();
						FileUtils.createFile(newFile, content);

						endSave(newFile);
					}
				}

			}

		} catch (Exception ex) {
			// Any failure shows its message as a toast; saveFile may already hold the new file by
			// then.
			Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT)
					.show();
		}

	}

	/***
	 * 只負責顯示Layout,不負責讀檔或儲存檔案
	 */
	@Override
	protected void loadContentView() {
		setContentView(R.layout.edit_text);
	}

	/**
	 * Broadcasts the new path, the remote path and the old local path to the file manager's
	 * action.
	 */
	public void send(File resultText) {
		Intent intent = new Intent();

		intent.setAction("com.telvoria.webfile.WebFileManagerActivity.action.start");

		intent.putExtra("PARAMETER_EDIT_WEB_TEXT", "1");

		intent.putExtra("PARAMETER_FILEPATH_STRING",
				resultText.getPath());
		intent.putExtra("PARAMETER_SELECTPATH_STRING",
				this.sourceWebPath);
		intent.putExtra("PARAMETER_FILEPATH_OLD_STRING",
				currentFile.getPath());

		sendBroadcast(intent);
	}
	
  
	@Override
	public void onBackPressed() {
		// Unsaved edits ask first: OK runs saveData, which leaves closing to the success
		// broadcast; Cancel finishes without setting a result.
		if (isChange) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.ask_to_save_changes))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									saveData();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									FTPEditTextActivity.this.finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// With no edits, the editor reports RESULT_CANCELED.
			finishedEditText(false);
		}
	}

	@Override
	protected void loadControls() {
		
		filenamelbl = (TextView) findViewById(R.id.filenamelbl);
		filenameText = (EditText) findViewById(R.id.filename);
		extText = (EditText) findViewById(R.id.extension);

		contentEditText = (EditText) findViewById(R.id.contentTextView);

		// currentFile stays null without this parameter, and both modify paths then read
		// currentFile.
		String filePath = this.getParameter1();

		if (filePath != null) {
			currentFile = new File(filePath);
		}

		int editFileTypeInt = getParameterType();

		// The parameter is an ordinal, so a value outside EditFileType's range throws
		// ArrayIndexOutOfBoundsException.
		editFileType = EditFileType.values()[editFileTypeInt];

		// 如果不是ModifyFile時, 一律顯示為txt的檔名
		if (editFileType != EditFileType.ModifyFile) {
			filenamelbl.setText(R.string.name);
			extText.setText("txt");

			// 新增txt檔案內功能
			this.bindTextChangedEvent();

		} else {
			// A stored encoding for this remote path replaces the launch value, unless it is the
			// automatic setting.
			String encodingName = EncodingUtils.getEncodingName(sourceWebPath);
			if(encodingName.equalsIgnoreCase( EncodingUtils.automaticValue)==false) {
				this.encodingName = encodingName;
			}
			
			// Unsupported files get no content view, so only the name and extension can be
			// changed.
			if (SupportFileFormat.isSupportEditText(filePath,
					null) == false) {
				setIsNotEdit();

				// 掛載TextChange Event
				this.bindTextChangedEvent();
			} else {
				isSupportEdit = true;

				filenameText.setText(FileUtils
						.getFileNameNoExtension(currentFile.getName()));
				extText.setText(FileUtils.getExtension(currentFile.getName()));

				// Here the watchers are bound in loadTextFinished, after the text is loaded.
				loadData();
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These fields are filled before super.onCreate, so anything it starts already sees them.
		sourceWebPath = getParameter2();
		this.hashInfo = getParameterHashMapString();
		 
		// 檔案編碼
		encodingName = this.getIntent().getStringExtra("PARAMETER_EncoingName_String");
		
		// With no encoding in the intent, the server settings in hashInfo supply it.
		if(StringUtils.isNullOrEmpty(encodingName)) {
			encodingName = WebUtils.getEncodingName(this.hashInfo);
		}
	 
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		// Matches the registration in initReceiver.
		unregisterReceiver(fileReceiver);
		fileReceiver = null;

		super.onDestroy();
	}

 

	// 讀取檔案結束
	@Override
	public void loadTextFinished(String textString) {
		contentEditText.setText(textString);

		// 載入內容後才掛載TextChanged Event
		this.bindTextChangedEvent();
	}

 

	private void setIsNotEdit() {
		filenameText.setText(FileUtils.getFileNameNoExtension(currentFile
				.getName()));
		extText.setText(FileUtils.getExtension(currentFile.getName()));

		contentEditText.setVisibility(View.GONE);
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		isChange = true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Clearing drops any items the superclass added, so only textfile_option shows.
		menu.clear();

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.textfile_option, menu);
		return true;
	}

	@Override
	protected void webPrepareOptionsMenu(Menu menu) {
		// The encoding choice appears only when modifying a file that has an encoding set.
		if (this.editFileType != EditFileType.ModifyFile
				|| this.encodingName == null) {
			menu.findItem(R.id.encoding_item).setVisible(false);
		} else {
			menu.findItem(R.id.encoding_item).setVisible(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		if (itemId == R.id.save_file) {
			saveData();
		} else if (itemId == R.id.cancel) {
			this.finishedThis();
		} else if (itemId == R.id.encoding_item) {
			changeEncodingDialog(encodingName);
		}

		return true;
	}
}
