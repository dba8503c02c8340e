package com.telvoria.ftpcommon;

import android.content.Context;

import com.telvoria.application.CommonApplication;
import com.telvoria.curl.Curl;
import com.telvoria.foundation.StringUtils;
import com.telvoria.ftpbase.R;
import com.telvoria.ftpfile.FTPPrivatePreferences;
import com.telvoria.interfaces.ProcessCallBack;
import com.telvoria.netutil.URLUtils;
import com.telvoria.utils.EncodingUtils;
import com.telvoria.webcommon.IWebAction;
import com.telvoria.webcommon.WebActionState;
import com.telvoria.webcommon.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Map;
import java.util.TimeZone;

public class FTPBase extends Curl implements IWebAction {
    protected String  username;
    protected String  password;
    protected String  encodingName;
    protected TimeZone ftpDefaultTimeZone = WebUtils.getDefaultTimeZone();
    protected int port;
    protected FTPConnectModeType connectMode;
    protected FTPEncryptionType  encrypType;
    protected String scheme;
    //内部使用，是不是过滤split，比如直接用字符串发送命令需要使用path，不能使用/；如果不过滤就用/
    protected boolean isFilterSplitChar = false;
    //进度回调类
    protected ProcessCallBack processCallBack = null;
    //ftp状态
    protected WebActionState currentState = WebActionState.WebActionStateNone;
    //返回的状态字符串，当动作退出的时候
    protected String stateString = "";
    //相对路径，不带主机头
    protected String relativePath;
    //主机地址
    protected String          host;
    protected boolean         isCanceled;
    /**
     * Native curl handle, where 0 means none is open. isExcuting reports on it, and stop sets it
     * back to 0 after cleanup.
     */
    protected int             curl = 0;
    protected long            startOffset;
    /**
     * 是否是目录
     */
    protected boolean         isDirectory;
    protected boolean         isLoading;
    protected String          data         = "";
    //curl返回的错误码，0表示成功
    protected int             resultCode;


    public FTPBase(Map<String, String> parameters, String strRemotePath) {
        super();
        relativePath = strRemotePath;
        username = WebUtils.getUserName(parameters);
        password = WebUtils.getPassword(parameters);
        encodingName   = WebUtils.getEncodingName(parameters);
        port            = FTPUtil.getPort(parameters);
        connectMode = FTPUtil.getConnectModeType(parameters);
        encrypType  = FTPUtil.getEncryptionType(parameters);
        // Overwrites the raw path assigned above with the isNullSetEmpty result.
        relativePath    = StringUtils.isNullSetEmpty(strRemotePath);
        host = FTPUtil.formatHost(WebUtils.getHost(parameters));
        scheme = FTPUtil.getSchme(parameters);
        // The loadParameter hook runs from inside this constructor, so a subclass override runs
        // before that subclass's own field initialisers.
        loadParameter();
    }

    public void cancel() {
        isCanceled = true;
    }

    protected String convertEncodingByEncodingName(String sourceName){
        // When encodingName already equals the default encoding, the name is returned untouched.
        // Otherwise its bytes in encodingName are decoded as the default encoding, and an
        // unsupported encoding also leaves it unchanged.
        if (!encodingName.equalsIgnoreCase(EncodingUtils.defaultEncodingName)) {
            try {
                sourceName = new String(sourceName.getBytes(encodingName), EncodingUtils.defaultEncodingName);
            } catch (UnsupportedEncodingException e) {

            }
        }
        return sourceName;
    }

    public String encodeString(String urlString) {
        String decodeString = URLUtils.encodeFullURL(urlString, encodingName);
        // Falls back to the one-argument encodeFullURL only when encoding with encodingName gave
        // null or empty and encodingName is not the default encoding.
        if (StringUtils.isNullOrEmpty(decodeString) && !encodingName.equalsIgnoreCase(EncodingUtils.defaultEncodingName)) {
            decodeString = URLUtils.encodeFullURL(urlString);
        }
        return decodeString;
    }

    public URL encodeStringReturnURL(String urlString) {
        try {
            String decodeString = URLUtils.encodeFullURL(urlString, encodingName);
            // This variant tests against the literal "utf-8" for the fallback. Any failure,
            // including a null or malformed encoded string, yields null.
            if (StringUtils.isNullOrEmpty(decodeString) && !encodingName.equalsIgnoreCase("utf-8")) {
                decodeString = URLUtils.encodeFullURL(urlString);
            }
            URL url = new URL(decodeString);
            return url;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取主机相对路径，以/开头和结尾
     */
    public String fullRelativePath() {
        return fullRelativePath(relativePath);
    }

    /**
     * 获取主机相对路径，以/开头和结尾，为空时返回/
     */
    public String fullRelativePath(String strRelativePath) {
        // Slashes are trimmed from the ends and then one is added on each side. Example: "a/b/"
        // gives "/a/b/", and "/" gives "/".
        String relative = StringUtils.trim(strRelativePath, '/');
        if (!StringUtils.isNullOrEmpty(relative)) {
            relative = "/" + relative + "/";
        } else {
            relative = "/";
        }
        return relative;
    }

    public URL fullURL() {
        String fullpath = fullpath(relativePath);
        URL url = encodeStringReturnURL(fullpath);
        return url;
    }

    public URL fullURL(String strRemotePath) {
        String fullpath = fullpath(strRemotePath);
        URL url = encodeStringReturnURL(fullpath);
        return url;
    }

    /**
     * 获取完整的路径，包含主机头，需要encode
     */
    public String fullpath() {
        return fullpath(relativePath);
    }

    /**
     * 获取完整的路径，包含主机头，需要encode
     */
    public String fullpath(String strRelativePath) {
        return scheme + "://" + fullpathNoScheme(strRelativePath);
    }

    public String fullpathEncode() {
        return encodeString(fullpath());
    }

    public String fullpathEncode(String strRelativePath) {
        return encodeString(fullpath(strRelativePath));
    }

    /**
     * 获取包含主机头的路径，不含scheme
     */
    public String fullpathNoScheme(String strRelativePath) {
        String path = host + fullRelativePath(strRelativePath);
        return path;
    }

    public String getData() {
        return data;
    }

    public String getEncodingName() {
        return encodingName;
    }

    protected String getErrorString(int error, String curlErrorInfo){
        // Looks up a localized message keyed by the curl error code, e.g. code 9 gives the key
        // "FTPError_9". If no message exists it falls back to curl's own text, and if that is
        // empty too, to the FTPError_43 resource.
        String   identifier        = "FTPError_" + String.valueOf(error);
        String   errorString = CommonApplication.getLocalizedString(identifier, false);
        if(errorString.length() <= 0){
            if(StringUtils.isNullOrEmpty(curlErrorInfo)){
                Context context = CommonApplication.getContext();
                errorString = context.getString(R.string.FTPError_43);
            }else {
                errorString = curlErrorInfo;
            }
        }
        return errorString;
    }

    public ProcessCallBack getProcessCallBack() {
        return processCallBack;
    }

// WebAction [
    public String getRelativePath() {
        return relativePath;
    }

    public String getSpliteChar(){
        String sourceChar = "/";
        // Subclasses put this before each command path: "/" normally, or "" when filtering is on,
        // so "RNFR /a" becomes "RNFR a".
        if(isFilterSplitChar){
            sourceChar = "";
        }
        return sourceChar;
    }

    public String getStateString() {
        return stateString;
    }

    protected String initErrorString() {
        String initError = CommonApplication.getContext().getString(R.string.FTPError_1000);
        return initError;
    }

    /**
     * 进度设置
     */
    protected void initProgressFunction(){
        // Progress must be switched on for libcurl to call the function below. A non-zero return
        // aborts the transfer, so the transfer stops only when processCallBack reports
        // cancellation, and with no callback it never stops. The isCanceled flag from cancel() is
        // not consulted here.
        curl_setopt(curl, CURLOPT_NOPROGRESS, 0l);
        curl_setopt(curl, CURLOPT_PROGRESSFUNCTION, new Progress() {

            public int callback(double dlTotal, double dlNow, double ulTotal, double ulNow) {
                if (processCallBack == null) {
                    return 0;
                }
                if (!processCallBack.isProcessCanceled()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    protected void initUserNamePassword() {
        // fullpathEncode can yield null when encoding fails. In that case no options are set and
        // the action stops as failed.
        String url = this.fullpathEncode();
        if (url != null) {
            setActionURLString(url);
            curl_setopt(curl, 41, 1l);  //CURLOPT_VERBOSE
            curl_setopt(curl, 113, 1l); //CURLOPT_IPRESOLVE
            curl_setopt(curl, CURLOPT_NOSIGNAL, 1l);
            // Each limit is 240 seconds unless preferences disable timeouts, in which case 0 is
            // passed for all three.
            if(!FTPPrivatePreferences.getDisabledTimeout()) {
                curl_setopt(curl, CURLOPT_CONNECTTIMEOUT, 240l);
                curl_setopt(curl, CURLOPT_TIMEOUT, 240l);
                curl_setopt(curl, 112, 240l); //CURLOPT_FTP_RESPONSE_TIMEOUT
            }else{
                curl_setopt(curl, CURLOPT_CONNECTTIMEOUT, 0l);
                curl_setopt(curl, CURLOPT_TIMEOUT, 0l);
                curl_setopt(curl, 112, 0l); //CURLOPT_FTP_RESPONSE_TIMEOUT
            }
            // Credentials are set only for a non-empty user name. The password passes through
            // isNullSetEmpty before forming "user:password".
            if (!StringUtils.isNullOrEmpty(username)) {
                String strPassword = StringUtils.isNullSetEmpty(password);
                String strUserPass = username + ":" + strPassword;
                curl_setopt(curl, CURLOPT_USERPWD, strUserPass);
            }
            curl_setopt(curl, CURLOPT_PORT, port);
            if (connectMode == FTPConnectModeType.ActiveMode) {
                // Active mode: "-" lets libcurl choose the local address for the data connection.
                curl_setopt(curl, CURLOPT_FTPPORT, "-");
            }
            if(FTPUtil.isFTPS(encrypType)){
                // FTPS verifies both the server certificate and that its host name matches.
                curl_setopt(curl, CURLOPT_SSL_VERIFYPEER, 1l);
                curl_setopt(curl, CURLOPT_SSL_VERIFYHOST, 2l);
            }else if(FTPUtil.isFTPSSH(encrypType)){
                curl_setopt(curl, 85, 0l); //CURLOPT_FTP_USE_EPSV
            }
        } else {
            stop(WebActionState.WebActionStateFailure, initErrorString());
        }
    }

    public boolean isActionSuccess() {
        // resultCode starts at 0, so this stays true until a failing perform stores curl_errno.
        if(resultCode == 0) {
            return true;
        }
        return false;
    }

    public boolean isCancelAction() {
        // Counts an interrupt of the calling thread as cancellation as well, not just cancel().
        if (this.isCanceled || Thread.currentThread().isInterrupted()){
            return true;
        }
        return false;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public boolean isExcuting() {
        if (curl != 0) {
            return true;
        }
        return false;
    }

    public boolean isNeedToFilterSplitChar(){
        //返回结果为0表示成功，错误码为9时不需要过滤
        if(isActionSuccess()){
            return false;
        }
        // Example: resultCode 0 or 9 gives false, and any other code, such as 7, gives true.
        if(resultCode != 9){
            return true;
        }
        return false;
    }

    public boolean isSuccess() {
        if (currentState == WebActionState.WebActionStateSuccess) {
            return true;
        }

        return false;
    }

    protected String lastChar(){
        // Subclasses append this to every command string, so each encoded command ends in a NUL
        // character.
        return "\0";
    }
// ] WebAction

    public void loadParameter(){}

    protected void setActionURLString(String url) {
        // Requires the handle from start. start reaches it through initUserNamePassword, and
        // subclasses call it again to change the target.
        curl_setopt(curl, CURLOPT_URL, url);
    }

    public void setDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public void setEncodingName(String encodingName) {
        this.encodingName = encodingName;
    }

    public void setFilterSplitChar(boolean isFilterSplitChar) {
        this.isFilterSplitChar = isFilterSplitChar;
    }

    public void setProcessCallBack(ProcessCallBack processCallBack) {
        this.processCallBack = processCallBack;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public boolean start(Object object) {
        curl = curl_init();
        // The state becomes progressing before the handle is checked, so a failed curl_init is at
        // once replaced by failure through stop. true is returned whenever a handle was obtained,
        // even if initUserNamePassword then stopped the action.
        this.currentState = WebActionState.WebActionStateProgressing;
        if (this.curl != 0) {
            initUserNamePassword();
            return true;
        } else {
            stop(WebActionState.WebActionStateFailure, initErrorString());
            return false;
        }
    }

    public void stop(WebActionState state, String stateString) {
        if (curl != 0) {
            try{
                // Exceptions from cleanup are ignored, so the handle is always cleared.
                curl_cleanup(curl);
            }catch (Exception e){

            }
            curl = 0;
        }
        // A cancelled stop releases the handle but keeps the previous state and message, e.g. the
        // action stays progressing.
        if(state != WebActionState.WebActionStateCanceled) {
            this.stateString = stateString;
            this.currentState = state;
        }
    }

    protected byte[] stringToBytes(String sourceString){
        byte[] bytes = null;
        try {
            // When encodingName equals the automatic value, or when encoding throws, the default
            // encoding is used. null comes back only if that fails too.
            if(!encodingName.equalsIgnoreCase(EncodingUtils.automaticValue)) {
                bytes = sourceString.getBytes(encodingName);
            }else{
                bytes = sourceString.getBytes(EncodingUtils.defaultEncodingName);
            }
        } catch (Exception e) {
            try{
                bytes = sourceString.getBytes(EncodingUtils.defaultEncodingName);
            }catch (Exception ex){
                bytes = null;
            }
        }
        return bytes;
    }
}
