package com.telvoria.net;

import com.telvoria.application.CommonApplication;
import com.telvoria.file.FileUtils;
import com.telvoria.foundation.StringUtils;
import com.telvoria.netutil.URLUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP请求对象，包含了请求头和请求主体，也包含了请求的参数
 *
 */
public class HTTPRequestItem {
	/** HTTP请求方法 */
	private HTTPMethod method;

	/** HTTP请求头 key:value eg:key for Content-Type value for application/x-www-form-urlencoded */
	private Map<String, String> headers;

	/** HTTP请求头解析器 */
	private HTTPRequestParser httpRequestParser;

	/** 请求的URL eg:/test */
	private String resource;

	/** 是否是文件下载请求(非HTML,图片这些) */
	private boolean isARequestToDownload = false;

	/** 标识请求是文件夹还是文件 */
	private boolean isDirectory = false;

	/** 是否是服务端根目录主文件 */
	private boolean isMainIndexFile = false;

	/** 标识是否是删除文件请求 */
	private boolean isDeleteFiles = false;

	/** 标识是否是新建文件夹请求(用于上传) */
	private boolean isCreateDir = false;

	/** 标识是取消文件操作请求，比如取消文件下载(其中也包括取消获取服务端文件大小的请求) */
	private boolean isCanceled = false;

	/** 获取操作URL查询字符串里的操作参数(例:/test?type=list&location=/ --> type:list location:/) */
	private HashMap<String, String> queryHashTable;

	private File rootDirectory;

	private boolean isZipFiles;

	public HTTPRequestItem(File rootDirectory) {
		this.rootDirectory = rootDirectory;
	}

	/**
	 * 添加HTTP请求头
	 *
	 * @param httpHeader 一行HTTP请求头字符串
	 */
	public void addHTTPHeader(String httpHeader) {
		HTTPRequestParser parser = getHTTPRequestParser();
		parser.parseHTTPHeader(httpHeader);
		// A request line sets method and resource; every other line is stored as a header field, a
		// repeated field replacing the earlier value.
		if (!parser.isHTTPMethodDescriptor()) {
			addHTTPHeaderField(parser.getField(), parser.getFieldValue());
		} else {
			setHTTPMethod(parser.getHTTPMethod());
			setResource(parser.getResource());
		}
	}

	/**
	 * 添加HTTP请求头的某一个字段
	 *
	 * @param field HTTP请求头字段
	 * @param fieldValue HTTP请求头字段的值
	 */
	public void addHTTPHeaderField(String field, String fieldValue) {
		if (headers == null) headers = new HashMap<>();
		headers.put(field, fieldValue);
	}

	/**
	 * 获取HTTP请求头中制定的cookie的值
	 *
	 * @param key HTTP请求头中Cookie的某个设定键值对的键
	 *
	 * @return HTTP请求头中Cookie的某个设定键值对的值
	 */
	public String getCookieByKey(String key) {
		String cookieValue = null;
		HashMap<String, String> cookies = getCookies();
		if (cookies != null) cookieValue = cookies.get(key);
		return cookieValue;
	}

	/**
	 * 获取HTTP请求头中的全部cookie
	 *
	 * @return HashMap<String, String> HTTP请求头中的全部cookie
	 */
	public HashMap<String, String> getCookies() {
		String cookieStringValue = getHTTPHeaderFieldValue("Cookie");
		if (!StringUtils.isNullOrEmpty(cookieStringValue)) {
			// Split with limit -1 keeps empty trailing parts; pairs without exactly one "=" or
			// with an empty name are skipped. Pairs are trimmed, so "a=1; b=2" yields the key "b".
			String[] cookieStringValues = cookieStringValue.split(";", -1);
			HashMap<String, String> cookieHashTable = new HashMap<>();
			for (String str : cookieStringValues) {
				String[] keyValueStr = str.trim().split("=", -1);
				if (keyValueStr.length == 2 && keyValueStr[0].length() != 0) {
					cookieHashTable.put(keyValueStr[0], keyValueStr[1]);
				}
			}
			return cookieHashTable;
		}
		return null;
	}

	/**
	 * 获取多文件上传文件时的文件分隔字符串(类似一个标识符)
	 *
	 * @return String 多文件上传文件时的文件分隔字符串
	 */
	public String getFileBoundary() {
		String contentType = getHTTPHeaderFieldValue("Content-Type");
		if (contentType != null) {
			// The boundary must be one or more dashes followed by word characters, e.g.
			// "boundary=----abc123"; otherwise the custom "File-Boundary" header is used.
			Pattern pattern = Pattern.compile("boundary=(-+[\\w]+)");
			String[] boundaryStrings = contentType.split(";");
			for (String str : boundaryStrings) {
				Matcher matcher = pattern.matcher(str.trim());
				if (matcher.matches()) {
					return matcher.group(1);
				}
			}
		}
		return getHTTPHeaderFieldValue("File-Boundary");
	}

	/**
	 * 获取HTTP请求头字段值
	 *
	 * @param field HTTP请求头字段
	 *
	 * @return HTTP请求头字段值
	 */
	public String getHTTPHeaderFieldValue(String field) {
		// Returns null when no header has been added yet, but "" when headers exist and this field
		// is absent, so callers must handle both.
		if (headers != null) {
			String fieldValue = headers.get(field);
			if (fieldValue != null) return fieldValue;
			return "";
		}
		return null;
	}

	/**
	 * 获取HTTP请求解析器
	 *
	 * @return HTTPRequestParser HTTP请求解析器
	 */
	protected HTTPRequestParser getHTTPRequestParser() {
		if (httpRequestParser == null) httpRequestParser = new HTTPRequestParser();
		return httpRequestParser;
	}

	/**
	 * 获取请求头
	 *
	 * @return Map<String, String> 请求头
	 */
	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * 获取URL查询字符串参数
	 *
	 * @return HashMap<String, String> URL查询字符串参数
	 */
	public HashMap<String, String> getQueryParameter() {
		return queryHashTable;
	}

	/**
	 * 获取请求URL地址
	 *
	 * @return String 请求URL地址
	 */
	public String getResource() {
		return resource;
	}

	/**
	 * 获取上传文件名
	 *
	 * @return String 上传文件名
	 */
	public String getUploadedFileName() {
		String disposition = getHTTPHeaderFieldValue("Content-Disposition");
		if (disposition != null) {
			// The greedy group captures everything between the first and last quote of the
			// parameter.
			Pattern pattern = Pattern.compile("filename=\"(.*)\"");
			String[] parts = disposition.split(";");
			for (String part : parts) {
				Matcher matcher = pattern.matcher(part.trim());
				if (matcher.matches()) {
					return matcher.group(1);
				}
			}
		}
		return null;
	}

	/**
	 * 获取上传文件名(返回等号后的原始值，包含引号)
	 *
	 * @return String 上传文件名
	 */
	public String getUploadedFileName(String name) {
		String disposition = getHTTPHeaderFieldValue("Content-Disposition");
		if (disposition != null) {
			Pattern pattern = Pattern.compile("filename=\"(.*)\"");
			String[] parts = disposition.split(";");
			for (String part : parts) {
				part = part.trim();
				Matcher matcher = pattern.matcher(part);
				if (matcher.matches()) {
					// Returns the text after the first "=", quotes included; a filename containing
					// "=" is cut at that point. The argument is not used.
					return part.split("=")[1];
				}
			}
		}
		return null;
	}

	/**
	 * 返回是否是取消文件操作请求
	 *
	 * @return boolean 是否是取消文件操作请求
	 */
	public boolean isCanceled() {
		return isCanceled;
	}

	/**
	 * 判断是否是该参数以及对应的参数值
	 *
	 * @param queryParaData 请求字符串参数 eg: a=b&c=d --> [a:b] [c:d]
	 * @param value 需要的参数的参数值
	 *
	 * @return boolean 请求字符串参数中是否包含需要的参数
	 */
	protected boolean isContainsQueryPara(HashMap<String, String> queryParaData, String value) {
		if (queryParaData != null) {
			// Only the "type" parameter is compared, case-insensitively; the value of any other
			// key is ignored.
			return queryParaData.get("type") != null && queryParaData.get("type").equalsIgnoreCase(value);
		}
		return false;
	}

	/**
	 * 返回是否是文件夹创建请求
	 *
	 * @return boolean 是否是文件夹创建请求
	 */
	public boolean isCreateDirectory() {
		return isCreateDir;
	}

	/**
	 * 返回是否是删除文件请求
	 *
	 * @return boolean 是否是删除文件请求
	 */
	public boolean isDeleteMethod() {
		return isDeleteFiles;
	}

	/**
	 * 是否是GET方法请求
	 *
	 * @return boolean 是否是GET方法请求
	 */
	public boolean isGET() {
		return method == HTTPMethod.GET;
	}

	/**
	 * 是否是POST请求
	 *
	 * @return boolean 是否是POST请求
	 */
	public boolean isPOST() {
		return method == HTTPMethod.POST;
	}

	/**
	 * 请求资源是否是文件夹
	 *
	 * @return boolean 是否是文件夹
	 */
	public boolean isResourceDirectory() {
		return isDirectory;
	}

	/**
	 * 判断HTTP请求URL对应的资源在assets/www该路径下是否存在
	 *
	 * @param url HTTP请求URL
	 *
	 * @return boolean HTTP请求URL对应的资源是否是文件(assets/www)
	 */
	public boolean isResourceFile(String url) {
		InputStream stream = null;
		try {
			url = FileUtils.combineByFileName(HTTPServerConst.getDocumentRoot(), url);
			// Any failure to open, including a missing asset, is reported as "not a file"; the
			// stream is opened only to test existence and is closed right away.
			stream = CommonApplication.getAssetManager().open(url);
		} catch (Exception ex) {
			return false;
		}
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException ignored) {
			}
		}
		return stream != null;
	}

	/**
	 * 返回是否要求下载文件 非html,图片...
	 *
	 * @return boolean 请求资源是否需要下载
	 */
	public boolean isResourceForDownload() {
		return isARequestToDownload;
	}

	/**
	 * 返回请求资源是否是服务端根目录主文件
	 *
	 * @return boolean 是否是服务端根目录主文件
	 */
	public boolean isResourceMainIndexFile() {
		return isMainIndexFile;
	}

	/**
	 * 是否是压缩文件到zip包里的请求
	 *
	 * @return 是否是压缩文件到zip包里的请求
	 */
	public boolean isZipFiles() {
		return isZipFiles;
	}

	/**
	 * 设置HTTP请求方法
	 *
	 * @param method HTTP请求方法字符串
	 */
	protected void setHTTPMethod(String method) {
		// Any method other than GET, including HEAD or PUT, is recorded as POST.
		if (method.equalsIgnoreCase(HTTPMethod.GET.toString())) {
			this.method = HTTPMethod.GET;
		} else {
			this.method = HTTPMethod.POST;
		}
	}

	/**
	 * 设置URL地址，并且处理URL中可能存在的参数
	 *
	 * @param resource URL地址
	 */
	protected void setResource(String resource) {
		try {
			HashMap<String, String> parameter = URLUtils.parserURLQuery(resource);
			String location = parameter.get("location");
			// The query and bookmark are trimmed before decoding, so an encoded "?" or "#" stays
			// part of the path.
			String decodedResource = URLUtils.decodeURL(URLUtils.trimURLSearchAndBookMark(resource));
			location = URLUtils.decodeURL(location);
			resource = decodedResource;
			// Both the decoded path and the decoded location must canonicalize under the root;
			// otherwise this returns before any field is set, leaving the resource null and every
			// flag false.
			if (!isInsideRoot(resource) || !isInsideRoot(location)) {
				return;
			}
			this.queryHashTable = parameter;
			boolean isList = isContainsQueryPara(parameter, "list");
			boolean isDownload = isContainsQueryPara(parameter, "download");
			boolean isFile = isContainsQueryPara(parameter, "file");
			isCreateDir = isContainsQueryPara(parameter, "createdir");
			isDeleteFiles = isContainsQueryPara(parameter, "delete");
			isZipFiles = isContainsQueryPara(parameter, "zip");
			isCanceled = parameter.get("cancel") != null;
			// Looks up the trimmed path in the bundled assets, separate from the root directory on
			// disk.
			boolean resultIsFile = isResourceFile(resource);
			// 处理下载请求
			// 判断请求是否为文件夹，如果是文件夹，则不是请求下载，即HTTP响应不是一些文件
			File file = new File(FileUtils.combineByFileName(rootDirectory.getPath(), resource));
			// The directory flag is read from the filesystem only when the path exists; a missing
			// path stays a non-directory and falls into the download branch.
			if (file.exists()) isDirectory = file.isDirectory();
			// A "type=file" request is treated as a download, so it skips the asset-file branch
			// below.
			if (isFile) isDownload = isFile;
			// Branch order matters: list wins over delete/createdir/zip, which win over asset
			// files, then downloads; the main index case is reached only when the resource is an
			// existing directory.
			if (isList) {// 处理查看文件夹里文件的请求
				isDirectory = true;
				// For a list request the served resource is the decoded "location" parameter, not
				// the request path.
				this.resource = location;
			} else if (isDeleteFiles || isCreateDir ||
					isZipFiles) {// 删除文件请求 or 上传文件前的创建文件夹请求 or 文件压缩请求
				isDirectory = true;
				this.resource = decodedResource;
			} else if (resultIsFile && !isDownload) {// 判断URL对应的是服务端根目录里的文件，而且不是请求下载文件
				this.resource = decodedResource;
			} else if (!isDirectory) {// 处理文件下载请求
				this.resource = decodedResource;
				isARequestToDownload = !isDirectory;
			} else {// 服务端根目录主文件请求处理
				isMainIndexFile = true;
				this.resource = decodedResource;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断路径与根目录组合后是否仍位于根目录内
	 *
	 * @param path 相对根目录的路径
	 *
	 * @return boolean 是否位于根目录内
	 */
	private boolean isInsideRoot(String path) throws IOException {
		// A null path counts as inside the root, so a request with no location parameter passes
		// this check.
		if (path == null) return true;
		String rootPath = rootDirectory.getCanonicalFile().getPath();
		String targetPath = new File(FileUtils.combineByFileName(rootDirectory.getPath(), path)).getCanonicalFile().getPath();
		// The separator is appended before the prefix test so a sibling such as "/data/root2" is
		// not accepted for root "/data/root"; an exact match with the root is allowed separately.
		String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
		return targetPath.equals(rootPath) || targetPath.startsWith(prefix);
	}

}
