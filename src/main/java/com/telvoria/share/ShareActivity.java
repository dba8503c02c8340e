package com.telvoria.share;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvoria.R;
import com.telvoria.activity.BaseActivity;
import com.telvoria.application.FileCommonApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Shows whether the Wi-Fi share runs and the address to open in a browser, and starts and stops
 * it. Counted among the started activities through BaseActivity, so the share keeps running
 * while this screen shows.
 */
public class ShareActivity extends BaseActivity {

	private TextView statusView;
	private TextView addressView;
	private Button switchButton;

	@Override
	protected void baseSetContentView() {
		setContentView(R.layout.share_activity);

		statusView = findViewById(R.id.share_status);
		addressView = findViewById(R.id.share_address);
		switchButton = findViewById(R.id.share_switch);
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isServerRunning()) {
					getFileApplication().stopServer(true);
				} else {
					getFileApplication().startServer();
				}
				updateViews();
			}
		});

		updateViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The foreground start may have started the share since the views were set.
		updateViews();
	}

	private FileCommonApplication getFileApplication() {
		return (FileCommonApplication) getApplication();
	}

	private boolean isServerRunning() {
		WifiShare share = getFileApplication().getWifi_share();
		return share != null && share.isAlive();
	}

	private void updateViews() {
		boolean running = isServerRunning();
		statusView.setText(running ? R.string.share_running : R.string.share_stopped);
		switchButton.setText(running ? R.string.share_stop : R.string.share_start);

		String address = getNetworkAddress();
		if (address == null) {
			addressView.setText(R.string.share_no_network);
		} else {
			addressView.setText("http://" + address + ":" + getFileApplication().getHTTPPort() + "/");
		}
		addressView.setEnabled(running);
	}

	/**
	 * This device's first IPv4 address that is not a loopback one, or null.
	 */
	private static String getNetworkAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!networkInterface.isUp() || networkInterface.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
}
