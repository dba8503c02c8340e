/*
 * Edits a text file's content and its name and extension, creates a new file in a folder, or only
 * renames a file whose format is not text-editable. onCreate picks one of these three modes from
 * the launch parameters. For an editable file it hands reading to LoadTextFile with the chosen
 * encoding, and the text comes back through loadTextFinished. Any edit in the three fields sets
 * isChange, which the back button uses to ask before leaving. saveData writes or renames the file,
 * then endSave records the encoding, broadcasts a refresh that scrolls the list to the saved path,
 * and closes the screen.
 */
package com.telvoria.filemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvoria.R;
import com.telvoria.activity.BaseActivity;
import com.telvoria.file.FileUtils;
import com.telvoria.file.LoadTextFile;
import com.telvoria.foundation.StringUtils;
import com.telvoria.interfaces.LoadTextFileCallBack;
import com.telvoria.utils.EncodingUtils;
import com.telvoria.utils.KeyboardUtils;
import com.telvoria.utils.MessageListTag;

import java.io.File;
import java.util.List;

public class EditTextActivity extends BaseActivity implements LoadTextFileCallBack,TextWatcher
{
	private EditText contentEditText, filenameText, extText;
	private TextView filenamelbl;
	/**
	 * In ModifyFile mode this is the file being edited; in the other modes it is the folder the
	 * new file is created in. It stays null when no path parameter was passed.
	 */
	protected File currentFile;
	protected String encodingName = null;
	/**
	 * True only in ModifyFile mode on a format SupportFileFormat accepts, once its text has loaded;
	 * it selects the save branch that writes the content, so a save before the load only renames.
	 */
	private Boolean isSupportEdit = false;
	/**
	 * Set by afterTextChanged from any of the three fields and never reset, so one edit keeps the
	 * save prompt on back.
	 */
	private Boolean isChange = false;
	private EditFileType editFileType;
	
	
	/**
	 * Called only after the fields have been filled by code, so that filling does not count as a
	 * user change. Calling it again adds the listener a second time, which only repeats the flag
	 * write.
	 */
	private void bindTextChangedEvent()
	{
		this.contentEditText.addTextChangedListener(this);
		this.filenameText.addTextChangedListener(this);
		this.extText.addTextChangedListener(this);
	}

	private void changeEncodingDialog(String currentEncodingName)
	{
		final EncodingUtils encodingUtils = new EncodingUtils();

		int selectedIndex = 0;
		final List<String> keysList = encodingUtils.encodingsKeysList();
		// Preselects the current encoding; a null name, or one missing from keysList (indexOf
		// gives -1), falls back to the first entry.
		if (currentEncodingName == null)
		{
			selectedIndex = 0;
		}
		else
		{
			selectedIndex = keysList.indexOf(currentEncodingName);
			if (selectedIndex < 0)
			{
				selectedIndex = 0;
			}
		}

		// Display names are built from keysList in the same order, so the index which in the click
		// handler maps back to the matching key.
		List<String> valuesList = encodingUtils.encodingsKeysDisplayNameList(keysList);

		final AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
		alert_box.setTitle(R.string.Encoding);
		alert_box.setSingleChoiceItems(valuesList.toArray(new String[valuesList.size()]), selectedIndex, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The choice is stored per file path, the text is reloaded with it, and
				// loadTextFinished then runs again.
				String value = keysList.get(which);
				EncodingUtils.saveEncodingName(currentFile.getPath(), value);
				encodingName = value;
				
				loadData();
				
				dialog.cancel();
			}
		});
		alert_box.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		alert_box.create().show();
	}

	private void loadData() 
	{
		// Reading is delegated to LoadTextFile, which is given this activity and the current
		// encodingName.
		new LoadTextFile(EditTextActivity.this, EditTextActivity.this, this.encodingName).execute(this.currentFile);
	}

	/**
	 * Rename-only screen: shows the name and extension of a file that cannot be edited as text and
	 * hides the content field.
	 */
	private void setIsNotEdit()
	{
		this.filenameText.setText(FileUtils.getFileNameNoExtension(currentFile.getName()));
		this.extText.setText(FileUtils.getExtension(currentFile.getName()));
		this.contentEditText.setVisibility(View.GONE);
	}


    @Override
    public void afterTextChanged(Editable s)
    {
    	// An edit in the content, name or extension field marks the screen as having unsaved
    	// changes.
    	this.isChange =  true;	
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    	
    }

    protected void endSave(final File file)
    {
    	// The saved path's stored encoding is set to the default name, replacing any choice made
    	// for it earlier.
    	EncodingUtils.saveEncodingName(file.getPath(), EncodingUtils.defaultEncodingName);
		FileReceiverAction.sendRefreshScorollToFileManager(EditTextActivity.this, file.getPath());
		finishedThis();
    }

    protected void finishedThis()
    {
    	// Hides the soft keyboard from the content field before closing.
    	KeyboardUtils.hideSoftKeyboard(this.contentEditText);
		finish();
    }
    
	@Override
	public void loadTextFinished(String result) 
	{
		// The text is set while the content listener is off (a reload after an encoding change
		// finds it bound), so loading the file does not set isChange.
		this.contentEditText.removeTextChangedListener(this);
		this.contentEditText.setText(result);
		// Editable once the text has loaded; the rename-only screen hides the content field.
		this.isSupportEdit = this.contentEditText.getVisibility() == View.VISIBLE;
		this.bindTextChangedEvent();
	}

	@Override
    public void onBackPressed()
    {
    	// With unsaved edits, back asks whether to save; without them it closes at once.
    	if (this.isChange)
		{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage(getString(R.string.ask_to_save_changes)).setCancelable(true).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int id)
    			{
    				 // saveData closes the screen only on success, so a refused or failed save
    				 // leaves the editor open.
    				 saveData();
    			}
    		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int id)
    			{
    				// Cancel discards the edits and closes.
    				dialog.cancel();
    				finish();
    			}
    		});
    		AlertDialog alert = builder.create();
    		alert.show();
		}
    	else
    	{
    		finishedThis();
    	}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.edit_text);
		this.filenamelbl = (TextView)this.findViewById(R.id.filenamelbl);
		this.filenameText = (EditText)this.findViewById(R.id.filename);
		this.extText = (EditText)this.findViewById(R.id.extension);
		this.contentEditText = (EditText) findViewById(R.id.contentTextView);
		
		// Parameter 1 is the path: the file to edit, or the target folder for a new file.
		final String filePath = this.getParameter1();
		if (filePath != null)
		{
			this.currentFile = new File(filePath);
		}
		
		final int editFileTypeInt = this.getParameterType();
		// The type parameter is an ordinal of EditFileType; a value outside its range throws
		// ArrayIndexOutOfBoundsException.
		this.editFileType = EditFileType.values()[editFileTypeInt];
		if (this.editFileType != EditFileType.ModifyFile)
		{
			// New file: the default encoding applies and the listeners are bound at once, since
			// nothing is loaded.
			this.encodingName = EncodingUtils.defaultEncodingName;
        	this.filenamelbl.setText(R.string.name);
        	this.bindTextChangedEvent();
		}
		else
		{
			// SupportFileFormat decides between the rename-only screen and full editing.
			if (!SupportFileFormat.isSupportEditText(filePath, null))
			{
				this.setIsNotEdit();
				this.bindTextChangedEvent();
			}
			else
			{
				this.encodingName = EncodingUtils.getEncodingName(filePath);
				
	        	// The name fields are filled before loadData; the listeners are bound only after
	        	// the text arrives, so these setText calls are not counted as changes.
	        	this.filenameText.setText(FileUtils.getFileNameNoExtension(currentFile.getName()));
	        	this.extText.setText(FileUtils.getExtension(currentFile.getName()));
	        	
				this.loadData();
			}
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	super.onCreateOptionsMenu(menu);
    	
    	menu.clear();
		final MenuInflater inflater = this.getMenuInflater();
    	inflater.inflate(R.menu.textfile_option, menu);

		return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        final int itemId = item.getItemId();
        if (itemId == R.id.save_file)
        {
        	this.saveData();
        }
        else if (itemId == R.id.cancel)
        {
        	this.finishedThis();
        }
        else if (itemId == R.id.encoding_item)
        {
        	this.changeEncodingDialog(this.encodingName);
        }
        return true;
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
    {
    	// The encoding item is shown only for an existing file with a known encoding; new files
    	// keep the default encoding and rename-only files keep null.
    	if (this.editFileType != EditFileType.ModifyFile || this.encodingName == null)
    	{
    		menu.findItem(R.id.encoding_item).setVisible(false);
    	}
    	else
    	{
    		menu.findItem(R.id.encoding_item).setVisible(true);
    	}
		return super.onPrepareOptionsMenu(menu);
    }
    
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
	
	protected void saveData()
	{
		String newfilename = this.filenameText.getText().toString();
		
		try
		{
			// An empty name aborts with a toast before anything on disk changes.
			if (StringUtils.isNullOrEmpty(newfilename))
			{
				MessageListTag.showLongToast(R.string.name_required);
				return;
			}
			
			String newextension = this.extText.getText().toString();
			String text = null;
			
			if (this.editFileType != EditFileType.ModifyFile)
			{
				// For a new file, currentFile is the target folder
				File file = new File(currentFile, FileUtils.combineByExtension(newfilename, newextension));
				text = this.contentEditText.getText().toString();
				// An existing file is never overwritten when creating.
				if (file.exists())
				{
					MessageListTag.showLongToast(R.string.file_exist_msg);
					return;
				}
				FileUtils.createFile(file, text);
				this.endSave(file);
			}
			else
			{
				if (isSupportEdit)
				{
					// The renamed file stays in the same folder as the original.
					File parentFile = currentFile.getParentFile();
					
					File file = new File(parentFile, FileUtils.combineByExtension(newfilename, newextension));
					text = this.contentEditText.getText().toString();
					// With an unchanged name the file is rewritten in place. Otherwise it is moved
					// first, refusing if the new name is taken, and the text is then written to
					// the new path.
					if (!file.equals(currentFile))
					{
						if (file.exists())
						{
							MessageListTag.showLongToast(R.string.file_exist_msg);
							return;
						}
						
						FileUtils.moveFile(currentFile, file, null);
					}
					FileUtils.createFile(file, text);
					this.endSave(file);
				}
				else
				{
					// Rename only: the content is never written, and an unchanged name just closes
					// the screen.
					final File parentFile = currentFile.getParentFile();
					File file = new File(parentFile, FileUtils.combineByExtension(newfilename, newextension));
					if (!file.equals(currentFile))
					{
						if (file.exists())
						{
							MessageListTag.showLongToast(R.string.file_exist_msg);
							return;
						}
						
						FileUtils.moveFile(currentFile, file, null);
						FileReceiverAction.sendRefreshScorollToFileManager(EditTextActivity.this, file.getPath());
						finishedThis();
					}
					else
					{
						finishedThis();
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception from building the name, moving or writing shows as a short toast, and
			// the activity stays open.
			Toast.makeText(EditTextActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
