/*
 * Deletes one remote file or directory by queuing a delete command on a curl request and running
 * it synchronously. After super.start succeeds, start picks the command from the inherited
 * isDirectory flag and encrypType. It queues the command as a post-quote on a request aimed at the
 * current directory and gathers header and body text into data. It then runs curl_perform and
 * reports the outcome through stop.
 */
package com.telvoria.ftpcommon;

import android.util.Log;

import com.telvoria.curl.Curl;
import com.telvoria.file.FileUtils;
import com.telvoria.foundation.StringUtils;
import com.telvoria.webcommon.WebActionState;

import java.util.Map;

/**
 * 删除文件和文件夹
 */

public class FTPDelete extends FTPBase {

    public FTPDelete(Map<String, String> dic, String relativePath) {
        super(dic, relativePath);
    }

    @Override
    public boolean start(Object obj) {
        boolean r = super.start(obj);

        if (r) {
            // obj must be the String name of the entry inside relativePath; any other type throws
            // ClassCastException here.
            final String fileName = (String) obj;
            // Only leading slashes are removed, so the command path is relative before
            // getSpliteChar() is prepended. For example, if combineByFileName gives "/docs/a.txt",
            // targetPath is "docs/a.txt".
            String targetPath = StringUtils.trimLeft(FileUtils.combineByFileName(relativePath, fileName), "/");

            boolean slistR = false;
            if (!isDirectory) {
                // Plain and TLS connections use the bare FTP verbs DELE and RMD. The SSH type uses
                // RM and RMDIR with the path in double quotes, so a name containing spaces stays
                // one argument.
                byte[] command = !FTPUtil.isFTPSSH(encrypType) ?
                        stringToBytes("DELE " + getSpliteChar() + targetPath + lastChar()) :
                        stringToBytes("RM \"" + getSpliteChar() + targetPath + "\"" + lastChar());
                // libcurl runs CURLOPT_POSTQUOTE commands after the request's own transfer, so the
                // delete happens on the connection opened for the directory URL set below.
                slistR = curl_setopt_slist(curl, CURLOPT_POSTQUOTE, command, null); //删除文件
            } else {
                byte[] command = !FTPUtil.isFTPSSH(encrypType) ?
                        stringToBytes("RMD " + getSpliteChar() + targetPath + lastChar()) :
                        stringToBytes("RMDIR \"" + getSpliteChar() + targetPath + "\"" + lastChar());
                slistR = curl_setopt_slist(curl, CURLOPT_POSTQUOTE, command, null); //删除文件夹
            }

            //设置操作路径
            setActionURLString(fullpathEncode(""));

            //回调数据写入data
            curl_setopt(curl, CURLOPT_HEADERFUNCTION, new Curl.Write() {

                @Override
                public int callback(byte[] buffer) {
                    if (buffer != null) {
                        data += new String(buffer);
                        return buffer.length;
                    }
                    return -1;
                }
            });

            //返回结果
            curl_setopt(curl, CURLOPT_WRITEFUNCTION, new Curl.Write() {

                @Override
                public int callback(byte[] buffer) {
                    if (buffer != null) {

                        data += new String(buffer);
                        return buffer.length;
                    }
                    return -1;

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

            // Upload stays off, so the request only reaches the directory URL and the quoted
            // command does the work.
            curl_setopt(curl, CURLOPT_UPLOAD, 0L);

            initProgressFunction();
            if (curl_perform(curl)) //同步模式
            {
                stop(WebActionState.WebActionStateSuccess, "" + fileName);
            } else {
                String error = curl_error();
                // resultCode is written only on failure; curl_errno() is read again for the
                // message text.
                resultCode = curl_errno();
                stop(WebActionState.WebActionStateFailure, "" + fileName + " ; " + getErrorString(curl_errno(), error));
            }
            // Returns whether the quote list could be set, not whether curl_perform succeeded; the
            // transfer result is reported only through stop.
            return slistR;
        }

        return r;
    }
}
