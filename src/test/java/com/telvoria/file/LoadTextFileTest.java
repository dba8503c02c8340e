package com.telvoria.file;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.telvoria.interfaces.LoadTextFileCallBack;
import com.telvoria.utils.EncodingUtils;

/**
 * A GBK text file opened with the "Automatic" encoding loads as the text that was written.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadTextFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String loaded;

	@Test
	public void gbkFileLoadsWithAutomaticEncoding() throws Exception {
		String text = "这是一个用GBK编码写成的文本文件，用来检查自动识别字符集。\n"
				+ "第二行：中文内容读回来应该和写进去的一样。\n";
		File file = folder.newFile("gbk.txt");
		Files.write(file.toPath(), text.getBytes("GBK"));

		LoadTextFile task = new LoadTextFile(RuntimeEnvironment.getApplication(), new LoadTextFileCallBack() {
			@Override
			public void loadTextFinished(String result) {
				loaded = result;
			}
		}, EncodingUtils.automaticValue);
		task.execute(file);
		task.get();
		ShadowLooper.idleMainLooper();

		assertEquals(text, loaded);
	}
}
