/*
 * Starts mail-sending intents in two modes. The files constructor feeds sendFiles, which checks
 * the total size and either sends the files directly or zips them first. The address constructor
 * feeds sendText, which builds a mailto URI. The zip path returns through onZipFilesFinished,
 * which swaps the file set for the single archive and then calls sendDetail.
 */
package com.telvoria.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baselib.R;
import com.telvoria.application.CommonApplication;
import com.telvoria.archive.ZipFilesCallBack;
import com.telvoria.archive.ZipFilesTask;
import com.telvoria.file.FileUtils;
import com.telvoria.filemanager.SupportFileFormat;
import com.telvoria.foundation.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class EmailItems implements ZipFilesCallBack {
	private String[] email_list;

	private String subject = "";

	private String body = "";

	private File[] files;

	Context context;

	public EmailItems(File[] files, Context context) {
		this.files = files;
		this.context = context;
	}

	public EmailItems(String[] email_list, Context context, String subject,
			String body) {
		this.email_list = email_list;
		this.context = context;
		this.body = body;
		this.subject = subject;
	}

	/**
	 * 300 MiB, which is 314,572,800 bytes. The product still fits in an int.
	 */
	public final int LIMIT_SIZE = 300 * 1024 * 1024;

	@Override
	public void onZipFilesFinished(File zipFiles, boolean isZipsuccess,
			String outPath) {
		// On success, the archive replaces the original files so that sendDetail attaches only it.
		// A failed zip sends nothing.
		if (zipFiles == null) {
			return;
		}
		if (isZipsuccess) {
			files = new File[] { zipFiles };
			sendDetail();
		}
	}

	/**
	 * A null or empty file array does nothing. Above the limit, a toast shows the formatted size
	 * instead of sending.
	 */
	public void sendFiles() {
		if (files == null || files.length == 0) {
			return;
		}

		long fileszie = FileUtils.getTotalFileSize(files);

		if (fileszie > LIMIT_SIZE) {
			// 文件太大了，不能发送
			MessageListTag.showShortToast(CommonApplication
					.getContext()
					.getString(R.string.email_size_warnsing,
							FileUtils.formatFileSize(fileszie)));
			return;
		}

		// Sends directly when SupportFileFormat.isZipFiles reports true or when no folder is among
		// the files. Otherwise it zips everything and sends the archive from the callback.
		if (true == SupportFileFormat.isZipFiles(files)
				|| (!FileUtils.isExistsFolder(files) && fileszie <= LIMIT_SIZE)) {
			sendDetail();
		} else {
			// The archive goes in the application temp directory and is named after the first file
			// without its extension plus ".zip". The name passes through
			// FileUtils.getCreateNewName first.
			File zipfilepath = FileUtils.getCreateNewName(new File(FileUtils
					.getApplicationTempDirectory(), FileUtils
					.getFileNameNoExtension(files[0].getName()) + ".zip"));

			new ZipFilesTask(context, zipfilepath.getParentFile(),
					FileUtils.getFileName(zipfilepath), this).execute(files);
		}
	}

	public void sendText() {
		if (email_list == null || email_list.length == 0) {
			return;
		}
		// Builds mailto:a;b?subject=...&body=... with recipients separated by semicolons. Subject
		// and body are URI-encoded, so '&', '#' and '%' in them reach the mail client as typed.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		// For example, recipients a@x and b@y give "mailto:a@x;b@y?subject=...&body=...".
		StringBuffer uri = new StringBuffer();
		uri.append("mailto:");

		for (int i = 0; i < email_list.length; i++) {
			if (i != 0) {
				uri.append(";");
			}
			uri.append(email_list[i]);
		}

		uri.append("?subject="
				+ Uri.encode(StringUtils.isNullSetEmpty(subject)));

		uri.append("&body="
				+ Uri.encode(StringUtils.isNullSetEmpty(body)));

		emailIntent.setData(Uri.parse(uri.toString()));
		context.startActivity(Intent.createChooser(emailIntent,
				"Choose an Email client :"));
	}

	/**
	 * Expects files to be non-empty. An empty subject is replaced with the first file's name, and
	 * that change stays in the field. Directories are skipped, so only plain files become stream
	 * URIs.
	 */
	private void sendDetail() {

		ArrayList<Uri> uris = new ArrayList<Uri>();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		sendIntent.setType("*/*");

		if (subject.length() == 0) {
			subject = files[0].getName();
		}

		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

		for (File file : files) {
			if (file.isDirectory() == false) {
				uris.add(Uri.fromFile(file));
			}
		}

		sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		context.startActivity(Intent.createChooser(sendIntent, CommonApplication.getContext().getString(R.string.choose)));
	}
}
