/* Stand-in for the cloud SDK's Crc16Util: CRC-16/CCITT (poly 0x1021, init 0xFFFF) over the first len bytes. */
package com.bradalin.utils;

public class Crc16Util {
    public static short GetCrc16(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; data != null && i < len; i++) {
            crc ^= (data[i] & 0xff) << 8;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return (short) crc;
    }
}
