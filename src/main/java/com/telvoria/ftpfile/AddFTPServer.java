/*
 * Screen for adding or editing an FTP host, extending the base form with port, encryption type,
 * character set, time-zone difference and transfer mode. initControls fills the spinners from the
 * enum description lists and, in edit mode, preselects the values stored in editMap. Save and
 * connect both run the base save first, which validates and builds hashMap. saveOtherControls then
 * writes the FTP fields into that same map, and addServerFinish stores the list, with a flag
 * saying whether to connect.
 */
package com.telvoria.ftpfile;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.telvoria.ftpbase.R;
import com.telvoria.ftpcommon.FTPConnectModeType;
import com.telvoria.ftpcommon.FTPEncryptionType;
import com.telvoria.ftpcommon.FTPUtil;
import com.telvoria.utils.EncodingUtils;
import com.telvoria.webcommon.WebType;
import com.telvoria.webcommon.WebUtils;

import java.util.ArrayList;
import java.util.List;

/** 添加 FTP 主机界面
 */
public class AddFTPServer extends AddServerActivity {

	protected EditText portTxt;				// 文字：端口号
	
	protected Spinner spinnerType;			// 列表框：FTP 加密类型
	
	protected Spinner spinnerEncoding;		// 列表框：字符集

	protected EditText timeZoneDiffTxt;		// 文字：时区差值

	protected Spinner spinnerTransferMode;	// 列表框：传输模式
	
	/** 保存其他数据信息到服务器地址
	 */
	private void saveOtherControls() {
		try {
			// hashMap stays null until the base save passes validation, so a rejected form writes
			// nothing here.
			if (hashMap != null && hashMap.size() > 0) {
				String selectKey = (String)spinnerType.getSelectedItem();
				// The spinner holds description strings, so the selection is mapped back to the
				// enum and stored as its integer value, which FTPUtil.getEncryptionType parses on
				// read.
				FTPEncryptionType encrType = FTPEncryptionType.valueOfDescription(selectKey);
				hashMap.put(WebUtils.type, String.valueOf(encrType.getValue()));

				// 保存字符集
				int eIndex = spinnerEncoding.getSelectedItemPosition();
				// The position is used as an index into the key list, which only works because
				// initControls builds the adapter from display names of the same list in the same
				// order.
				String eValue = (new EncodingUtils()).encodingsKeysList().get(eIndex);
				hashMap.put(WebUtils.encodingName, eValue);

				// 保存传输模式
				selectKey = (String)spinnerTransferMode.getSelectedItem();
				FTPConnectModeType transMode = FTPConnectModeType.valueOfDescription(selectKey);
				// Stored as an integer string, which FTPUtil.getConnectModeType reads back.
				hashMap.put(WebUtils.transferMode, String.valueOf(transMode.getValue()));
				
				// 保存端口号
				try {
					String portString = this.portTxt.getEditableText().toString();
					// Parsing and re-formatting normalises the text, e.g. "021" becomes "21".
					// Empty or non-numeric text throws, and the port key is simply not written.
					int port = Integer.valueOf(portString);
					hashMap.put(WebUtils.port, String.valueOf(port));
				} catch (Exception e) {
				}

				try {
					String timeZoneDiffString = this.timeZoneDiffTxt.getEditableText().toString();
					// Same handling as the port: "-8" is stored as "-8", and empty text leaves the
					// key unset.
					int timeZoneDiff = Integer.valueOf(timeZoneDiffString);
					hashMap.put(WebUtils.timeZoneDiff, String.valueOf(timeZoneDiff));
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	/* (non-Javadoc)
	 * @see com.telvoria.ftpfile.AddServerActivity#connect(android.view.View)
	 */
	@Override
	public void connect(View view) {
		// Order matters: the base save creates hashMap, the FTP fields are then added to it, and
		// finishing with true asks the caller to connect.
		super.save(view);
		saveOtherControls();
		addServerFinish(true);
	}

	/* (non-Javadoc)
	 * @see com.telvoria.ftpfile.AddServerActivity#initControls()
	 */
	@Override
	protected void initControls() {
		// The base fields are bound first, and in edit mode they are already filled.
		super.initControls();
		portTxt = (EditText)findViewById(R.id.portTxt);
		// 设置 FTP 加密类型下拉列表框
		spinnerType = (Spinner)findViewById(R.id.spinnerType);
		ArrayList<String> strings = FTPEncryptionType.getStrings();
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strings);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerType.setAdapter(spinnerAdapter);
		if (isEditServer() == false) {
			spinnerType.setSelection(0);
		} else {
			// Only edit mode restores the port and the saved encryption type; a new entry starts
			// on the first list item.
			portTxt.setText(WebUtils.getPort(editMap));
			// 选中已保存的 FTP 加密类型
			FTPEncryptionType encrType = FTPUtil.getEncryptionType(editMap);
			spinnerType.setSelection(FTPEncryptionType.indexOfString(encrType));
		}
		
		// 设置字符集
		spinnerEncoding = (Spinner)findViewById(R.id.spinnerEncoding);
		EncodingUtils encodingUtils = new EncodingUtils();
		List<String> encodingKeys = encodingUtils.encodingsKeysList();
		List<String> encodingStrings = encodingUtils.encodingsKeysDisplayNameList(encodingKeys);
		ArrayAdapter<String> encodingAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, encodingStrings);
		encodingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerEncoding.setAdapter(encodingAdapter);
		if (this.isEditServer() == false) {
			spinnerEncoding.setSelection(0);
		} else {
			String encodingKey = WebUtils.getEncodingName(editMap);
			int encodingIndex = encodingKeys.indexOf(encodingKey);
			// A stored charset missing from the current key list falls back to the first entry.
			if (encodingIndex < 0) {
				encodingIndex = 0;
			}
			spinnerEncoding.setSelection(encodingIndex);
		}
		
		// 时区差设定
		this.timeZoneDiffTxt = (EditText)findViewById(R.id.timeZoneDiffTxt);

		// 设置传输模式
		spinnerTransferMode = (Spinner)findViewById(R.id.spinnerTransferMode);
		List<String> modeStrings = FTPConnectModeType.getStrings();
		spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modeStrings);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTransferMode.setAdapter(spinnerAdapter);
		if (isEditServer() == false) {
			spinnerTransferMode.setSelection(0);
		} else {
			FTPConnectModeType connectMode = FTPUtil.getConnectModeType(editMap);
			spinnerTransferMode.setSelection(FTPConnectModeType.indexOfString(connectMode));
			// The time-zone difference is only prefilled when editing, so a new entry with an
			// empty box stores no value.
			this.timeZoneDiffTxt.setText(FTPUtil.getTimeZoneDiff(editMap));
		}
	}

	/* (non-Javadoc)
	 * @see com.telvoria.ftpfile.AddServerActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after the base onCreate has already built the controls, but it is still set
		// before any save reads webType.
		webType = WebType.WebTypeFTP;
	}

	/* (non-Javadoc)
	 * @see com.telvoria.ftpfile.AddServerActivity#save(android.view.View)
	 */
	@Override
	public void save(View view) {
		super.save(view);
		saveOtherControls();
		// Same flow as connect, but the caller is told not to connect.
		addServerFinish(false);
	}

}
