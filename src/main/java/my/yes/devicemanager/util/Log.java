/*
 * Sends tagged log messages to Android logcat, to a text file on external storage, to both, or
 * nowhere, depending on the mode set by SetLogType. File output is asynchronous: the level methods
 * resolve the file through InitEnvironment, format a timestamped line and put it on a shared
 * queue. A background thread started by SetLogType drains that queue and appends each line, first
 * rotating the file into a backup once it passes the size limit. SetLogType must run before any
 * file logging, because it creates the queue.
 */
package my.yes.devicemanager.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class Log {

	/**
	 * Consumer side of the queue: blocks on the queue's monitor until QueueLogEntry adds and
	 * notifies, then appends one entry per loop.
	 */
	static class LogWritterThread extends Thread {

		public void run() {
			try {
				do {
					// Waiting under the same lock QueueLogEntry uses means no wakeup is lost; an
					// interrupt during wait throws and ends the thread.
					synchronized (logQueue) {
						if (logQueue.peek() == null) {
							logQueue.wait();
						}
					}
					
					// woken up, but the queue may still be empty
					if(logQueue.peek() == null)
						continue;
					
					LogEntry logEntry;
					synchronized (logQueue) {
					     logEntry = logQueue.poll();
					}
					
					// Rotation runs before the file is opened, so the entry lands in a fresh file
					// once the old one passed the limit.
					checkFileSize();
					FileWriter fw = null;
					try {
						// Append mode keeps earlier lines, and the file is opened and closed for
						// each entry; any exception is swallowed, so that entry is lost.
						fw = new FileWriter(log_fullpath, true);

						fw.write(logEntry.getMessage());
						fw.close();

					} catch (Exception e) {

					} finally {
						try {
							if (null != fw)
								fw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
				} while (!Thread.interrupted());

			} catch (InterruptedException e) {
				// interrupted while waiting: the writer thread ends
			}

		}
	}

	/**
	 * Both are created in SetLogType; QueueLogEntry locks on logQueue, so it is null until that
	 * call.
	 */
	static private LogWritterThread logWritterThread;
	static private Queue<LogEntry> logQueue;

	static private String rootdir = Environment.getExternalStorageDirectory().getAbsolutePath();

	private static final String path_separator = "/";
	private static final int MAX_SIZE_KB = 500;
	private static final int ADVANCE_MAX_SIZE_KB = 2500;
	private static int maxFileSize = 0;
	private static String log_backupPath = "";
	/**
	 * Stays empty until InitEnvironment succeeds; the writer and rotation both read it.
	 */
	private static String log_fullpath = "";
	private static String lastpreFix = "";

	private static String path_name = "YesDevManager/log";
	private static String file_name = "";

	public static final int LOGTYPE_LOGCAT = 0;
	public static final int LOGTYPE_FILE = 1;
	public static final int LOGTYPE_ALL = 2;
	public static final int LOGTYPE_NONE = 3;

	private static int log_type = LOGTYPE_NONE;

	/**
	 * Each call creates a new queue and starts another writer thread.
	 */
	public static void SetLogType(int logType,boolean enabelAdvanceFile) {
		log_type = logType;
		if(enabelAdvanceFile)
			maxFileSize = ADVANCE_MAX_SIZE_KB;
		else
			maxFileSize = MAX_SIZE_KB;
		logQueue = new LinkedBlockingQueue<LogEntry>();
		logWritterThread = new LogWritterThread();
		logWritterThread.start();
	}

	public static void SetFileName(String filename) {
		file_name = filename;
	}

	/**
	 * log_fullpath starts as an empty string, so before InitEnvironment this returns empty text,
	 * not null.
	 */
	public static String GetLogFilePath() {
		if (null != log_fullpath)
			return log_fullpath;
		return null;
	}

	public static String GetBackupLogFilePath() {
		if (!log_backupPath.isEmpty())
			return log_backupPath;
		else {
			log_backupPath = GetLogPath() + "Yes_dev_managerBackup.txt";
			return log_backupPath;
		}
	}
	
	/**
	 * Returns the log directory with a trailing separator and creates it if absent; an empty
	 * path_name or an exception falls back to the storage root.
	 */
	public static String GetLogPath() {
		if (!path_name.equals("")) {
			String logpath = rootdir + path_separator + path_name + path_separator;
			try {
				File pathfile = new File(logpath);
				if (!pathfile.exists()) {
					pathfile.mkdirs();
				}
				return logpath;
			} catch (Exception e) {
				return rootdir + path_separator;
			}

		} else {
			return rootdir + path_separator;
		}
	}

	private static boolean hasSdcard() {
		try{
			String sdState = Environment.getExternalStorageState();
			// Only the mounted state counts; any other state or an exception gives false.
			if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
				return false;
			}
			return true;
		}
		catch(Exception e) {
			return false;
		}
		
	}

	private static boolean InitEnvironment() {
		boolean ret = true;
		if (hasSdcard() == false)
			return false;
		String logDir = GetLogPath();
		// On the first call lastpreFix is empty, so file_name becomes Yes_dev_manager.txt even if
		// SetFileName ran earlier; later SetFileName values are kept.
		if (file_name.equals("") || lastpreFix.equals("Yes_dev_manager") == false) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			file_name = "Yes_dev_manager" + ".txt";
			lastpreFix = "Yes_dev_manager"; 
		}

		// Creating the file here lets the writer append; failure returns false and the caller
		// skips file output.
		File logfile = new File(logDir + file_name);
		if (!logfile.exists()) {
			try {
				logfile.createNewFile();
			} catch (IOException e) {
				return false;
			}
		}
		
		log_fullpath = logDir + file_name;

		return ret;
	}

	// rotate the log into the backup file once it exceeds the size limit
	private static void checkFileSize() {
		File file = new File(log_fullpath);
		Long filesize = file.length();
		// maxFileSize is in kilobytes: 500 gives 512000 bytes, 2500 gives 2560000; while it is 0
		// any non-empty file rotates.
		if (filesize > maxFileSize * 1024) {
			createBackupFile();
			try {
				file = new File(log_fullpath);
				file.createNewFile();
			} catch (IOException e) {			
			}
		}
	}

	private static void createBackupFile() {
		File backupFile = new File(GetBackupLogFilePath());
		// A non-empty old backup is deleted so the rename can take its place, keeping one backup
		// generation.
		if (backupFile.length() > 0)
			backupFile.delete();
		File originFile = new File(log_fullpath);
		originFile.renameTo(backupFile);
	}
	
	public static void QueueLogEntry(String message){
		LogEntry logEntry = new LogEntry(message);	
		// Adding and notifying inside this lock makes the writer either see the entry or already
		// be waiting for it.
		synchronized (logQueue) {
		     logQueue.add(logEntry);
		     logQueue.notifyAll();
		}
	}

	private static void WriteFileLog(String msg,String logType,String TAG) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		Date date = new Date();
		// Line format is timestamp:level:tag:message ending in CRLF, e.g.
		// <timestamp>:info:Net:up\r\n.
		QueueLogEntry(df.format(date) + ":"+logType+":" + TAG + ":" + msg + "\r\n");
	}
	
	public static void debug(String tag,String msg)
	{
		// Printed to stdout on every call, even in LOGTYPE_NONE.
		System.out.println(tag + "::" + msg);
		if(log_type == LOGTYPE_NONE)
			return;
		// File-only mode checks storage first; LOGTYPE_ALL checks it inside the switch after
		// logcat, so logcat output appears even when storage is unavailable.
		if(log_type == LOGTYPE_FILE && InitEnvironment() == false)
			return;
		
		switch (log_type) {
			case LOGTYPE_LOGCAT:
				android.util.Log.d(tag, msg);
				break;
			case LOGTYPE_FILE:
				WriteFileLog(msg,"debug",tag);
				break;
			case LOGTYPE_ALL:
				android.util.Log.d(tag, msg);
				if(log_type == LOGTYPE_ALL && InitEnvironment() == false)
					return;
				WriteFileLog(msg,"debug",tag);
		}
		
	}
	
	public static void info(String tag,String msg )
	{	
		if(log_type == LOGTYPE_NONE)
			return;
		if(log_type == LOGTYPE_FILE && InitEnvironment() == false)
			return;
		switch (log_type) {
			case LOGTYPE_LOGCAT:
				android.util.Log.i(tag, msg);
				break;
			case LOGTYPE_FILE:
				WriteFileLog(msg,"info",tag);
				break;
			case LOGTYPE_ALL:
				android.util.Log.i(tag, msg);
				if(log_type == LOGTYPE_ALL && InitEnvironment() == false)
					return;
				WriteFileLog(msg,"info",tag);
		}
		
	}
	
	public static void warning(String tag,String msg )
	{	
		if(log_type == LOGTYPE_NONE)
			return;
		if(log_type == LOGTYPE_FILE && InitEnvironment() == false)
			return;
		switch (log_type) {
			case LOGTYPE_LOGCAT:
				android.util.Log.w(tag, msg);
				break;
			case LOGTYPE_FILE:
				WriteFileLog(msg,"warning",tag);
				break;
			case LOGTYPE_ALL:
				android.util.Log.w(tag, msg);
				if(log_type == LOGTYPE_ALL && InitEnvironment() == false)
					return;
				WriteFileLog(msg,"warning",tag);
		}		
	}
	
	public static void error(String tag,String msg )
	{	
		if(log_type == LOGTYPE_NONE)
			return;
		if(log_type == LOGTYPE_FILE && InitEnvironment() == false)
			return;
		switch (log_type) {
			case LOGTYPE_LOGCAT:
				android.util.Log.e(tag, msg);
				break;
			case LOGTYPE_FILE:
				WriteFileLog(msg,"error",tag);
				break;
			case LOGTYPE_ALL:
				android.util.Log.e(tag, msg);
				if(log_type == LOGTYPE_ALL && InitEnvironment() == false)
					return;
				WriteFileLog(msg,"error",tag);
		}
		
	}

	/**
	 * Deletes any existing Yes_Device_Info.txt and creates an empty one, returning its path, or
	 * null when storage is not mounted or creation fails.
	 */
	public static String createDeviceInfoFile()
	{
		if (hasSdcard() == false)
			return null;
		
		String logDir = GetLogPath();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String f = simpleDateFormat.format(date);
		String nameString = "Yes_Device_Info";
		String fileName = nameString + ".txt";
		File logfile = new File(logDir + fileName);
		if (!logfile.exists()) {
			try {
				logfile.createNewFile();
			} catch (IOException e) {
				return null;
			}
		} else {
			try {
				logfile.delete();		
				logfile = new File(logDir + fileName);
				logfile.createNewFile();
			} catch (IOException e) {
				return null;
			}
		}
		return logDir + fileName;
	}

	public static String createPingTestFile()
	{
		if (hasSdcard() == false)
			return null;

		String logDir = GetLogPath();
		String fileName = "YDM_Ping_Test" + ".txt";
		File logfile = new File(logDir + fileName);
		if (!logfile.exists()) {
			try {
				logfile.createNewFile();
			} catch (IOException e) {
				return null;
			}
		} else {
			try {
				logfile.delete();
				logfile = new File(logDir + fileName);
				logfile.createNewFile();
			} catch (IOException e) {
				return null;
			}
		}
		return logDir + fileName;
	}
	
	/**
	 * Only builds the path; GetLogPath creates the directory, but the file itself is not created.
	 */
	public static String getSDKLogFilePath()
	{
		if(hasSdcard() == false)
			return null;
		return GetLogPath() + "Yes_Dev_SDK" + ".txt";
	}
}
