/*
 * Saves a byte array as "<account>.txt" under sma/logs on external storage, replacing any earlier
 * file with that name. The bytes are wrapped in a stream and handed to
 * FileUtils.writeToSDfromInput. Nothing is written when storage is not mounted.
 */
package com.belmetro.tools;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;

public class LogTools {
	private FileUtils fileUtils = new FileUtils();

	public LogTools() {}
	/**
	 * 写入日志数据
	 */
	public void writeLogs(String account,byte[] logs){
		String logName = null;
		if(account == null){
			// A null account maps to "welcome.txt".
			logName = "welcome"+".txt";
		}else{
			logName = account+".txt";
		}
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (Environment.getExternalStorageDirectory().exists()) {
				String logDIR = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/sma/logs/";
				File tempfile = new File(logDIR, logName);
				if(tempfile.isFile() && tempfile.exists()){
					// Deleting the old file first means the write below starts from a newly
					// created file.
					tempfile.delete();
				}
				ByteArrayInputStream in = new ByteArrayInputStream(logs);
				// This relative path matches logDIR, because FileUtils prefixes it with the
				// storage root.
				fileUtils.writeToSDfromInput("sma/logs", logName, in);
			}
		}

	}
	
	/**
	 * 将日志信息转换为字节数组
	 * @param logs
	 * @return
	 */
	public byte[] log2bytes(String logs){
		// Uses the platform default charset.
		return logs.getBytes();
	}
}
