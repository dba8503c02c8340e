/*
 * Downloads one remote file into a local path, optionally resuming from a byte offset. start opens
 * the destination stream, in append mode when resuming, and registers curl callbacks; the write
 * callback streams each chunk into that stream and reports progress. It then runs curl_perform
 * synchronously. stop is overridden so that every finish path, including a failed write inside the
 * callback, closes the stream before the base class records the result.
 */
package com.telvoria.ftpcommon;

import android.util.Log;

import com.telvoria.curl.Curl;
import com.telvoria.file.FileUtils;
import com.telvoria.foundation.StringUtils;
import com.telvoria.webcommon.WebActionState;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class FTPGet extends FTPBase {
    /**
     * Opened in start after the callbacks are registered, written only by the write callback, and
     * closed and cleared by stop.
     */
    private FileOutputStream output = null;

    /**
     * 初始化FTPGetClient
     *
     * @param dic 字典内容
     */
    public FTPGet(Map<String, String> dic, String relativePath) {
        super(dic, relativePath);
    }

    /**
     * A startOffset above 0 makes start resume from that byte and append to the existing local
     * file.
     */
    public FTPGet(Map<String, String> dic, String relativePath, long startOffset) {
        super(dic, relativePath);
        this.startOffset = startOffset;
    }

    @Override
    public String fullpath() {
        // Removes at most one trailing '/', for example "dir/a.bin/" becomes "dir/a.bin". libcurl
        // treats an FTP URL ending in '/' as a directory, not a file.
        return StringUtils.trimRightOne(super.fullpath(), '/');
    }

    /**
     * 开始下载
     *
     * @param obj 下载到文件路径
     */
    @Override
    public boolean start(Object obj) {
        boolean r = super.start(obj);

        if (r) {
            final String desPath = (String) obj;

            //获得文件大小
            final long fsize = FileUtils.getFileSize(desPath);
            final String fname = FileUtils.getFileName(desPath);
            // reset is true for a startOffset of 0 or below; then no resume option is set and the
            // local file is overwritten.
            boolean reset = startOffset <= 0 ? true : false;

            //设置断点续传
            if (!reset) {
                // This numbered option receives startOffset only when resuming.
                curl_setopt(curl, 30116, startOffset);
            }

            //下载数据回调
            curl_setopt(curl, CURLOPT_HEADERFUNCTION, new Curl.Write() {

                @Override
                public int callback(byte[] buffer) {
                    if (buffer != null) {
                        // Header text is discarded. Returning the full length keeps curl going,
                        // because a callback that returns a different count makes libcurl abort
                        // the transfer.
                        return buffer.length;
                    }

                    return -1;
                }
            });

            curl_setopt(curl, CURLOPT_WRITEFUNCTION, new Curl.Write() {

                @Override
                public int callback(byte[] buffer) {
                    if (buffer != null) {
                        try {
                            // output is assigned later in start but before curl_perform, so it is
                            // open whenever curl invokes this callback.
                            output.write(buffer);
                        } catch (IOException err) {
                            // A write failure calls stop(), which closes output, and returns -1
                            // so curl ends the transfer as failed.
                            stop(WebActionState.WebActionStateFailure, fullRelativePath() + "=>" + desPath + ";" + initErrorString());
                            return -1;
                        }
                        int count = buffer.length;
                        processCallBack.processCurrentFinished(count, fsize, fname);

                        return count;
                    }

                    return -1;
                }
            });

            //debug数据回调
            curl_setopt(curl, CURLOPT_DEBUGFUNCTION, new Curl.Debug() {

                @Override
                public int callback(int debugCode, byte[] buffer) {
                    // Non-null debug data is ignored; only a null buffer is logged. The callback
                    // always returns 0.
                    if (buffer != null) {
                        return 0;
                    }
                    Log.d("CURL-J-DEBUG", CURLINFO[debugCode] + ": write null");
                    return 0;
                }

            });

            initProgressFunction();

            try {
                // Appending when resuming puts the bytes received after startOffset behind the
                // part already on disk. If the open fails, stop reports failure and start returns
                // false before any transfer.
                output = new FileOutputStream(desPath, reset ? false : true);
            } catch (Exception err) {
                stop(WebActionState.WebActionStateFailure, initErrorString() + ":" + desPath);
                return false;
            }

            if (curl_perform(curl)) //同步模式
            {
                // Success and failure are both reported through stop, which also closes output.
                stop(WebActionState.WebActionStateSuccess, "" + fullRelativePath());
            } else {
                String error = curl_error();
                stop(WebActionState.WebActionStateFailure, "" + fullRelativePath() + " ; " + getErrorString(curl_errno(), error));
            }
        }

        // Returns the result of super.start, so a failed transfer still returns true; callers see
        // the outcome through stop.
        return r;
    }

    @Override
    public void stop(WebActionState result, String extral) {
        try {
            // output is cleared after closing, so a second stop call closes nothing. That happens
            // when a write error calls stop and curl_perform then fails and calls stop again.
            // Close errors are ignored so that super.stop still runs.
            if (output != null) {
                output.close();
                output = null;
            }
        } catch (Exception ex) {

        }

        super.stop(result, extral);
    }
}
