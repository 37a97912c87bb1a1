/*
 * Builds each outgoing packet in one call: it lays out the header and payload, then cmdCRC hashes
 * the payload and fills the CRC slot last, because the CRC depends on every payload byte. The
 * sequence counter is shared static state. GetCmdBytes is synchronized, so concurrent callers get
 * distinct sequence ids.
 */
package com.belmetro.ble;

import com.belmetro.ota.OtaHelper;

/**
 * Builds the packets written to the watch.
 * <p>
 * Header (8 bytes): 0xAB, flags (0x00 data; 0x10 ACK and 0x30 NACK are header-only), payload
 * length (2 bytes, big endian), CRC-16 of the payload (2 bytes, big endian), sequence id (2 bytes).
 * Payload: command, 0x00, key, value length (2 bytes, big endian), value.
 * <p>
 * The CRC is CRC-16/CCITT (poly 0x1021, initial value 0, table in {@link OtaHelper}) over the
 * payload, i.e. bytes 8 to the end.
 */
public class CmdManager {

	public static final int HEADER_LENGTH = 8;

	private static int sequence = 0;

	/**
	 * Whole packet for cmd/key with value (null is sent as an empty value), CRC filled in and the
	 * next sequence id.
	 */
	public static synchronized byte[] GetCmdBytes(byte cmd, byte key, byte[] value) {
		if (value == null) {
			value = new byte[0];
		}
		// The payload has five fixed bytes (command, 0x00, key and two length bytes) plus the
		// value. For example, a 3-byte value gives a payload of 8 and a 16-byte packet. Both
		// length fields keep only 16 bits, so the value must be at most 65530 bytes.
		int payloadLength = 5 + value.length;
		byte[] packet = new byte[HEADER_LENGTH + payloadLength];
		packet[0] = (byte) 0xAB;
		packet[1] = 0x00;
		packet[2] = (byte) (payloadLength >> 8);
		packet[3] = (byte) payloadLength;
		// The counter is incremented before use and kept to 16 bits. The first packet therefore
		// carries id 1, and the packet after id 65535 carries id 0.
		sequence = (sequence + 1) & 0xFFFF;
		packet[6] = (byte) (sequence >> 8);
		packet[7] = (byte) sequence;
		packet[8] = cmd;
		packet[9] = 0x00;
		packet[10] = key;
		packet[11] = (byte) (value.length >> 8);
		packet[12] = (byte) value.length;
		System.arraycopy(value, 0, packet, 13, value.length);
		return cmdCRC(packet);
	}

	/** Writes the CRC of packet's payload into packet[4..5] and returns packet. */
	public static byte[] cmdCRC(byte[] packet) {
		// For a header-only packet such as ACK or NACK the loop does not run, and the CRC written
		// is 0.
		int crc = 0;
		for (int i = HEADER_LENGTH; i < packet.length; i++) {
			// This is a table-driven CRC step: the high byte of crc XOR the input byte selects the
			// table entry. The & 0xFF also removes the sign extension of a negative Java byte.
			crc = ((crc << 8) ^ OtaHelper.crc16_table[((crc >> 8) ^ packet[i]) & 0xFF]) & 0xFFFF;
		}
		packet[4] = (byte) (crc >> 8);
		packet[5] = (byte) crc;
		return packet;
	}
}
