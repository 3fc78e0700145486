/*
 * Static helpers for copying, saving, reading, moving, listing and deleting files and directories
 * through java.io. The save methods validate their target, then delegate to saveByteArray or to
 * write, which pumps bytes in 8192-byte chunks. The read methods return a whole file as bytes,
 * text or a StringBuffer. The close helpers log failures through VKCLogManager instead of
 * throwing, so the other methods call them from finally blocks. The class keeps no state, so calls
 * need no particular order.
 */
package vkc.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

import vkc.misc.VKCLogManager;

/**
 * provides some common methods to
 * the file system
 *
 */

public final class FileUtils {

	private FileUtils() {
		// prevent instantiation
	}

	/**
	 * Copies a single file, or a whole directory tree, into the destination. Both paths are made
	 * canonical first, so the checks and the relative paths below compare resolved locations.
	 */
	public static final void copyFile(File source, File destination) throws
			IOException, IllegalArgumentException {
		source = source.getCanonicalFile();
		destination = destination.getCanonicalFile();
		if (!source.exists())
			throw new IOException("source file does not exists: " + source);
		if (!source.canRead())
			throw new IOException("source file is not readable: " + source);
		if (destination.exists() && !destination.canWrite())
			throw new IOException(
					"can write to existing destination file: " + destination);
		if (source.isDirectory() && destination.isFile())
			throw new IllegalArgumentException(
					"cannot copy source directory '" + source + "'" +
							"into existing file '" + destination + "'");
		// A file source with a destination that is missing or is a plain file is copied to that
		// exact path; a file source with a directory destination lands inside it under its own
		// name.
		if (source.isFile() && !destination.isDirectory()) {
			copyFileToFile(source, destination);
			return;
		}
		if (source.isFile() && destination.isDirectory()) {
			copyFileToFile(source, new File(destination, source.getName()));
			return;
		}
		// From here on the source is a directory. The vector is a FIFO queue of File arrays, so
		// the tree is walked breadth-first, one directory listing at a time.
		Vector v = new Vector();
		File[] files = source.listFiles();
		v.addElement(files);

		String basePath = source.getCanonicalPath();
		int basePathLength = basePath.length();
		String str = null;
		File d = null;
		// The destination root is created before any child is written, because copyFileToFile does
		// not create parent directories.
		destination.mkdirs();

		while (v.size() > 0) {
			files = (File[]) v.remove(0);
			for (int i = 0; i < files.length; i++) {
				str = files[i].getCanonicalPath();
				// Stripping the canonical source prefix leaves the path relative to the source
				// root. For example, source /a/src and file /a/src/x/y.txt give "/x/y.txt", and
				// new File(destination, "/x/y.txt") resolves under destination as x/y.txt.
				str = str.substring(basePathLength);
				if (files[i].isDirectory()) {
					// A subdirectory's listing is queued and its target directory is created now,
					// so its files can be written when the queue reaches them.
					v.addElement(files[i].listFiles());
					d = new File(destination, str);
					d.mkdirs();
				} else {
					d = new File(destination, str);
					copyFileToFile(files[i], d);
				}
			}
		}
	}

	/**
	 * Streams the source bytes into the destination through an 8192-byte buffer. Both streams are
	 * closed in the finally block even if a read or write throws.
	 */
	private static final void copyFileToFile(File source, File destination)
			throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(source));
			if (!destination.exists())
				destination.createNewFile();
			out = new BufferedOutputStream(new FileOutputStream(destination));

			int chunkSize = 8192;
			byte[] chunk = new byte[chunkSize];
			int readBytes = 0;
			// The loop continues only while available() reports buffered or readable bytes. Each
			// pass writes exactly the count that read returned.
			while (in.available() > 0) {
				readBytes = in.read(chunk, 0, chunkSize);
				out.write(chunk, 0, readBytes);
			}
			out.flush();
		} finally {
			if (in != null)
				closeInputStream(in);
			if (out != null)
				closeOutputStream(out);
		}
	}

	/**
	 * saves the specified byte array as file.
	 *
	 * @param file      the File object of the file to save.
	 * @param data      the byte data to store.
	 * @param overwrite if true, overwrite existing file else the save-operation will be aborted.
	 * @throws IOException              only if errors in the process occur.
	 * @throws IllegalArgumentException if method-parameters are null or invalid
	 */
	public static final void saveByteArray(File file, byte[] data,
										   boolean overwrite) throws
			IOException, IllegalArgumentException {
		// Argument checks come first: a null file or empty data is rejected before the file system
		// is touched.
		if (file == null)
			throw new IllegalArgumentException("file must not be null");
		if (data == null || data.length == 0)
			throw new IllegalArgumentException(
					"no data specified for file: " + file);
		// An existing directory is never replaced. An existing file is deleted only when overwrite
		// is true; otherwise the call fails, leaving the file as it was.
		if (file.exists()) {
			if (file.isDirectory()) {
				throw new IOException(
						"can't write data to existing directory: " + file);
			}
			if (overwrite) {
				if (!file.delete()) {
					throw new IOException(
							"could not delete existing file: " + file);
				}
			} else {
				throw new IOException("can't overwrite existing file: " + file);
			}
		}
		BufferedOutputStream bw = null;
		try {
			bw = new BufferedOutputStream(new FileOutputStream(file));
			bw.write(data, 0, data.length);
			bw.flush();
		} finally {
			// closeOutputStream flushes and closes without throwing and ignores null, so a failed
			// FileOutputStream constructor (bw still null) is harmless here.
			closeOutputStream(bw);
		}
	}

	/**
	 * Save the specified byte array as file
	 *
	 * @param file      path and name of the file to save
	 * @param data      the byte data to store
	 * @param overwrite if true, overwrite existing file
	 * @throws IOException              only if errors in the process occur.
	 * @throws IllegalArgumentException if method-parameters are null or invalid
	 */
	public static void saveByteArray(String file, byte[] data,
									 boolean overwrite) throws IOException,
			IllegalArgumentException {
		// The path string is wrapped unchanged; every validation happens in the File overload.
		saveByteArray(new File(file), data, overwrite);
	}

	/**
	 * Same existence and overwrite rules as saveByteArray, but copies from a stream through write.
	 * The input stream is not closed here, so the caller keeps ownership of it.
	 */
	public static final void saveInputStream(File file, InputStream data,
											 boolean overwrite) throws
			IOException, IllegalArgumentException {
		if (file == null)
			throw new IllegalArgumentException("file must not be null");
		// A stream whose available() returns 0 at call time is treated as having no data.
		if (data == null || data.available() == 0)
			throw new IllegalArgumentException(
					"no data specified for file: " + file);
		if (file.exists()) {
			if (file.isDirectory())
				throw new IOException(
						"can't write data to existing directory: " + file);
			if (overwrite) {
				if (!file.delete())
					throw new IOException(
							"could not delete existing file: " + file);
			} else {
				throw new IOException("can't overwrite existing file: " + file);
			}
		}
		OutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
		write(data, fos);
		// The output stream is closed only on the normal path; if write throws, this line is
		// skipped.
		fos.close();
	}

	public static final void saveString(File file, String data,
										boolean overwrite) throws
			IllegalArgumentException, IOException {
		if (data == null || data.length() == 0)
			throw new IllegalArgumentException("string to save must not be null");
		// getBytes uses the platform default charset, so the bytes on disk depend on the JVM's
		// settings.
		saveByteArray(file, data.getBytes(), overwrite);
	}

	public static final void saveString(String file, String data,
										boolean overwrite) throws
			IllegalArgumentException, IOException {
		if (data == null || data.length() == 0)
			throw new IllegalArgumentException(
					"string to save must not be null or empty");
		// Unlike the File overload, this one also rejects a null or empty file name before
		// building the File.
		if (file == null || file.length() == 0)
			throw new IllegalArgumentException(
					"file name must not be null or empty");
		saveByteArray(new File(file), data.getBytes(), overwrite);
	}

	public static void saveStringBuffer(File file, StringBuffer data,
										boolean overwrite) throws
			IllegalArgumentException, IOException {
		if (data == null || data.length() == 0)
			throw new IllegalArgumentException(
					"stringbuffer to save must not be null or empty");
		// The buffer is converted with the platform default charset, as in saveString.
		saveByteArray(file, data.toString().getBytes(), overwrite);
	}

	public static byte[] getFileAsByteArray(File file) throws IOException,
			IllegalArgumentException {
		if (file == null)
			throw new IllegalArgumentException("file must not be null");
		if (!file.exists())
			throw new IOException("file does not exists: " + file);
		if (file.isDirectory())
			throw new IllegalArgumentException(
					"file point to a directory: " + file);
		// File.length() returns 0 both for an empty file and for some unreadable entries, so
		// either case is reported as having no content.
		long length = file.length();
		if (length <= 0)
			throw new IOException(
					"file exists but has no content: " + file);
		// A byte array is indexed by int, so files above Integer.MAX_VALUE bytes cannot be held in
		// one array.
		if (length > Integer.MAX_VALUE)
			throw new IOException(
					"file size exceeds internal arraysize limit: " + file + " > " + Integer.MAX_VALUE);
		BufferedInputStream bis = null;
		try {
			// The array is sized from the length on disk, and the whole file is requested in a
			// single read call.
			int fLength = (int) length;
			bis = new BufferedInputStream(new FileInputStream(file));
			byte[] data = new byte[fLength];
			int read = bis.read(data, 0, fLength);
			bis.close();
			// bis is nulled after the explicit close so the finally block does not close it a
			// second time.
			bis = null;
			// A short read throws rather than returning a partly filled array. For example, a
			// 10000-byte file for which read returns 8192 ends in an IOException.
			if (read != fLength) {
				throw new IOException("error reading file '" + file + "', " +
						read + " != " + fLength);
			}
			return data;
		} finally {
			if (bis != null)
				closeInputStream(bis);
		}
	}

	public static final StringBuffer getFileAsStringBuffer(File file) throws
			IOException, IllegalArgumentException {
		if (file == null)
			throw new IllegalArgumentException("file must not be null");
		if (!file.exists()) {
			throw new IOException("file does not exists: " + file);
		}
		if (file.isDirectory()) {
			throw new IllegalArgumentException(
					"file points to a directory: " + file);
		}
		// The length is cast to int before the check, and it sizes the char buffer, since a file
		// never decodes to more chars than it has bytes.
		int length = (int) file.length();
		if (length <= 0) {
			throw new IOException(
					"file exists but has no content: " + file);
		}
		// Converting the bytes to a StringBuffer.
		BufferedReader reader = null;
		try {
			char[] c = new char[length];
			// FileReader decodes with the platform default charset. The read loop appends each
			// chunk until read returns -1, so one pass or several both produce the full text.
			reader = new BufferedReader(new FileReader(file));
			StringBuffer sb = new StringBuffer();
			int read;
			while ((read = reader.read(c, 0, length)) != -1) {
				sb.append(c, 0, read);
			}
			return sb;
		} finally {
			if (reader != null) {
				closeReader(reader);
			}
		}
	}

	public static String getFileAsString(File file) throws IOException,
			IllegalArgumentException {
		// Decodes the whole byte array with the platform default charset and inherits every check
		// and exception of getFileAsByteArray.
		return new String(getFileAsByteArray(file));
	}

	/**
	 * Move file from source to target
	 *
	 * @param source    path of the file to move
	 * @param target    path of the new location of the file
	 * @param overwrite if true, overwrite a file in the target dir
	 * @throws IllegalArgumentException if method-parameters are null or invalid
	 * @throws IOException              only if errors in the process occur.
	 */
	public static void moveFile(File source, File target, boolean overwrite)
			throws IllegalArgumentException, IOException {
		// Only a plain, existing source file can be moved; a directory source is rejected with
		// IllegalArgumentException.
		if (source == null) {
			throw new IllegalArgumentException(
					"source file must not be null");
		}
		if (!source.exists()) {
			throw new IOException("source file not found: " + source);
		}
		if (source.isDirectory()) {
			throw new IllegalArgumentException(
					"source points to directory. can only move files");
		}
		if (target == null) {
			throw new IllegalArgumentException(
					"target file must not be null");
		}
		if (target.exists()) {
			if (target.isDirectory()) {
				throw new IllegalArgumentException(
						"target point to a existing directory: " + target);
			}
			// With overwrite set, the target is deleted, and any remaining copy is retried once a
			// second. The loop breaks as soon as the target is gone or a delete succeeds.
			if (overwrite) {
				target.delete();
				int count = 0;
				while (count < 50) {
					if (count == 50) {
						throw new IOException(
								"target file exists but could not be deleted "
								+ "after 50 retries: " + target);
					}

					if (target.exists()) {
						if (!target.delete()) {
							try {
								Thread.sleep(1000);
								count++;
							} catch (InterruptedException iex) {
								// An interrupt during the wait is turned into an IOException, so
								// callers only need to handle one exception type.
								throw new IOException(
										"target could not be removed due to interruption");
							}
						} else {
							break;
						}
					} else {
						break;
					}
				}
			} else {
				throw new IOException(
						"can't overwrite existing destination file: " + target);
			}
		}
		// Missing parent directories of the target are created, because renameTo does not create
		// them.
		File parent = target.getParentFile();
		if (parent != null) {
			if (!parent.exists()) {
				if (!parent.mkdirs()) {
					throw new IOException(
							"directory for target file could not " +
									"be created: " + parent);
				}
			}
		}
		// renameTo is retried with a one-second pause after each failure. count rises only after a
		// failed attempt, so the fiftieth failure makes count reach 50 and the next pass throws,
		// after roughly fifty seconds of waiting.
		int count = 0;
		while (true) {
			if (count == 50) {
				throw new IOException("source file '" + source +
						"' could not be moved to '" + target +
						"' after 50 retries ... aborting");
			}
			if (!source.renameTo(target)) {
				try {
					Thread.sleep(1000);
					count++;
				} catch (InterruptedException iex) {
					throw new IOException(
							"source file could not be moved due to interruption");
				}
			} else {
				break;
			}
		}
	}

	/**
	 * closes the given input stream.
	 * this is a null-safe close() method-wrapper pair.
	 * the close operation causes no exceptions.
	 *
	 * @param is the input stream to close.
	 */
	public static void closeInputStream(InputStream is) {
		try {
			if (is != null)
				is.close();
		} catch (Exception ex) {
			VKCLogManager.errorLog(
					FileUtils.class,
					"", ex.getMessage(), ex);
		}
	}

	/**
	 * closes the given output stream.
	 * this is a null-safe close() method-wrapper pair.
	 * the close operation causes no exceptions.
	 *
	 * @param os the output stream to close.
	 */
	public static final void closeOutputStream(OutputStream os) {
		try {
			// Flushing before close pushes any buffered bytes to the stream. Any exception from
			// either call is logged and not rethrown.
			if (os != null) {
				os.flush();
				os.close();
			}
		} catch (Exception ex) {
			VKCLogManager.errorLog(
					FileUtils.class,
					"", ex.getMessage(), ex);
		}
	}

	/**
	 * Closes the reader if it is not null, and logs any exception instead of propagating it, in
	 * the same way as closeInputStream.
	 */
	public static final void closeReader(Reader r) {
		try {
			if (r != null)
				r.close();
		} catch (Exception ex) {
			VKCLogManager.errorLog(
					FileUtils.class,
					"", ex.getMessage(), ex);
		}
	}

	/**
	 * Writer counterpart of closeReader: it ignores null and logs, but never throws, any close
	 * failure.
	 */
	public static final void closeWriter(Writer w) {
		try {
			if (w != null)
				w.close();
		} catch (Exception ex) {
			VKCLogManager.errorLog(
					FileUtils.class,
					"", ex.getMessage(), ex);
		}
	}

	/**
	 * Removes the file only when it exists, is not a directory and has length 0. Any exception is
	 * logged and swallowed, and the result of delete is not reported.
	 */
	public static void deleteZeroByteFile(File f) {
		try {
			if (f == null) {
				return;
			}
			if (!f.exists()) {
				return;
			}
			if (f.isDirectory()) {
				return;
			}
			if (f.length() == 0) {
				f.delete();
			}
		} catch (Exception ex) {
			VKCLogManager.errorLog(FileUtils.class, "", ex.getMessage(),
					ex);
		}
	}

	public static final boolean deleteFile(File file) {
		try {
			// A null file raises a NullPointerException here, which is caught below, so the method
			// returns false.
			if (file.isDirectory() || !file.exists())
				return false;
			return file.delete();
		} catch (Exception ex) {
			VKCLogManager.errorLog(
					FileUtils.class,
					"", ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Deletes a directory and everything beneath it, depth first. A null argument counts as
	 * success and returns true.
	 */
	public static final boolean deleteDirectory(File dir) {
		if (dir == null)
			return true;
		boolean deleted = true;
		try {
			File[] file = dir.listFiles();
			// listFiles returns null for a plain file, so passing a file simply deletes it; an
			// empty directory is removed directly.
			if (file == null || file.length == 0) {
				return dir.delete();
			}
			for (int i = file.length - 1; i >= 0; i--) {
				if (file[i].isDirectory()) {
					// The &= operator does not short-circuit, so every entry is still attempted
					// after a failure and the result is true only if all deletions succeeded.
					deleted &= deleteDirectory(file[i]);
				} else {
					deleted &= file[i].delete();
				}
			}
			deleted &= dir.delete();
			return deleted;
		} catch (Exception e) {
			VKCLogManager.errorLog(
					FileUtils.class,
					"", e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Removes everything inside dir but keeps dir itself. A dir that is not a directory makes
	 * listFiles return null, and the exception that follows is logged, so the method returns
	 * false.
	 */
	public static final boolean deleteDirectoryContent(File dir) {
		if (dir == null)
			return true;
		boolean deleted = true;
		try {
			File[] file = dir.listFiles();
			for (int i = 0; i < file.length; i++) {
				if (file[i].isDirectory()) {
					deleted &= deleteDirectory(file[i]);
				} else {
					deleted &= file[i].delete();
				}
			}
			return deleted;
		} catch (Exception e) {
			VKCLogManager.errorLog(
					FileUtils.class,
					"", e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Invalid input, such as a null argument or a missing or non-directory path, returns null
	 * rather than an empty array, so callers must check for null.
	 */
	public static final File[] listFilesByPrefix(File directory,
												 String prefix) {
		try {
			if (directory == null)
				return null;
			if (prefix == null)
				return null;
			if (!directory.exists())
				return null;
			if (!directory.isDirectory())
				return null;
			PrefixFilenameFilter fileFilter =
					new PrefixFilenameFilter(prefix);
			return directory.listFiles(fileFilter);
		} catch (Exception ex) {
			VKCLogManager.errorLog(
					FileUtils.class,
					"", ex.getMessage(), ex);
			return null;
		}
	}

	/**
	 * Uses the same null-returning rules as listFilesByPrefix, with SuffixFilenameFilter choosing
	 * the entries.
	 */
	public static final File[] listFilesBySuffix(File directory,
												 String suffix) {
		try {
			if (directory == null)
				return null;
			if (suffix == null)
				return null;
			if (!directory.exists())
				return null;
			if (!directory.isDirectory())
				return null;
			SuffixFilenameFilter fileFilter =
					new SuffixFilenameFilter(suffix);
			return directory.listFiles(fileFilter);
		} catch (Exception ex) {
			VKCLogManager.errorLog(
					FileUtils.class,
					"", ex.getMessage(), ex);
			return null;
		}
	}

	/**
	 * Move files with the given prefix from source to dest
	 *
	 * @param source the source directory containing the to move files
	 * @param dest       the destination directory
	 * @param prefix     the prefix of the files to move
	 * @throws IllegalArgumentException if method-parameters are null or invalid
	 * @throws IOException              only if errors in the process occur.
	 */
	public static final boolean moveFilesByPrefix(File source, File dest,
												  String prefix)
			throws IllegalArgumentException, IOException {
		// All argument and existence checks run before anything is moved, so an invalid call
		// leaves both directories untouched.
		if (prefix == null || prefix.length() == 0) {
			throw new IllegalArgumentException(
					"prefix must not be null or empty");
		}
		if (source == null) {
			throw new IllegalArgumentException(
					"source dir must not be null");
		} else if (dest == null) {
			throw new IllegalArgumentException(
					"destination dir must not be null");
		} else if (!source.exists()) {
			throw new IOException("source dir does not exists");
		} else if (!dest.exists()) {
			throw new IOException("destination dir does not exists");
		} else if (!source.isDirectory()) {
			throw new IllegalArgumentException(
					"source dir points to a file");
		} else if (!dest.isDirectory()) {
			throw new IllegalArgumentException(
					"destination dir points to a file");
		} else {
			boolean movedAll = true;
			// Only direct entries of source are considered, and both files and subdirectories
			// whose names start with prefix are renamed into dest under the same name.
			File[] file = source.listFiles();
			for (int i = 0; i < file.length; i++) {
				if (file[i].getName().startsWith(prefix)) {
					File targetFile = new File(dest, file[i].getName());
					// Each rename is attempted even after an earlier one fails. The boolean result
					// is false if any matching entry could not be moved.
					movedAll &= file[i].renameTo(targetFile);
				}
			}
			return movedAll;
		}
	}

	public static final boolean deleteFilesByPrefix(File dir, String prefix)
			throws IllegalArgumentException, IOException {
		if (prefix == null || prefix.length() == 0) {
			throw new IllegalArgumentException(
					"prefix must not be null or empty");
		}
		if (dir == null) {
			throw new IllegalArgumentException(
					"source dir must not be null");
		} else if (!dir.exists()) {
			throw new IOException("directory does not exist: " + dir);
		} else if (!dir.isDirectory()) {
			throw new IllegalArgumentException(
					"filename points to a file: " + dir);
		} else {
			boolean allDeleted = true;
			// Matching subdirectories are removed recursively with deleteDirectory, and matching
			// files are deleted directly; entries without the prefix are never touched.
			File[] file = dir.listFiles();
			for (int i = 0; i < file.length; i++) {
				if (file[i].getName().startsWith(prefix)) {
					if (file[i].isDirectory()) {
						allDeleted &= deleteDirectory(file[i]);
					} else {
						allDeleted &= file[i].delete();
					}
				}
			}
			return allDeleted;
		}
	}

	/**
	 * Write from a given input stream to an output stream
	 *
	 * @param is the input stream
	 * @param os the output stream
	 * @throws IOException only if errors in the process occur.
	 */
	public static final void write(InputStream is, OutputStream os)
			throws IOException {
		// Copies until read returns -1, in chunks of up to 8192 bytes, and closes neither stream;
		// both stay owned by the caller.
		int bytesRead = 0;
		byte[] buffer = new byte[8192];
		if (os != null) {
			while ((bytesRead = is.read(buffer, 0, 8192)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
		} else {
			// With no output stream the input is still read to its end and the bytes are
			// discarded.
			while ((bytesRead = is.read(buffer, 0, 8192)) != -1) {
				 /* do nothing, just empty inputstream*/
			}
		}
	}

	/**
	 * Convert an InputStream into a StringBuffer
	 *
	 * @param is the given InputStream
	 * @return the converted StringBuffer
	 * @throws IOException              only if errors in the process occur.
	 */
	public static final StringBuffer toStringBuffer(InputStream is)
			throws IOException {

		// A null stream yields null instead of an exception or an empty buffer.
		if (is == null) {
			return null;
		}

		int bufferLength = 1024;
		char[] data = new char[bufferLength];
		int read = 0;
		StringBuffer sb = new StringBuffer();
		// InputStreamReader decodes with the platform default charset. Neither the reader nor the
		// underlying stream is closed here, so the caller must close the stream.
		Reader reader = new InputStreamReader(is);

		while ((read = reader.read(data, 0, bufferLength)) != -1) {
			sb.append(data, 0, read);
		}

		return sb;
	}

}
