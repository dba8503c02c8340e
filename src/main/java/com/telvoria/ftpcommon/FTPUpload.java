/*
 * Uploads one local file to the current remote directory under a chosen name, optionally
 * continuing from a byte offset. start sets the destination URL and size and registers a read
 * callback that feeds curl from fileInputStream. It opens and positions that stream just before
 * curl_perform and reports the result through stop. The overridden stop closes the stream on every
 * finish path, including a read error inside the callback.
 */
package com.telvoria.ftpcommon;

import android.util.Log;

import com.telvoria.curl.Curl;
import com.telvoria.file.FileUtils;
import com.telvoria.webcommon.WebActionState;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * FTP上传文件
 */
public class FTPUpload extends FTPBase {

    /**
     * 获取上传路径
     *
     * @param dic  字典内容
     * @param path 当前路径
     */
    public FTPUpload(Map<String, String> dic, String path) {
        super(dic, path);
    }

    /**
     * Only this constructor sets startOffset and uploadName; the two-argument one leaves
     * uploadName null.
     */
    public FTPUpload(Map<String, String> dic, String path, long startOffset, String uploadName) {
        super(dic, path);

        this.startOffset = startOffset;

        this.uploadName = uploadName;
    }

    /**
     * 文件在服务器上的名称
     */
    private String uploadName;

    /**
     * Opened in start just before curl_perform, read only by the read callback, and closed and
     * cleared by stop.
     */
    InputStream fileInputStream = null;

    /**
     * 开始上传
     *
     * @param obj 文件路径
     */
    @Override
    public boolean start(Object obj) {
        boolean r = super.start(obj);

        if (r) {
            final String path = (String) obj;

            //获取操作的路径
            String dst = FileUtils.combineByFileName(fullpath(), uploadName);
            setActionURLString(encodeString(dst)); //设置操作目标路径

            //获取数据的大小
            final long fsize = FileUtils.getFileSize(path);

            //指定读回调数据的方式
            curl_setopt(curl, CURLOPT_UPLOAD, 1L);

            // reset is true for a startOffset of 0 or below; then neither resume option is set and
            // the stream is read from byte 0.
            boolean reset = startOffset <= 0 ? true : false;

            //设置续传
            if (!reset) {
                // Both numbered options are set only when resuming: 21 receives startOffset and 50
                // receives 1.
                curl_setopt(curl, 21, startOffset);
                curl_setopt(curl, 50, 1L);
            }

            //这个回调函数方法每次读fileInputStream时队列缓冲区的添加队列数据
            curl_setopt(curl, 20012, new Curl.Read() {

                @Override
                public int callback(byte[] buffer) {
                    int count = 0;

                    try {
                        // read fills at most buffer.length bytes and returns -1 at end of file.
                        count = fileInputStream.read(buffer);
                    } catch (Exception ex) {
                        stop(WebActionState.WebActionStateFailure, initErrorString() + ":Upload Callback" + path);
                    }

                    // At end of file the callback returns 0, which libcurl takes as the end of the
                    // upload data. After a read exception count stays 0, so stop has already run
                    // and the callback reports 0 bytes, ending the upload.
                    if (count >= 0) {
                        processCallBack.processCurrentFinished(
                                count, fsize, uploadName
                        );

                        return count;
                    }
                    return 0;
                }
            });

            //设置数据长度
            curl_setopt(curl, 30115, fsize);

            curl_setopt(curl, CURLOPT_WRITEFUNCTION, new Curl.Write() {

                // Any server body is discarded; returning its full length keeps curl from
                // aborting.
                @Override
                public int callback(byte[] buffer) {
                    int count = 0;

                    if (buffer != null) {
                        count = buffer.length;
                    } else {
                        return -1;
                    }

                    return count;
                }
            });

            //通过header返回信息
            curl_setopt(curl, CURLOPT_HEADERFUNCTION, new Curl.Write() {

                // Header text is discarded in the same way.
                @Override
                public int callback(byte[] buffer) {

                    int count = 0;
                    if (buffer != null) {
                        count = buffer.length;
                    } else {
                        return -1;
                    }
                    return count;
                }
            });

            //打印debug信息
            curl_setopt(curl, CURLOPT_DEBUGFUNCTION, new Curl.Debug() {

                @Override
                public int callback(int debugCode, byte[] buffer) {
                    if (buffer != null) {
                        return 0;
                    }

                    Log.d("CURL-J-DEBUG", CURLINFO[debugCode] + ": write null");
                    return 0;
                }

            });

            initProgressFunction();

            //续传位置不超过文件大小时才上传
            if (reset || startOffset <= fsize) {

                //打开数据流
                try {
                    fileInputStream = new FileInputStream(new File(path));

                    if (fileInputStream == null) //打开文件失败
                    {
                        stop(WebActionState.WebActionStateFailure, initErrorString() + ":Upload " + path);
                        return false;
                    }

                    if (!reset) //跳过已上传部分
                    {
                        // Skipping positions the stream so the first read returns the byte at
                        // startOffset, matching the resume offset given to curl.
                        fileInputStream.skip(startOffset);
                    }

                } catch (Exception ex) {
                    stop(WebActionState.WebActionStateFailure, initErrorString() + ":Upload " + path);
                    return false;
                }
            } else {
                // An offset past the end of the file counts as success with an empty message and
                // returns true without contacting the server.
                stop(WebActionState.WebActionStateSuccess, "");
                return true;
            }

            // from gives the local path and the remote relative destination for the stop message.
            String from = path + " => " + FileUtils.combineByFileName(fullRelativePath(), uploadName);
            if (curl_perform(curl)) { //同步模式
                stop(WebActionState.WebActionStateSuccess, "" + from);
            } else {
                String error = curl_error();

                stop(WebActionState.WebActionStateFailure, "" + from + " ; " + getErrorString(curl_errno(), error));
            }
        }

        // Returns the result of super.start, so a failed transfer still returns true; the outcome
        // goes through stop.
        return r;
    }

    @Override
    public void stop(WebActionState result, String extral) {
        try {
            if (fileInputStream != null) {
                // The stream is cleared after closing, so a second stop call, for example a read
                // error followed by a failed curl_perform, closes nothing. Close errors are
                // ignored so that super.stop still runs.
                fileInputStream.close();
                fileInputStream = null;
            }
        } catch (Exception ex) {

        }

        super.stop(result, extral);
    }


}
