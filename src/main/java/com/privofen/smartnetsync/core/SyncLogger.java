/*
 * Static logging helpers that share a lazily resolved log directory. logException and logEvent
 * append plain-text entries to one shared log file, trimming it once it grows large, and mirror
 * each entry to logcat. saveEncryptedLog keeps a separate per-enterprise file named after the
 * enterprise code: it decrypts the whole file through readLog, shortens it, appends the entry and
 * writes it back re-encrypted with the enterprise's AES key, IV and id via CipherWrapper. Methods
 * catch their errors and print or toast them rather than throw.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.util.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class SyncLogger {
    /**
     * Empty means not yet resolved; the first resolveLogDirectory call fills it and later calls
     * reuse it.
     */
    public static String logDirectory = "";
    public static String logTag = "";

    public static String getLogTag() {
        return logTag;
    }

    /**
     * Tries the cached directory, then internal storage, then external; from KITKAT on the storage
     * root is used as is, earlier versions add "/<package>/files". With no storage available it
     * throws SyncException with a localized message.
     */
    private static String resolveLogDirectory(Context context) throws SyncException {
        String pathname;

        if (!logDirectory.equals("")) {
            pathname = logDirectory;
        } else if (FileUtils.isInternalSdAvailable(context)) {
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                logDirectory = FileUtils.internalRootDir(context);
            } else {
                logDirectory = FileUtils.internalRootDir(context) + "/" + context.getPackageName() + "/files";
            }
            pathname = logDirectory;
        } else {
            if (FileUtils.isExternalSdAvailable(context)) {
                if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                    logDirectory = FileUtils.externalRootDir(context);
                } else {
                    logDirectory = FileUtils.externalRootDir(context) + "/" + context.getPackageName() + "/files";
                }
                pathname = logDirectory;
            } else {
                throw new SyncException(context.getString(R.string.setting_result_cannot_no_sdcard));
            }
        }

        return pathname;
    }

    /**
     * Returns "" if the enterprise cipher cannot be built or encryption fails, and
     * saveEncryptedLog then writes that empty string as the file.
     */
    public static String encryptValue(Context context, EnterpriseItem item, String value) {
        String encrypt = "";
        try {
            CipherWrapper cipher = new CipherWrapper(context, item.aes256Key, item.aes256Iv, String.valueOf(item.enterpriseId));
            encrypt = cipher.encrypt(value);
        } catch (SyncException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return encrypt;
    }

    /**
     * Finds the enterprise by userID, reads its whole log file and decrypts it; returns "" when
     * the file does not exist, and also after any failure, which is toasted.
     */
    public static String readLog(Context context, String userID) {
        BufferedReader reader = null;
        FileReader fileReader = null;

        String value = "";

        try {
            ContentDatabase db = new ContentDatabase(context, "SmartNetsyncDB");
            EnterpriseItem item = db.getEnterpriseByCode(userID);

            String enterpriseCode = item.enterpriseCode;
			String file = FileUtils.getFilePath(context, enterpriseCode + "." + "txt");

			if (FileUtils.fileExists(file)) {
				fileReader = new FileReader(file);
				reader = new BufferedReader(fileReader);

				String line = "";
				String outString = "";
				boolean firstLine = true;

				// Lines are rejoined with "\n" and no trailing newline, so single-line Base64 text
				// reaches the decryptor unchanged.
				while ((line = reader.readLine()) != null) {
					if (firstLine) {
						outString += line;
						firstLine = false;
					} else {
						outString += "\n" + line;
					}
				}

                reader.close();
                fileReader.close();

                // The readers are closed before decrypting, so a decryption failure cannot leave
                // the file open.
                value = decryptValue(context, item, outString);
			}
		} catch (FileNotFoundException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (IOException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (Exception ex) {
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
			ex.printStackTrace();
		}

        return value;
	}

	/**
	 * Appends the exception's stack trace to InkaLog.txt and writes it to logcat.
	 */
	public static void logException(Context context, String tag, Exception ex) {
        File file = null;

        FileWriter writer = null;

		String curDate = null;
		String innerTag = null;
		String innerStackTrance = null;

        try {
            ex.printStackTrace();

            // A SyncException here, when no storage is available, skips both writing and logcat.
            String pathname = resolveLogDirectory(context);

            pathname += "/" + "InkaLog.txt";

            file = new File(pathname);

            // trim the log once it grows past 6000 bytes, keeping its newest 1500 chars
            if (file.length() > (3000 * 2)) {
                try {
                    char[] buf = new char[(3000 * 2)];
                    FileReader fisReader = new FileReader(file);
                    // file.length() is in bytes, e.g. an 8000-byte file skips 2000 and reads the
                    // last 6000 characters; writing then starts at 6000 - 1500 = 4500 for 1500
                    // characters, and a short read of 1000 writes all 1000 from offset 0.
                    fisReader.skip(file.length() - buf.length);
                    int read = Math.max(fisReader.read(buf, 0, buf.length), 0);
                    fisReader.close();

                    // A FileWriter without the append flag truncates the file before the kept tail
                    // is written.
                    file = new File(pathname);
                    FileWriter os = new FileWriter(file);
                    os.write(buf, Math.max(read - 3000 / 2, 0), Math.min(read, 3000 / 2));
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }

            // write log
            innerTag = tag + "\n";
            // toLocaleString formats the time in the device's locale, so entry dates differ
            // between devices.
            curDate = new Date().toLocaleString() + "\n";
            innerStackTrance = "";

            StackTraceElement[] stackElements = ex.getStackTrace();
            for (StackTraceElement element : stackElements) {
                innerStackTrance += element.toString() + "\n";
            }

            // Each entry is the tag line, the date line, one line per stack frame, the exception's
            // toString and a blank line.
            String msg = innerTag + curDate + innerStackTrance;
            String exception = ex.toString();
            msg += exception + "\n" + "\n";

            writer = new FileWriter(file, true);
            writer.append(msg);
            writer.flush();
            writer.close();

            // Only the tag and exception text go to logcat, at error level under a fixed tag.
            Log.e("PALLYCON_LOG_TAG", tag + ":" + exception);
        } catch (SyncException ex1) {
            ex1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex2) {
            ex2.printStackTrace();
		} finally {
			// Closes the writer when an exception came between opening and closing it; closing it
			// a second time has no effect.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same directory, trimming and file as logException; the entry is the type, date, message and
	 * detail lines plus a blank line.
	 */
	public static void logEvent(Context context, String pLogType, String pMessage, String pDetail) {
		File file = null;

		FileWriter writer = null;
		String curDate = null;

		try {
            String pathname = resolveLogDirectory(context);

            pathname += "/" + "InkaLog.txt";

			file = new File(pathname);

			// trim the log once it grows past 6000 bytes, keeping its newest 1500 chars
			if (file.length() > (3000 * 2)) {
				try {
					char[] buf = new char[(3000 * 2)];
					FileReader fisReader = new FileReader(file);
					fisReader.skip(file.length() - buf.length);
					int read = Math.max(fisReader.read(buf, 0, buf.length), 0);
					fisReader.close();

					file = new File(pathname);
					FileWriter os = new FileWriter(file);
					os.write(buf, Math.max(read - 3000 / 2, 0), Math.min(read, 3000 / 2));
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception ex2) {
                    ex2.printStackTrace();
				}
			}

			// write log
			String msg = pLogType + "\n";
			curDate = new Date().toLocaleString() + "\n";

			msg += curDate + pMessage + "\n";
			msg += pDetail + "\n" + "\n";

			writer = new FileWriter(file, true);
			writer.append(msg);
			writer.flush();
			writer.close();

            String checkDetailData = FileUtils.toLogcatText(pMessage);
            String logcatMsg = pLogType + ":" + checkDetailData;
            // A null detail is written to the file as "null" but then throws here, so that event
            // never reaches logcat.
            if (!pDetail.equals("")) {
                logcatMsg += " - " + pDetail;
            }
            // APPROACH and FINISH events are logged at debug level, every other type at info.
            if (pLogType.equals("APPROACH") || pLogType.equals("FINISH")) {
                Log.d("PALLYCON_LOG_TAG", logcatMsg);
            } else {
                Log.i("PALLYCON_LOG_TAG", logcatMsg);
            }
		} catch (SyncException ex1) {
            ex1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex2) {
            ex2.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The whole decrypted history is rewritten on each call, so the entry lands in the file only
	 * if reading, encrypting and writing all succeed.
	 */
	public static void saveEncryptedLog(Context context, String userID, String pLogType, String pMessage, String pDetail) {
        BufferedWriter bufWriter = null;
        FileWriter writer = null;

		File file = null;
		String curDate = "";

		try {
            ContentDatabase db = new ContentDatabase(context, "SmartNetsyncDB");
            EnterpriseItem item = db.getEnterpriseByCode(userID);

            String enterpriseCode = item.enterpriseCode;
            String filepath = FileUtils.getFilePath(context, enterpriseCode + "." + "txt");
			String logEntry = null;
			String value = "";

            if (enterpriseCode.equals("RI_CLOUD_DEMO") || enterpriseCode.equals("DEMO2") || !enterpriseCode.equals("DEMO3")) {
            }

            curDate = new Date().toLocaleString() + "\n";

            logEntry = pLogType + "\n";
            logEntry += curDate + pMessage + "\n";
            logEntry += pDetail + "\n" + "\n";

            // An unreadable or undecryptable file comes back as "", so the history restarts with
            // only this entry.
            value = readLog(context, userID);
            value = truncateText(value);
            value += logEntry;

			String encryptedLog = encryptValue(context, item, value);

            file = new File(filepath);
            // false overwrites, since the file holds a single ciphertext of the whole log.
            writer = new FileWriter(file, false);
            bufWriter = new BufferedWriter(writer);
			bufWriter.write(encryptedLog);
			bufWriter.flush();
			bufWriter.close();
		} catch (SyncException ex1) {
			ex1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex2) {
			ex2.printStackTrace();
		}
	}

	/**
	 * Above 3000 characters the first 1500 are dropped, e.g. 3500 characters become 2000; shorter
	 * text is returned unchanged.
	 */
	private static String truncateText(String value) {
		if (value.length() > (3000 * 1)) {
			value = value.substring((3000 * 1) / 2);
		}
		return value;
	}

	/**
	 * Returns "" on any failure, including a wrong key or a damaged file, instead of throwing.
	 */
	protected static String decryptValue(Context context, EnterpriseItem item,  String value) {
        String decrypt = "";

        try {
            CipherWrapper cipher = new CipherWrapper(context, item.aes256Key, item.aes256Iv, String.valueOf(item.enterpriseId));
            decrypt = cipher.decrypt(value);
        } catch (SyncException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return decrypt;
    }

	/**
	 * An empty string leaves the current tag unchanged; a null argument throws
	 * NullPointerException.
	 */
	public static void setLogTag(String logging) {
		if (!logging.equals("")) {
            logTag = logging;
        }
	}
}
