/*
 * Resolves the external-storage root once when constructed, then builds directories and files
 * beneath it. writeToSDfromInput chains the other helpers: createSDDir makes the folder under
 * SDPath, createSDFile creates the file from that folder's absolute path, and the stream is then
 * copied into the file. RandomLogWrited works on a path exactly as given and appends to it. I/O
 * errors are printed and swallowed, so writeToSDfromInput can still return the File after a copy
 * that failed partway.
 */
package com.belmetro.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * Ends with "/" so relative names can be appended directly; it stays null when storage is not
	 * mounted or its root directory does not exist.
	 */
	private String SDPath;

	public FileUtils() {
		// 得到当前外部存储设备的目录
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (Environment.getExternalStorageDirectory().exists()) {
				SDPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/";
			}
		}
	}

	/**
	 * 在SD卡上创建文件
	 */
	public File createSDFile(String fileName) {
		// Unlike the other helpers, the name is used as a complete path and SDPath is not
		// prepended.
		File file = new File(fileName);
		try {
			// The boolean result is ignored, so an existing file is left in place and returned
			// without error.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public File createSDDir(String dirName) {
		// dirName is relative to the storage root, for example "sma/logs" becomes
		// "<root>/sma/logs".
		File dir = new File(SDPath + dirName);
		// mkdirs also creates any missing parent directories, such as "sma" for "sma/logs".
		dir.mkdirs();
		return dir;
	}

	/**
	 * 判断SD卡上的文件夹是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPath + fileName);
		return file.exists();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public File writeToSDfromInput(String path, String fileName,
			InputStream inputStream) {
		File file = null;
		OutputStream outStream = null;
		try {
			File dirfile = createSDDir(path);
			// Uses the directory's absolute path so that SDPath is not applied a second time.
			file = createSDFile(dirfile.getAbsolutePath() + "/" + fileName);
			// Opening without append mode truncates any existing content.
			outStream = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			int len;
			// read returns -1 at end of stream; a 10000-byte input is written as 4096, 4096 and
			// then 1808 bytes.
			while ((len = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	public void RandomLogWrited(String pathDir, String content) {
		FileWriter fw = null;
		try { // true : 指定当文件存在的情况，直接打开该文件进行写入，而不覆盖源文件
			fw = new FileWriter(pathDir, true);
			// The newline is written before the content, so each entry starts on its own line and
			// the first entry is preceded by an empty line.
			fw.write("\n");
			fw.write(content);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
