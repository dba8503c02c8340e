package com.telvoria.net;

import com.telvoria.application.CommonApplication;
import com.telvoria.file.FileListObject;
import com.telvoria.file.FileUtils;
import com.telvoria.foundation.StringUtils;
import com.telvoria.netutil.URLUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers one HTTP request on its own thread: reads the request line, the header lines and the
 * body of the accepted socket, lets HTTPRequestItem route it, answers, closes the socket and
 * tells the server it has ended. One request per connection ("Connection: close").
 *
 * The web page sends: a folder URL (GET: the page, POST: a multipart upload into that folder),
 * "?type=list&location=folder" (a JSON array of {name, size, extension, directory}), a file URL
 * with "?type=download" or "?type=file", and on a folder URL "?type=createdir&name=new folder",
 * "?type=delete&names=a/b" and "?type=zip&names=a/b" (names of that folder's items joined by '/').
 * A request with "cancel=id" stops the running sessions whose request carried "sessionid=id".
 */
public class HTTPRequestSession {

	/** What a session needs from its server. */
	public interface IHTTPServer {
		void addLoginGuid(String loginGuid);

		int getOrderBy();

		boolean isLoginedGuid(String checkGuid);

		void onCancelSession(HTTPRequestSession session);

		void onRemoveCurrentSession(HTTPRequestSession session);
	}

	private static final int READ_TIMEOUT = 60 * 1000;

	private final Socket socket;
	private final File rootDirectory;
	private final IHTTPServer server;

	private volatile boolean isStopped = false;
	private String sessionId = StringUtils.Guid();

	private HTTPRequestItem item;
	private InputStream input;
	private OutputStream output;

	/**
	 * Runs on the server's accept thread with the server locked: hands the socket to a new thread
	 * and returns.
	 */
	public HTTPRequestSession(Socket socket, File rootDirectory, IHTTPServer server) {
		this.socket = socket;
		this.rootDirectory = rootDirectory;
		this.server = server;

		new Thread(new Runnable() {
			@Override
			public void run() {
				runSession();
			}
		}).start();
	}

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Called with the server locked: only closes the socket, which ends the session thread.
	 */
	public void stop() {
		isStopped = true;
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	private void runSession() {
		try {
			socket.setSoTimeout(READ_TIMEOUT);
			input = new BufferedInputStream(socket.getInputStream());
			output = new BufferedOutputStream(socket.getOutputStream());
			item = new HTTPRequestItem(rootDirectory);

			String line = readLine(input);
			while (line != null && line.length() == 0) {
				line = readLine(input);
			}
			if (line == null) {
				return;
			}
			item.addHTTPHeader(line);
			while ((line = readLine(input)) != null && line.length() != 0) {
				item.addHTTPHeader(line);
			}

			HashMap<String, String> query = item.getQueryParameter();
			if (query != null) {
				if (item.isCanceled()) {
					sessionId = query.get("cancel");
				} else if (query.get("sessionid") != null) {
					sessionId = query.get("sessionid");
				}
			}

			answer();
			output.flush();
		} catch (Exception e) {
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
			server.onRemoveCurrentSession(this);
		}
	}

	private void answer() throws IOException {
		String resource = item.getResource();
		if (resource == null) {
			// Outside the root, or no request line.
			sendText(403, "Forbidden", "Forbidden");
			return;
		}

		if (item.isCanceled()) {
			server.onCancelSession(this);
			sendResult(true);
		} else if (item.isDeleteMethod()) {
			deleteFiles(getRequestFile(resource));
		} else if (item.isCreateDirectory()) {
			createDirectory(getRequestFile(resource));
		} else if (item.isZipFiles()) {
			sendZip(getRequestFile(resource));
		} else if (item.isResourceMainIndexFile()) {
			if (item.isPOST()) {
				receiveUpload(getRequestFile(resource));
			} else {
				sendAsset("index.html");
			}
		} else if (item.isResourceForDownload()) {
			sendFile(getRequestFile(resource));
		} else if (item.isResourceDirectory() && "list".equalsIgnoreCase(item.getQueryParameter().get("type"))) {
			// The resource of a list request is the folder from "location", without a query.
			sendList(new File(FileUtils.combineByFileName(rootDirectory.getPath(), resource)));
		} else {
			if (item.isResourceFile(resource)) {
				sendAsset(resource);
			} else {
				sendText(404, "Not Found", "Not Found");
			}
		}
	}

	private File getRequestFile(String resource) {
		return new File(FileUtils.combineByFileName(rootDirectory.getPath(), resource));
	}

	/**
	 * A child of folder named by the page: one name, inside the root and not the root itself.
	 */
	private File getChildFile(File folder, String name) throws IOException {
		if (StringUtils.isNullOrEmpty(name) || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
			return null;
		}
		File file = new File(folder, name);
		String rootPath = rootDirectory.getCanonicalPath();
		String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
		if (!file.getCanonicalPath().startsWith(prefix)) {
			return null;
		}
		return file;
	}

	private ArrayList<File> getNamedFiles(File folder) throws IOException {
		ArrayList<File> files = new ArrayList<File>();
		String names = item.getQueryParameter().get("names");
		if (names == null) {
			return null;
		}
		for (String name : names.split("/")) {
			if (name.length() == 0) {
				continue;
			}
			File file = getChildFile(folder, name);
			if (file == null) {
				return null;
			}
			files.add(file);
		}
		return files;
	}

	private void sendList(File folder) throws IOException {
		if (!folder.isDirectory()) {
			sendText(404, "Not Found", "Not Found");
			return;
		}

		FileListObject fileList = new FileListObject(folder);
		fileList.setOrderBy(server.getOrderBy());

		JSONArray array = new JSONArray();
		try {
			for (File file : fileList.listCurrentFilesToArrayList()) {
				HTTPFileEntity entity = new HTTPFileEntity();
				entity.setName(file.getName());
				boolean isDirectory = file.isDirectory();
				entity.setSize(isDirectory ? 0 : file.length());
				entity.extension = isDirectory ? "" : FileUtils.getExtension(file.getName());

				JSONObject object = new JSONObject();
				object.put("name", entity.getName());
				object.put("size", entity.getSize());
				object.put("extension", entity.extension);
				object.put("directory", isDirectory);
				array.put(object);
			}
		} catch (Exception e) {
			sendText(500, "Internal Server Error", e.toString());
			return;
		}
		sendJSON(array.toString());
	}

	private void sendFile(File file) throws IOException {
		if (!file.isFile()) {
			sendText(404, "Not Found", "Not Found");
			return;
		}

		String extra = null;
		String type = item.getQueryParameter().get("type");
		if ("download".equalsIgnoreCase(type)) {
			extra = "Content-Disposition: attachment; filename*=UTF-8''" + URLUtils.encodeURL(file.getName(), "UTF-8") + "\r\n";
		}
		writeHeader(200, "OK", FileMimeTypeUtils.getContentTypeFor(file.getName()), file.length(), extra);

		InputStream in = new FileInputStream(file);
		try {
			copy(in, output, HTTPServerConst.getDownloadBytesNumber());
		} finally {
			in.close();
		}
	}

	private void sendAsset(String path) throws IOException {
		InputStream in;
		try {
			in = CommonApplication.getAssetManager().open(FileUtils.combineByFileName(HTTPServerConst.getDocumentRoot(), path));
		} catch (IOException e) {
			sendText(404, "Not Found", "Not Found");
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			copy(in, bytes, HTTPServerConst.getDownloadBytesNumber());
			writeHeader(200, "OK", FileMimeTypeUtils.getContentTypeFor(path), bytes.size(), null);
			bytes.writeTo(output);
		} finally {
			in.close();
		}
	}

	private void createDirectory(File folder) throws IOException {
		File directory = getChildFile(folder, item.getQueryParameter().get("name"));
		if (directory == null || !folder.isDirectory()) {
			sendText(403, "Forbidden", "Forbidden");
			return;
		}
		sendResult(!directory.exists() && FileUtils.createDirectory(directory));
	}

	private void deleteFiles(File folder) throws IOException {
		ArrayList<File> files = getNamedFiles(folder);
		if (files == null) {
			sendText(403, "Forbidden", "Forbidden");
			return;
		}
		boolean result = true;
		for (File file : files) {
			if (!FileUtils.deleteFile(file)) {
				result = false;
			}
		}
		sendResult(result);
	}

	private void sendZip(File folder) throws IOException {
		ArrayList<File> files = getNamedFiles(folder);
		if (files == null || files.size() == 0) {
			sendText(403, "Forbidden", "Forbidden");
			return;
		}
		String zipName = (files.size() == 1 ? files.get(0).getName() : folder.getName()) + ".zip";
		if (zipName.equals(".zip")) {
			zipName = "files.zip";
		}
		writeHeader(200, "OK", "application/zip", -1,
				"Content-Disposition: attachment; filename*=UTF-8''" + URLUtils.encodeURL(zipName, "UTF-8") + "\r\n");

		ZipOutputStream zip = new ZipOutputStream(output);
		for (File file : files) {
			addToZip(zip, file, file.getName());
		}
		zip.finish();
	}

	private void addToZip(ZipOutputStream zip, File file, String entryName) throws IOException {
		if (isStopped) {
			throw new IOException("stopped");
		}
		if (file.isDirectory()) {
			zip.putNextEntry(new ZipEntry(entryName + "/"));
			zip.closeEntry();
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					addToZip(zip, child, entryName + "/" + child.getName());
				}
			}
		} else if (file.isFile()) {
			ZipEntry entry = new ZipEntry(entryName);
			entry.setTime(file.lastModified());
			zip.putNextEntry(entry);
			InputStream in = new FileInputStream(file);
			try {
				copy(in, zip, HTTPServerConst.getDownloadBytesNumber());
			} finally {
				in.close();
			}
			zip.closeEntry();
		}
	}

	/**
	 * multipart/form-data into folder: every part with a file name becomes a file there (a new
	 * name when one exists).
	 */
	private void receiveUpload(File folder) throws IOException {
		String boundary = item.getFileBoundary();
		if (StringUtils.isNullOrEmpty(boundary)) {
			sendText(400, "Bad Request", "Bad Request");
			return;
		}

		byte[] delimiter = ("\r\n--" + boundary).getBytes("ISO-8859-1");
		int chunk = HTTPServerConst.getUploadBytesNumber();
		PushbackInputStream body = new BodyInputStream(input, chunk + delimiter.length);

		String line;
		while ((line = readLine(body)) != null && !line.equals("--" + boundary)) {
		}

		int count = 0;
		while (line != null) {
			// The part's headers go to the item, which reads the file name from them.
			while ((line = readLine(body)) != null && line.length() != 0) {
				item.addHTTPHeader(line);
			}
			if (line == null) {
				break;
			}

			String name = item.getUploadedFileName();
			File file = null;
			OutputStream out = null;
			if (!StringUtils.isNullOrEmpty(name)) {
				name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
				file = getChildFile(folder, name);
				if (file == null) {
					sendText(403, "Forbidden", "Forbidden");
					return;
				}
				file = FileUtils.getCreateNewName(file);
				out = new FileOutputStream(file);
			}

			boolean found;
			try {
				found = copyPart(body, out, delimiter, chunk);
			} finally {
				if (out != null) {
					out.close();
				}
			}
			if (!found) {
				if (file != null) {
					file.delete();
				}
				return;
			}
			if (file != null) {
				count++;
			}

			// "--" after the delimiter ends the body; an empty rest of line starts another part.
			line = readLine(body);
			if (line != null && line.startsWith("--")) {
				break;
			}
		}

		try {
			JSONObject result = new JSONObject();
			result.put("result", true);
			result.put("count", count);
			sendJSON(result.toString());
		} catch (Exception e) {
			sendResult(false);
		}
	}

	/**
	 * Copies the part's bytes up to the delimiter to out (null: skips them) and puts back what
	 * was read after it.
	 *
	 * @return false when the stream ended first
	 */
	private boolean copyPart(PushbackInputStream in, OutputStream out, byte[] delimiter, int chunk) throws IOException {
		byte[] buffer = new byte[chunk + delimiter.length];
		int length = 0;
		while (!isStopped) {
			int read = in.read(buffer, length, buffer.length - length);
			if (read < 0) {
				return false;
			}
			length += read;

			int index = indexOf(buffer, length, delimiter);
			if (index >= 0) {
				if (out != null) {
					out.write(buffer, 0, index);
				}
				int end = index + delimiter.length;
				in.unread(buffer, end, length - end);
				return true;
			}

			// Keeps what could be the start of the delimiter.
			int keep = Math.min(length, delimiter.length - 1);
			if (out != null) {
				out.write(buffer, 0, length - keep);
			}
			System.arraycopy(buffer, length - keep, buffer, 0, keep);
			length = keep;
		}
		return false;
	}

	/**
	 * A read returns the bytes put back first, without waiting for more from the socket.
	 */
	private static class BodyInputStream extends PushbackInputStream {
		BodyInputStream(InputStream in, int size) {
			super(in, size);
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int pushed = buf.length - pos;
			if (pushed > 0 && len > pushed) {
				len = pushed;
			}
			return super.read(b, off, len);
		}
	}

	private static int indexOf(byte[] value, int length, byte[] pattern) {
		for (int i = 0; i + pattern.length <= length; i++) {
			int j = 0;
			while (j < pattern.length && value[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	private void copy(InputStream in, OutputStream out, int chunk) throws IOException {
		byte[] buffer = new byte[chunk];
		int read;
		while ((read = in.read(buffer)) != -1) {
			if (isStopped) {
				throw new IOException("stopped");
			}
			out.write(buffer, 0, read);
		}
	}

	/**
	 * One line up to "\n", without "\r\n", read as UTF-8; null at the end of the stream.
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			if (b == '\n') {
				break;
			}
			line.write(b);
		}
		if (b == -1 && line.size() == 0) {
			return null;
		}
		byte[] bytes = line.toByteArray();
		int length = bytes.length;
		if (length > 0 && bytes[length - 1] == '\r') {
			length--;
		}
		return new String(bytes, 0, length, "UTF-8");
	}

	private void sendResult(boolean result) throws IOException {
		sendJSON("{\"result\":" + result + "}");
	}

	private void sendJSON(String json) throws IOException {
		byte[] bytes = json.getBytes("UTF-8");
		writeHeader(200, "OK", "application/json; charset=utf-8", bytes.length, null);
		output.write(bytes);
	}

	private void sendText(int code, String reason, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		writeHeader(code, reason, "text/plain; charset=utf-8", bytes.length, null);
		output.write(bytes);
	}

	/**
	 * @param length the body length, or -1 when the body ends with the connection
	 * @param extra more header lines, each ending with "\r\n", or null
	 */
	private void writeHeader(int code, String reason, String contentType, long length, String extra) throws IOException {
		StringBuilder header = new StringBuilder();
		header.append("HTTP/1.1 ").append(code).append(' ').append(reason).append("\r\n");
		header.append("Content-Type: ").append(contentType).append("\r\n");
		if (length >= 0) {
			header.append("Content-Length: ").append(length).append("\r\n");
		}
		if (extra != null) {
			header.append(extra);
		}
		header.append("Cache-Control: no-cache\r\n");
		header.append("Connection: close\r\n\r\n");
		output.write(header.toString().getBytes("UTF-8"));
	}
}
