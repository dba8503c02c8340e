/*
 * Creates a remote directory. After the base start opens and configures the handle, it builds one
 * make-directory command from the current relative path and the given name. It queues that command
 * to run after a request to the server root and performs the request. Server replies collect in
 * data, and the outcome is recorded through stop, with a failing code kept in resultCode.
 */
package com.telvoria.ftpcommon;

import android.util.Log;

import com.telvoria.file.FileUtils;
import com.telvoria.foundation.StringUtils;
import com.telvoria.webcommon.WebActionState;

import java.util.Map;

public class FTPCreateDir extends FTPBase {

    public FTPCreateDir(Map<String, String> parameters, String strRemotePath) {
        super(parameters, strRemotePath);
    }

    public boolean start(Object object) {
        boolean bRet = super.start(object);
        if (bRet == false) {
            return bRet;
        }

        // The object must be a String. It is reduced by getFileName and then combined with
        // relativePath.
        String dirName     = (String) object;
        String dirUrlPath   =FileUtils.getFileName(dirName);
        String newCreatePath = FileUtils.combineByFileName(relativePath, dirUrlPath);

        byte[] list;
        if(!FTPUtil.isFTPSSH(encrypType)) {
            // Example: a combined path "/pub/new" becomes "MKD /pub/new" plus the NUL from
            // lastChar, or "MKD pub/new" when split-char filtering is on. The SSH branch quotes
            // the path for mkdir instead.
            String createPath = "MKD " + getSpliteChar() + StringUtils.trimLeft(newCreatePath, "/") + lastChar();
            list = stringToBytes(createPath);
        }else{
            String createPath ="mkdir \"" + getSpliteChar() + StringUtils.trimLeft(newCreatePath, "/") + "\"" + lastChar();
            list = stringToBytes(createPath);
        }
        // POSTQUOTE commands run after the main transfer, which targets the host root URL set
        // next.
        curl_setopt_slist(curl, CURLOPT_POSTQUOTE, list, null);
        String url = fullpathEncode("");
        setActionURLString(url);

        curl_setopt(curl, CURLOPT_HEADERFUNCTION, new Write() {

            public int callback(byte[] buffer) {
                if (buffer != null) {
                    data += new String(buffer);
                    return buffer.length;
                } else {
                    return -1;
                }
            }
        });
        curl_setopt(curl, CURLOPT_WRITEFUNCTION, new Write() {

            public int callback(byte[] buffer) {
                if (buffer != null) {
                    data += new String(buffer);
                    return buffer.length;
                } else {
                    return -1;
                }
            }
        });
        curl_setopt(curl, CURLOPT_DEBUGFUNCTION, new Debug() {
            public int callback(int infoType, byte[] buffer) {
                if (buffer != null) {
                    return 0;
                }
                Log.d("CURL-J-DEBUG", CURLINFO[infoType] + ": write null");
                return 0;
            }
        });
        //不上传
        curl_setopt(curl, CURLOPT_UPLOAD, 0l);
        //执行进度过程回调
        initProgressFunction();
        if (curl_perform(curl)) {
            // The success message is the path from relativePath, not the new directory's path.
            stop(WebActionState.WebActionStateSuccess, this.fullRelativePath());
        } else {
            resultCode = curl_errno();
            String errorString = curl_error();
            errorString = this.fullRelativePath() + " ; " + this.getErrorString(curl_errno(), errorString);
            stop(WebActionState.WebActionStateFailure, errorString);
        }
        return bRet;
    }
}
