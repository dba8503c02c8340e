/*
 * Builds archive files byte by byte for the tests, from an ordered name-to-text map. Zip files go
 * through java.util.zip. The encrypted zip and the RAR file are laid out by hand in memory, with
 * le producing each little-endian header and one file write at the end.
 */
package com.telvoria.filemanager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Archives written by the tests: zip (java.util.zip), a zip with PKWARE traditional encryption
 * (stored entries, APPNOTE 6.1), and RAR 4 with stored entries.
 * Entries are name -> text, names with '/' for folders.
 */
final class TestArchives {

	/**
	 * Reads the arguments as name, text pairs; an odd count fails at nameText[i + 1]. A repeated
	 * name keeps its first position but takes the later text.
	 */
	static Map<String, String> entries(String... nameText) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < nameText.length; i += 2)
			map.put(nameText[i], nameText[i + 1]);
		return map;
	}

	static File zip(File file, Map<String, String> entries) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (Map.Entry<String, String> e : entries.entrySet()) {
				out.putNextEntry(new ZipEntry(e.getKey()));
				out.write(bytes(e.getValue()));
				out.closeEntry();
			}
		}
		return file;
	}

	static File encryptedZip(File file, Map<String, String> entries, String password) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream central = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : entries.entrySet()) {
			byte[] name = bytes(e.getKey());
			byte[] data = bytes(e.getValue());
			// The CRC covers the plain data, not the encrypted bytes, and is stored in both
			// headers.
			int crc = crc(data);
			// The keys restart for each entry, so every entry is encrypted on its own with the
			// same password.
			int[] keys = { 0x12345678, 0x23456789, 0x34567890 };
			for (byte b : bytes(password))
				updateKeys(keys, b);
			// Encrypted data is a 12-byte header plus the data. The first 11 bytes are fixed
			// filler, and the last holds the CRC's top byte, which the standard has a reader
			// compare after decrypting to check the password.
			byte[] plain = new byte[12 + data.length];
			for (int i = 0; i < 11; i++)
				plain[i] = (byte) (i * 37 + 5);
			plain[11] = (byte) (crc >>> 24);
			System.arraycopy(data, 0, plain, 12, data.length);
			byte[] cipher = new byte[plain.length];
			for (int i = 0; i < plain.length; i++) {
				int t = (keys[2] | 2) & 0xffff;
				cipher[i] = (byte) (plain[i] ^ ((t * (t ^ 1)) >>> 8));
				// The keys advance on the plain byte, not the cipher byte, as the decryptor will
				// do after recovering it.
				updateKeys(keys, plain[i]);
			}
			// The offset is taken before the entry header is written, so the central record points
			// at that header.
			int offset = out.size();
			out.write(le(0x04034b50, 4, 20, 2, 1, 2, 0, 2, 0, 2, 0x21, 2, crc, 4, cipher.length, 4,
					data.length, 4, name.length, 2, 0, 2));
			out.write(name);
			out.write(cipher);
			central.write(le(0x02014b50, 4, 20, 2, 20, 2, 1, 2, 0, 2, 0, 2, 0x21, 2, crc, 4,
					cipher.length, 4, data.length, 4, name.length, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 4,
					offset, 4));
			central.write(name);
		}
		// Everything written so far precedes the central records, so out.size() is their start
		// offset.
		int cdOffset = out.size();
		central.writeTo(out);
		out.write(le(0x06054b50, 4, 0, 2, 0, 2, entries.size(), 2, entries.size(), 2, central.size(), 4,
				cdOffset, 4, 0, 2));
		return write(file, out.toByteArray());
	}

	/** RAR 4: marker, main header, one stored (method 0x30) Unix file header per entry, end block. */
	static File rar(File file, Map<String, String> entries) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Fixed marker bytes, written as they stand.
		out.write(new byte[] { 0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00 });
		// The size field of 13 counts the 2-byte CRC that rarBlock prepends: 2 + 1 + 2 + 2 + 2 +
		// 4.
		rarBlock(out, le(0x73, 1, 0, 2, 13, 2, 0, 2, 0, 4));
		for (Map.Entry<String, String> e : entries.entrySet()) {
			byte[] name = bytes(e.getKey());
			byte[] data = bytes(e.getValue());
			int dosTime = (2024 - 1980) << 25 | 5 << 21 | 6 << 16 | 7 << 11 | 8 << 5;
			ByteArrayOutputStream h = new ByteArrayOutputStream();
			// The size 32 + name.length counts the CRC prefix too: 2 + 1 + 2 + 2, then 4 + 4 + 1 +
			// 4 + 4 + 1 + 1 + 2 + 4, giving 7 + 25. Packed and unpacked sizes are equal because
			// entries are stored.
			h.write(le(0x74, 1, 0x8000, 2, 32 + name.length, 2, data.length, 4, data.length, 4, 3, 1,
					crc(data), 4, dosTime, 4, 20, 1, 0x30, 1, name.length, 2, 0100644, 4));
			h.write(name);
			rarBlock(out, h.toByteArray());
			// The stored data follows its header block directly.
			out.write(data);
		}
		// An end block of 7 bytes: 2 of CRC plus 1 + 2 + 2 of header.
		rarBlock(out, le(0x7b, 1, 0x4000, 2, 7, 2));
		return write(file, out.toByteArray());
	}

	private static void rarBlock(ByteArrayOutputStream out, byte[] headerWithoutCrc) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(headerWithoutCrc);
		// Only the low 16 bits of the CRC-32 of the header are stored, ahead of the header itself.
		out.write(le((int) crc.getValue() & 0xffff, 2));
		out.write(headerWithoutCrc);
	}

	private static void updateKeys(int[] keys, byte b) {
		keys[0] = crcByte(keys[0], b);
		keys[1] = (keys[1] + (keys[0] & 0xff)) * 134775813 + 1;
		keys[2] = crcByte(keys[2], (byte) (keys[1] >>> 24));
	}

	private static int crcByte(int crc, byte b) {
		// One byte of a bitwise CRC-32 step with the reflected polynomial, with the same result as
		// a table lookup.
		int c = (crc ^ b) & 0xff;
		for (int k = 0; k < 8; k++)
			c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
		return c ^ (crc >>> 8);
	}

	private static int crc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return (int) crc.getValue();
	}

	/** Little-endian fields given as value, width pairs. */
	private static byte[] le(int... valueWidth) {
		// Each pair is at most 4 bytes and takes 2 ints, so length * 2 bytes is always enough;
		// le(0x7b, 1, 0x4000, 2, 7, 2) fills 5 of its 12.
		ByteBuffer buf = ByteBuffer.allocate(valueWidth.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < valueWidth.length; i += 2) {
			int v = valueWidth[i];
			int w = valueWidth[i + 1];
			// Any width other than 1 or 2 writes 4 bytes.
			if (w == 1)
				buf.put((byte) v);
			else if (w == 2)
				buf.putShort((short) v);
			else
				buf.putInt(v);
		}
		byte[] out = new byte[buf.position()];
		buf.flip();
		buf.get(out);
		return out;
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static File write(File file, byte[] data) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	private TestArchives() {
	}
}
