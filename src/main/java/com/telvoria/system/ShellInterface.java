package com.telvoria.system;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs shell commands as root through su.
 */
public class ShellInterface {

	private static Boolean suAvailable = null;

	/**
	 * Whether su gives a root shell: runs id through it and looks for uid=0. The answer is kept;
	 * forceCheck asks su again (which may prompt the user).
	 */
	public static synchronized boolean isSuAvailable(boolean forceCheck) {
		if (suAvailable == null || forceCheck) {
			String output = runCommand("id");
			suAvailable = (output != null && output.contains("uid=0"));
		}
		return suAvailable;
	}

	/**
	 * Feeds the command to an su shell and returns what it printed, or null when su could not
	 * run or the command failed.
	 */
	public static String runCommand(String command) {
		Process process = null;
		try {
			process = new ProcessBuilder("su").redirectErrorStream(true).start();
			OutputStream in = process.getOutputStream();
			in.write((command + "\nexit\n").getBytes(StandardCharsets.UTF_8));
			in.flush();
			in.close();

			ByteArrayOutputStream output = new ByteArrayOutputStream();
			InputStream out = process.getInputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = out.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			if (process.waitFor() != 0) {
				return null;
			}
			return output.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	/**
	 * Quotes a path for the shell.
	 */
	public static String quote(String text) {
		return "'" + text.replace("'", "'\\''") + "'";
	}
}
