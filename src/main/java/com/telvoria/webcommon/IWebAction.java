/*
 * Contract for one cancellable web file operation. It is configured through the setters, launched
 * with start, and ended by stop with a WebActionState and an error message; state and outcome are
 * read afterwards.
 */
package com.telvoria.webcommon;

import com.telvoria.interfaces.ProcessCallBack;

public interface IWebAction {
	public void cancel();

	public String fullpath();

	public String getEncodingName();

	public String getStateString();

	public boolean isCancelAction();

	public boolean isExcuting();

	public boolean isNeedToFilterSplitChar();

	public boolean isSuccess();

	public void setDirectory(boolean isDirectory);

	public void setEncodingName(String encoding);

	public void setFilterSplitChar(boolean isFilter);

	public void setProcessCallBack(ProcessCallBack callBack);

	public void setRelativePath(String relativePath);

	public boolean start(Object object);

	public void stop(WebActionState state, String errMsg);
}
