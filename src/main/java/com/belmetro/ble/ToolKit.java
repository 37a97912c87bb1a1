/*
 * Static helpers that print bytes as hex or binary text and parse binary text back into an int.
 * They mask with 0xFF or shift bit by bit, so a negative Java byte prints as its unsigned bit
 * pattern.
 */
package com.belmetro.ble;

/**
 * Byte helpers for parsing watch packets.
 */
public class ToolKit {

	/** Two hex digits per byte, zero padded: {0x01, 0xAB} gives "01ab". */
	public static String bytesToHexString(byte[] src) {
		StringBuilder sb = new StringBuilder();
		if (src == null) {
			// A null array gives an empty string instead of an exception.
			return sb.toString();
		}
		for (byte b : src) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	/** Eight binary digits per byte, most significant bit first: {0x05} gives "00000101". */
	public static String bytes2BinaryStr(byte[] src) {
		StringBuilder sb = new StringBuilder();
		// Unlike bytesToHexString, this method throws NullPointerException for a null array.
		for (byte b : src) {
			for (int i = 7; i >= 0; i--) {
				sb.append((b >> i) & 1);
			}
		}
		return sb.toString();
	}

	/** Parses a string of binary digits: "101" gives 5. */
	public static int binaryStr2Integer(String binary) {
		// Throws NumberFormatException for digits other than 0 and 1, and for values that do not
		// fit an int, such as thirty-two 1s.
		return Integer.parseInt(binary, 2);
	}

	/** Four bytes, most significant first (same as CmdKeyValue.intToBytes2). */
	public static byte[] intToBytes2(int value) {
		return CmdKeyValue.intToBytes2(value);
	}
}
