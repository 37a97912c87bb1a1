/*
 * Static XMODEM helpers: the hex text of reply bytes, big-endian placement of a 16-bit value, and
 * a CRC lookup table filled once when the class loads.
 */
package com.belmetro.ota;

import com.belmetro.ble.ToolKit;

import java.util.Locale;

/**
 * XMODEM helpers for {@link OtaManager}: hex dump of replies, big-endian CRC placement and the
 * CRC-16/CCITT table (poly 0x1021).
 */
public class OtaHelper {

	/** crc16_table[i] is the CRC-16/CCITT (poly 0x1021) of byte i shifted into the high byte. */
	public static final int[] crc16_table = new int[256];

	static {
		for (int i = 0; i < 256; i++) {
			int crc = i << 8;
			for (int j = 0; j < 8; j++) {
				// Bits above bit 15 only move upward and never reach the 0x8000 test, so one mask
				// at the end is enough; for i = 1 the eighth shift applies the polynomial, giving
				// 0x1021.
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			crc16_table[i] = crc & 0xFFFF;
		}
	}

	/** Two upper-case hex digits per byte, e.g. {0x4f} gives "4F". */
	public static String bytesToHexString(byte[] src) {
		return ToolKit.bytesToHexString(src).toUpperCase(Locale.US);
	}

	/** Writes value at buf[index] (high byte) and buf[index + 1] (low byte). */
	public static void putShort(byte[] buf, short value, int index) {
		buf[index] = (byte) (value >> 8);
		buf[index + 1] = (byte) value;
	}
}
