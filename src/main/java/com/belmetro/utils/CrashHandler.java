/*
 * Eagerly created singleton that init installs as the process-wide default uncaught-exception
 * handler, keeping the handler it replaced. On a crash it first writes the report and then hands
 * the exception to that previous handler.
 */
package com.belmetro.utils;

import android.content.Context;
import android.os.Build;

import com.belmetro.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理: 把异常写入日志文件, 并把路径存入 "log_url", 下次启动时由 MainActivity 上传.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * Set by init; a crash before init makes the file write fail inside the try, and delegation
	 * still runs.
	 */
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) { // once a process: else it would hand a crash to itself
			// May be null when no handler was installed before; in that case uncaughtException
			// only writes the report.
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo2File(ex);
		// 交给系统默认处理 (结束进程)
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo2File(Throwable ex) {
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		printWriter.println("time=" + time);
		printWriter.println("model=" + Build.MODEL + ", sdk=" + Build.VERSION.SDK_INT);
		ex.printStackTrace(printWriter);
		// Closing flushes everything into the StringWriter before its text is read.
		printWriter.close();
		// Any failure while writing is caught here, so the crash still reaches the previous
		// handler.
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, "crash_" + time + ".log");
			FileWriter fw = new FileWriter(file);
			fw.write(writer.toString());
			fw.close();
			((MyApplication) mContext.getApplicationContext()).editCrashLogUrl(file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
