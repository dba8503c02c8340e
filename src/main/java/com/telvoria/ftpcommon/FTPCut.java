/*
 * Renames or moves a remote file or directory from relativePath to the path passed to start. Both
 * paths are normalised to slash-trimmed relative paths and turned into an RNFR/RNTO command pair,
 * or into one quoted rename command in the SSH case. The commands are queued to run after a
 * request to the server root. Replies gather in data, and stop records success or the localized
 * error.
 */
package com.telvoria.ftpcommon;

import android.util.Log;

import com.telvoria.foundation.StringUtils;
import com.telvoria.webcommon.WebActionState;

import java.util.Map;

public class FTPCut extends FTPBase {

    public FTPCut(Map<String, String> parameters, String strRemotePath) {
        super(parameters, strRemotePath);
    }

    @Override
    public boolean start(Object object) {
        boolean bRet = super.start(object);
        if (bRet == false) {
            return bRet;
        }
        String objectPath = (String) object;
        String remotePathFrom = this.fullRelativePath();
        String remotePathTo = this.fullRelativePath(objectPath);

        // Unlike in FTPCreateDir, this URL is not encoded before it is set.
        String url = fullpath("");
        setActionURLString(url);
        // Example: relativePath "docs/a.txt" and target "/old/b.txt" go through fullRelativePath
        // to "/docs/a.txt/" and "/old/b.txt/". Trimming then gives "docs/a.txt" and "old/b.txt".
        remotePathFrom = StringUtils.trim(remotePathFrom, '/');
        remotePathTo = StringUtils.trim(remotePathTo, '/');
        byte[] filefrom;
        byte[] fileto;
        if(!FTPUtil.isFTPSSH(encrypType)) {
            remotePathFrom = "RNFR " + getSpliteChar() + remotePathFrom + lastChar();
            remotePathTo = "RNTO " + getSpliteChar() + remotePathTo + lastChar();

            filefrom = stringToBytes(remotePathFrom);
            fileto = stringToBytes(remotePathTo);
            // If either command fails to encode, the action stops with the init error, and both
            // commands appear in the message.
            if (filefrom == null || fileto == null) {
                stop(WebActionState.WebActionStateFailure, this.initErrorString() + ":" + remotePathFrom + " " + remotePathTo);
                return bRet;
            }
            // From here on, the return value of start is the result of setting the command list,
            // not the outcome of the transfer.
            bRet = curl_setopt_slist(curl, CURLOPT_POSTQUOTE, filefrom, fileto);
        }else{
            String command = "rename \"" + getSpliteChar() + remotePathFrom + "\"" + " " + "\"" + getSpliteChar() + remotePathTo + "\"" + lastChar();
            filefrom = stringToBytes(command);
            bRet = curl_setopt_slist(curl, CURLOPT_POSTQUOTE, filefrom, null);
        }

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
        curl_setopt(curl, CURLOPT_NOBODY, 0l);
        //执行进度过程回调
        initProgressFunction();
        if (curl_perform(curl)) {
            // In the non-SSH branch these two variables now hold the full RNFR and RNTO commands,
            // so the message contains them, NUL characters included.
            stop(WebActionState.WebActionStateSuccess, remotePathFrom + " => " + remotePathTo);
        } else {
            String  errorString = this.curl_error();
            resultCode = curl_errno();
            errorString = remotePathFrom + " => " + remotePathTo + " ; " + this.getErrorString(curl_errno(), errorString);
            stop(WebActionState.WebActionStateFailure, errorString);
        }
        return bRet;
    }
}
