/*
 * Base screen for adding or editing a saved FTP or SFTP host entry. onCreate loads the stored host
 * list and, in edit mode, looks up the entry being edited before building the controls. save
 * validates the name and address and builds a fresh hashMap with an encrypted password.
 * addServerFinish removes the old entry, rejects a duplicate name, appends the new map, persists
 * the list and returns the key and a connect flag to the caller.
 */
package com.telvoria.ftpfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telvoria.activity.AdDisplayActivity;
import com.telvoria.file.FileUtils;
import com.telvoria.ftpbase.R;
import com.telvoria.ftpcommon.FTPUtil;
import com.telvoria.utils.KeyboardUtils;
import com.telvoria.utils.MessageListTag;
import com.telvoria.webcommon.WebType;
import com.telvoria.webcommon.WebUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 添加/编辑 FTP、SFTP 主机父类界面
 */
public class AddServerActivity extends AdDisplayActivity {

	protected EditText serverNameTxt;		// 文字：服务器名称
	protected EditText serverAddressTxt;	// 文字：服务器地址 (IP 地址或域名)
	protected EditText usernameTxt;			// 文字：用户名
	protected EditText passwordTxt;			// 文字：密码

	/**
	 * Set by subclasses; save stores its ordinal, so it must be non-null before saving.
	 */
	protected WebType webType;				// 服务器类型
	
	// 服务器地址存储的数据字典
	protected Map<String, String> hashMap = null;

	// 待编辑的服务器数据字典
	protected Map<String, String> editMap = null;
	
	// 所有服务器列表
	protected List<Map<String, String>> lists = null;
	
	// 待编辑的服务器名称(存储在服务器列表的键)
	protected String editServerName = null;

	/** 点击保存按钮后保存数据结束，不连接主机
	 */
	protected void addServerFinish() {
		addServerFinish(false);
	}

	/** 点击保存/连接按钮后保存数据结束
	 * @param connect 是否同时连接主机
	 */
	protected void addServerFinish(boolean connect) {
		if (hashMap != null && hashMap.size() > 0) {
			String key = WebUtils.getDisplayName(hashMap);
			if (isEditServer()) {
				// The old entry is removed first, so keeping the same name while editing is not
				// counted as a duplicate.
				lists.remove(editMap);
			}
			
			// A match means another entry already uses this display name, so the save is
			// abandoned.
			Map<String, String> map = WebUtils.getWebInfoByName(lists, WebUtils.getDisplayName(hashMap));
            if (map != null) {
                WebUtils.encryptPassword(map);
                MessageListTag.showLongToast(getString(R.string.NameExists, key));
                return;
            }
            lists.add(hashMap);
            
            // The whole list is persisted, not just the new entry.
            WebUtils.saveWebList(lists);
			
			Intent intentEdit = getIntent();
			// The caller reads "connect" and "key" from the result intent.
			intentEdit.putExtra("connect", connect);
			intentEdit.putExtra("key", key);
			setResult(RESULT_OK, intentEdit);
			finish();
		}
	}

	/** 连接到主机
	 * @param view 调用该方法的 View 对象
	 */
	public void connect(View view) {
		// The base version only saves; AddFTPServer overrides it to finish with connect set to
		// true.
		save(view);
	}

	/** 初始化控件
	 */
	protected void initControls() {
		serverNameTxt = (EditText)findViewById(R.id.serverNameTxt);
		serverAddressTxt = (EditText)findViewById(R.id.serverAddressTxt);
		usernameTxt = (EditText)findViewById(R.id.usernameTxt);
		passwordTxt = (EditText)findViewById(R.id.passwordTxt);
		if (isEditServer()) {
			serverNameTxt.setText(WebUtils.getDisplayName(editMap));
			serverAddressTxt.setText(WebUtils.getHost(editMap));
			usernameTxt.setText(WebUtils.getUserName(editMap));
			// In edit mode, the stored values, including the password, are shown, and the title
			// shows the entry name.
			passwordTxt.setText(WebUtils.getPassword(editMap));
			
			TextView serverTitleTxt = (TextView)findViewById(R.id.serverTitleTxt);
			serverTitleTxt.setText(WebUtils.getDisplayName(editMap));
		}
	}

	/** 是否是编辑服务器
	 * @return 是否是编辑服务器
	 */
	protected boolean isEditServer() {
		// Edit mode depends only on the concrete class, so subclasses other than EditFTPServer and
		// EditWebDAVServer always count as adding.
		return (this instanceof EditFTPServer || this instanceof com.telvoria.webdav.EditWebDAVServer);
	}
	
	/** 加载界面布局
	 */
	protected void loadContentView() {
		setContentView(R.layout.add_server);
	}

	/* (non-Javadoc)
	 * @see com.telvoria.activity.AdDisplayActivity#onAdsParentView()
	 */
	@Override
	public ViewGroup onAdsParentView() {
		return (ViewGroup) findViewById(R.id.titleLayout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list must be loaded before editMap is looked up, and initControls reads editMap, so
		// these steps come in this order.
		lists = WebUtils.getWebListObject();
		if (isEditServer()) {
			// 当前为编辑服务器信息
			editServerName = getParameter1();
			editMap = WebUtils.getWebInfoByName(lists, editServerName);
		}
		// The layout must be set before initControls calls findViewById.
		loadContentView();
		initControls();
		loadAds();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 保存服务器信息
	 * @param view 调用该方法的 View 对象
	 */
	public void save(View view) {
		String key = serverNameTxt.getText().toString();
		String host = serverAddressTxt.getText().toString();
		// An empty address is rejected before anything is built.
		if (host.length() == 0) {
			String error = getString(R.string.NameNotNull);
			MessageListTag.showShortToast(error);
			return;
		}
		
		if (key.length() == 0) {
			key = host;
			key = FTPUtil.formatHost(WebUtils.formatHost(key));
		}		
		if (key.length() == 0) {
			String error = getString(R.string.NameNotNull);
			MessageListTag.showShortToast(error);
			return;
		}
		if (FileUtils.isContainsSpecialChar(key)) {
			MessageListTag.showShortToast(R.string.NameIncludeSpecialChar);
			return;
		}

		KeyboardUtils.hideSoftkeyboard(this);
		// A new map is built on each save, replacing any earlier one.
		hashMap = new HashMap<String, String>();
		hashMap.put(WebUtils.displayName, key);
		hashMap.put(WebUtils.host, host);
		hashMap.put(WebUtils.webType, String.valueOf(webType.ordinal()));
		
		String username = usernameTxt.getText().toString();
		String password = passwordTxt.getText().toString();
		hashMap.put(WebUtils.userName, username);
		hashMap.put(WebUtils.password, password);
		// The password is encrypted in the map before it is stored.
		WebUtils.encryptPassword(hashMap);
	}
}
