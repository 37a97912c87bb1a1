/*
 * Decodes the whole source in the constructor into one byte array, then serves every read from
 * that array with a cursor; the wrapped stream is not read again.
 */
package com.belmetro.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads an Intel-HEX file and gives the bytes of its data records (type 00), in file order, as a
 * binary stream. Reading stops at the end-of-file record (type 01); address records are skipped.
 * available() is the number of binary bytes not yet read.
 */
public class HexInputStream extends FilterInputStream {

	private final byte[] data;
	private int pos = 0;

	public HexInputStream(InputStream in) throws IOException {
		super(in);
		data = decode(in);
	}

	private static byte[] decode(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "US-ASCII"));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}
			// :LLAAAATT<data>CC
			if (line.charAt(0) != ':' || line.length() < 11) {
				// Eleven characters is the shortest record: colon, count, four address digits,
				// type and checksum.
				throw new IOException("Not an Intel-HEX record: " + line);
			}
			int count = Integer.parseInt(line.substring(1, 3), 16);
			int type = Integer.parseInt(line.substring(7, 9), 16);
			// Lines after the end-of-file record are never parsed.
			if (type == 0x01) {
				break;
			}
			if (type == 0x00) {
				// A count of 0x10 needs 11 + 32 = 43 characters; data starts right after the type,
				// at index 9.
				if (line.length() < 11 + count * 2) {
					throw new IOException("Short Intel-HEX record: " + line);
				}
				for (int i = 0; i < count; i++) {
					// Bytes are appended back to back, so address gaps between records do not
					// appear in the output; a bad hex digit throws NumberFormatException.
					out.write(Integer.parseInt(line.substring(9 + i * 2, 11 + i * 2), 16));
				}
			}
		}
		return out.toByteArray();
	}

	@Override
	public int available() {
		return data.length - pos;
	}

	@Override
	public int read() {
		// Masking with 0xFF keeps bytes from 0x80 upward positive, so they cannot be confused with
		// -1.
		return pos < data.length ? data[pos++] & 0xFF : -1;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) {
		if (pos >= data.length) {
			return -1;
		}
		int n = Math.min(length, data.length - pos);
		System.arraycopy(data, pos, buffer, offset, n);
		pos += n;
		return n;
	}

	/**
	 * Fills buffer with the next binary bytes; returns how many were copied (fewer at the end,
	 * 0 when nothing is left).
	 */
	public int readPacket(byte[] buffer) throws IOException {
		int n = read(buffer, 0, buffer.length);
		return n < 0 ? 0 : n;
	}
}
