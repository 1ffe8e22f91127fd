/*
 * Extends File with instance copyTo and moveTo, and offers static helpers for file names, copying,
 * moving, temp files, checksums, delete checks, recursive move and delete, and zip extraction.
 * Every file copy runs through the private copy, which first makes the target's parent directories
 * and then moves bytes with StreamPump. The temp-name helpers share the static counter under
 * tmpFileLock: it is seeded once with a random low-16-bit value, so names made in one run follow a
 * rising sequence. Directory failures in checkDir, getTmpDirectory(loginName) and upzipFile are
 * reported through Msg instead of thrown.
 */
package com.priretec.util;

import com.priretec.util.calendar.CalendarTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class CFile extends File{

	private static final long serialVersionUID = 1L;

	public CFile(String pathname) {
		super(pathname);
	}
	
	//-------------------------------------------------------------------------
	// путь относительно диска ли еще чего.....
	//-------------------------------------------------------------------------
	public CFile(String dir, String pathname) {
		super(dir, pathname);
	}

	//-------------------------------------------------------------------------
	// получение не расширенного имени файла
	//-------------------------------------------------------------------------
	public String getNameWithoutExt() {
		return getNameWithoutExt(getName());
	}

	//-------------------------------------------------------------------------
	// статический вариант предыдущей функции
	//-------------------------------------------------------------------------
	static public String getNameWithoutExt(String filename) {
		// Only the text after the last dot is dropped, so "a.tar.gz" becomes "a.tar", and a name
		// with no dot comes back unchanged.
		int lastPoint = filename.lastIndexOf(".");
		return lastPoint < 0 ? filename : filename.substring(0,lastPoint);
	}

	//-------------------------------------------------------------------------
	// replaces the separator char with '/' and adds '/' at begin
	// name - it must be real name (not UNC)
	//-------------------------------------------------------------------------
	static public String slashify(String name) {
		// Where the separator is '\', "dir\a.txt" turns into "/dir/a.txt"; where it is already
		// '/', only a missing leading slash is added.
		if (File.separatorChar!='/') name = name.replace(File.separatorChar, '/');
		if (!name.startsWith("/")) name = "/" + name;
		return name;
	}

	//-------------------------------------------------------------------------
	// возвращает имя файла относительно sourceDir
	//-------------------------------------------------------------------------
	static public String getFileNameWithoutParent(String sourceDir, File file) {
		String sf = file.getAbsolutePath(); 
		// The name is cut after the place where sourceDir is found. If sourceDir is not found, the
		// whole absolute path is kept, with its separators turned into '/'.
		int n = sf.indexOf(sourceDir);
		// The extra 1 skips the separator after a sourceDir given without a trailing one:
		// sourceDir "/data" and file "/data/x/y.txt" give "x/y.txt", and "/data/" gives the same.
		if(n != -1){
			if(sourceDir.endsWith(File.separator)){
				sf = sf.substring(n + sourceDir.length());
			} else {
				sf = sf.substring(n + sourceDir.length() + 1);
			};
		};
		String name = sf.replace(File.separatorChar, '/');
		// A directory gets a trailing '/', so a subfolder x comes back as "x/".
		return file.isDirectory() ? name+'/' : name;
	}

	//-------------------------------------------------------------------------
	// copies file to destination
	//-------------------------------------------------------------------------
	public void copyTo(File dest) throws IOException {
		copyFile(this, dest);
	}

	//-------------------------------------------------------------------------
	// copies file1 to file2
	//-------------------------------------------------------------------------
	static public void copyFile(File file1, File file2) throws IOException {
		copy(file1, file2);
	}

	//-------------------------------------------------------------------------
	// copies file1 to file2, passing the bytes limit to the stream pump
	//-------------------------------------------------------------------------
	static public void copyFile(File file1, File file2, int bytes) throws IOException {
		copy(file1, file2, bytes);
	}


	//-------------------------------------------------------------------------
	// перемещает данный файл в заданный file2
	//-------------------------------------------------------------------------
	public void moveTo(File dest) throws IOException {
		moveFile(this, dest);
	}

	//-------------------------------------------------------------------------
	// перемещает файл-источник  в целевой файл file2
	//-------------------------------------------------------------------------
	static public void moveFile(File file1, File file2) throws IOException {
		// When renameTo returns false, the bytes are copied and then the source is deleted; an
		// IOException from the copy propagates before the delete, so the source stays in place.
		if (file1.renameTo(file2)) return;
		copy(file1, file2);
		file1.delete();
	}

	//-------------------------------------------------------------------------
	// вспомогательная функция копирования из исходного файла в целевой
	//-------------------------------------------------------------------------
	private static void copy(File file1, File file2) throws IOException {
		copy(file1, file2, -1);
	}

	//-------------------------------------------------------------------------
	// вспомогательная функция копирования из исходного файла в целевой
	//-------------------------------------------------------------------------
	private static void copy(File file1, File file2, int bytes) throws IOException {
		// If the parent directories cannot be made, that is only reported, and opening the output
		// stream then throws.
		checkDir(file2);
		InputStream is = new FileInputStream(file1);
		// The nested finally blocks close the output before the input, and they still close the
		// input when opening the output throws.
		try{
			OutputStream os = new FileOutputStream(file2);
			try{
				// Zero or any positive value goes to the limited pump; only a negative value
				// copies the whole stream.
				if(bytes>-1){
					StreamPump.pumpStreams(is, os, bytes);
				}else{
					StreamPump.pumpStreams(is, os);
				}
			}finally{
				os.close();
			}
		}finally{
			is.close();
		}
	}

	//-------------------------------------------------------------------------
	// получение данных файла в массиве байтов
	//-------------------------------------------------------------------------
	public static byte[] getFileBytes(File file) throws Exception {
		// The whole file is held in memory; only the file stream needs closing.
		FileInputStream fis = new FileInputStream(file);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try{
			StreamPump.pumpStreams(fis, baos);
		}finally{
			fis.close();
		}
		return baos.toByteArray();
	}
	
	private static boolean exclusiveCreateFile(String filename) {
		// True means nothing exists at filename at this moment; no file is made here.
		return !new File(filename).exists();
	}

	//-------------------------------------------------------------------------
	// Monitor object for the temp file counter.
	//-------------------------------------------------------------------------
	private final static Object tmpFileLock = new Object();

	//-------------------------------------------------------------------------
	// Counter to generate almost unique name for temp file.
	//-------------------------------------------------------------------------
	private static int counter = -1;

	//-------------------------------------------------------------------------
	// Mask to select only the low 16 bits from random number.
	//-------------------------------------------------------------------------
	private static final int TEMP_NAME_MASK = 0xFFFF;

	private static File generateNewFile(String prefix, String suffix, File dir) {
		// The first call seeds the counter with a random value from 0 to 65535, and each call adds
		// one: with seed 41 the name is prefix + "42" + suffix, and the next call gives "43".
		// Callers hold tmpFileLock, so this read-and-increment is not interleaved.
		if (counter==-1) counter = new Random().nextInt()&TEMP_NAME_MASK;
		counter++;
		return new File(
				dir,
				new StringBuffer(prefix)
				.append(Integer.toString(counter))
				.append(suffix).toString());
	}


	private static boolean checkWriteAndCreate(String filename, SecurityManager sm) {
		// With a SecurityManager installed, a denied write throws SecurityException out of the
		// caller's name search loop.
		if(sm != null){
			sm.checkWrite(filename);
		}
		return exclusiveCreateFile(filename);
	}

	//-------------------------------------------------------------------------
	// creates temp file
	//-------------------------------------------------------------------------
	public static File createTempFile(String prefix, String suffix, File directory)
			throws IOException
	{
		File result;
		try{
			// The library call makes the file on disk, while the NoSuchMethodError path only picks
			// a free name and does not create the file.
			result = File.createTempFile(prefix, suffix, directory);
			result.deleteOnExit();
		}catch (NoSuchMethodError e) {
			result =  ourCreateTempFile(prefix, suffix, directory);
		}
		return result;
	}

	//-------------------------------------------------------------------------
	// picks a free temp file name when File.createTempFile is unavailable
	//-------------------------------------------------------------------------
	private static File ourCreateTempFile(String prefix, String suffix, File directory) {
		// The argument rules match File.createTempFile: a null prefix throws NullPointerException,
		// and a prefix under three characters throws IllegalArgumentException.
		if(prefix == null){
			throw new NullPointerException();
		}

		if(prefix.length() < 3){
			throw new IllegalArgumentException(Messages.getString("CFile.prefixStringTooShort")); //$NON-NLS-1$
		}

		File result;
		synchronized(tmpFileLock){
			// A null directory falls back to getTmpDirectory, and a null suffix falls back to
			// ".tmp".
			File dir = directory==null ? getTmpDirectory() : directory;
			SecurityManager sm = System.getSecurityManager();
			String s = suffix == null ? ".tmp" : suffix; //$NON-NLS-1$
			// Counter values are tried one by one until checkWriteAndCreate finds a name with
			// nothing on disk.
			do{
				result = generateNewFile(prefix, s, dir);
			}while(!checkWriteAndCreate(result.getPath(), sm));
			result.deleteOnExit();
		}
		return result;
	}

	//-------------------------------------------------------------------------
	// creates temp file
	//-------------------------------------------------------------------------
	public static File createTempFile(String prefix, String suffix)
	throws IOException {
		File result;
		try{
			result = File.createTempFile(prefix, suffix);
		} catch (NoSuchMethodError e) {
			result =  ourCreateTempFile(prefix, suffix, null);
		}
		// Registered on either result, so the file is removed at normal JVM exit unless it is gone
		// before then.
		result.deleteOnExit();
		return result;
	}

	//-------------------------------------------------------------------------
	// creates temp file name
	//-------------------------------------------------------------------------
	public static File createTempFileName(String prefix, String suffix) {
		return createTempFileName(prefix, suffix, null);
	}

	//-------------------------------------------------------------------------
	// creates temp file name
	//-------------------------------------------------------------------------
	public static File createTempFileName(String prefix, String suffix, File directory) {
		// Returns a free path without making the file, but deleteOnExit is still registered, so a
		// file the caller later makes there is removed at normal JVM exit.
		if(prefix == null){
			throw new NullPointerException();
		}

		if(prefix.length() < 3){
			throw new IllegalArgumentException(Messages.getString("CFile.prefixStringTooShort")); //$NON-NLS-1$
		}

		File result;
		synchronized(tmpFileLock){
			File dir = (directory == null)? getTmpDirectory() : directory;
			String s = suffix == null ? ".tmp" : suffix; //$NON-NLS-1$
			do{
				result = generateNewFile(prefix, s, dir);
			}while(result.exists());
			result.deleteOnExit();
		}
		return result;
	}

	//-------------------------------------------------------------------------
	//it does like below:
	//  - move the file to other place (rename temporary)
	//  - move it to the previous place
	//-------------------------------------------------------------------------
	public static boolean unsetReadOnlyAttribute(File originalFile) {
	    boolean result = false;
	    // Only IOException maps to false; runtime exceptions still propagate.
	    try{
	        // The original is moved onto the temp path and back; each move may fall back to copy
	        // and delete, which writes a fresh file at the original path.
	        File tempFile = CFile.createTempFile("readonlyWorkaround", "");
	        CFile.moveFile(originalFile, tempFile);
	        CFile.moveFile(tempFile, originalFile);
	        tempFile.delete();
	        result = true;
	    }catch(IOException ioe){
	        //return false instead
	    }
	    return result;
	}

	/**
	 * Копирует данные из srcInStream в файл toFile,
	 * возвращает указатель на созданный файл.
	 * srcInStream не закрывается.
	 */
	public static File copy(File toFile, InputStream srcInStream) throws IOException {
		// Returns the same toFile object it was given, after filling it.
		checkDir(toFile);
		OutputStream os = new FileOutputStream(toFile);
		try{
			StreamPump.pumpStreams(srcInStream, os);
		}finally{
			os.close();
		}
		return toFile;
	}

	//-------------------------------------------------------------------------
	// возвращает директорию под temp files
	//-------------------------------------------------------------------------
	public static File getTmpDirectory() {
		// Falls back to the working directory "." when java.io.tmpdir is not set.
		return new File(System.getProperty("java.io.tmpdir", ".")); //$NON-NLS-1$
	}


	//-------------------------------------------------------------------------
	// создает в temp дирректории поддиректорию с ником пользователя.
	//-------------------------------------------------------------------------
	public static File getTmpDirectory(String loginName) {
		// For loginName "user1" and tmpdir "/tmp", the result is the directory /tmp/user1.
		String pathname = new StringBuffer(loginName)
		.append(File.separator).toString();
		File result = new File(getTmpDirectory(), pathname);
		// A failed mkdirs is only reported and the File is still returned; deleteOnExit removes
		// the directory at exit only if it is empty by then.
		if(!result.exists() && !result.mkdirs()){//if can't create...
			Msg.message(Msg.ALERT,
					MessageFormat.format(Messages.getString("CFile.errorCreateTempDir"), //$NON-NLS-1$
							result.getAbsolutePath()));
		}
		result.deleteOnExit();
		return result;
	}

	//-------------------------------------------------------------------------
	// копирует строку в файл
	//-------------------------------------------------------------------------
	public static void copy(File to, String src, String charset) throws IOException {
		checkDir(to);
		FileOutputStream fos = new FileOutputStream(to);
		OutputStreamWriter ow;
		try{
			// An unknown charset makes the writer constructor throw; the file just opened is then
			// closed and removed before the exception is rethrown.
			ow = new OutputStreamWriter(fos, charset);
		}catch(IOException e){
			fos.close();
			to.delete();
			throw e;
		}
		try{
			ow.write(src);
		}finally{
			// Closing the writer also closes fos, so fos is not closed separately.
			ow.flush();
			ow.close();
		}
	}

	//-------------------------------------------------------------------------
	// создает директорию под файл-источник
	//-------------------------------------------------------------------------
	private static void checkDir(File destinationFile) {
		File parentDir = destinationFile.getParentFile();
		// A path with no parent, such as a bare file name, needs no directory and is skipped.
		if(parentDir != null && !parentDir.exists() && !parentDir.mkdirs()){
			Msg.message(Msg.ALERT,
					MessageFormat.format(Messages.getString("CFile.errorCreateDir"), parentDir.getAbsolutePath())); //$NON-NLS-1$
		}
	}

	//-------------------------------------------------------------------------
	// возможно ли удалить указанный файл
	//-------------------------------------------------------------------------
	public static boolean possibleToDelete(File file) {
	     boolean result = true;

	       // A missing file counts as deletable; for an existing file the answer comes from
	       // opening it read-write and trying a non-blocking lock.
	       if(file.exists()){
	           try{
	               RandomAccessFile raf = new RandomAccessFile(file, "rwd"); //$NON-NLS-1$

	               try{
	                   FileChannel fch = raf.getChannel();

	                   try{
	                      // tryLock returns null when another program holds a lock. Any exception,
	                      // for example when this JVM already holds a lock or the file cannot be
	                      // opened for writing, also gives false. Closing the channel releases any
	                      // lock that was taken.
	                      result = fch.tryLock() != null;
	                      } finally{
	                       fch.close();
	                      }
	                  } finally {
	                   raf.close();
	                  }
	           } catch(Exception ex){
	              result = false;
	            }
	        }

	       return result;
	}

	//-------------------------------------------------------------------------
	// посчитать CRC32 от файла и вернуть полученную сумму.
	//-------------------------------------------------------------------------
	public static Checksum calculateFileChecksum(File file) throws IOException {
		Checksum crc=null;

		// A null file gives a null result, not a checksum of nothing.
		if (null!=file) {
			FileInputStream in=new FileInputStream(file);

			try {
				crc=calculateFileInputStreamChecksum(in);
			} finally {
				in.close();
			}
		}

		return crc;
	}

	//-----------------------------------------------------------------------------
	//	считает чексумму потока файла, поток не закрывает.
	//-----------------------------------------------------------------------------
	public static Checksum calculateFileInputStreamChecksum(FileInputStream inputStream) throws IOException {
		return calculateInputStreamChecksum(inputStream);
	}

	//-----------------------------------------------------------------------------
	// считает CRC32 потока, поток не закрывает.
	//-----------------------------------------------------------------------------
	public static Checksum calculateInputStreamChecksum(InputStream is) throws IOException {
		CRC32 crc=new CRC32();
		byte[] buf=new byte[4096];
		int len;

		// Reads 4096-byte blocks until read returns -1 or 0, and returns the CRC32 object, so
		// callers read the sum with getValue.
		while ((len=is.read(buf))>0) {
			crc.update(buf,0,len);
		}
		return crc;
	}

	//-----------------------------------------------------------------------------
	// Перемещает файлы listFiles в destBaseDir,
	// так же создает не существующие каталоги
	//-----------------------------------------------------------------------------
	public static void moveFiles(File destBaseDir, File[] listFiles) throws IOException {
		// A null array, which listFiles gives for an unreadable directory, is skipped.
		if(listFiles != null){
			for(int i=0;i<listFiles.length;i++){
				File destFile = new File(destBaseDir, listFiles[i].getName());
				// A directory is rebuilt by name under destBaseDir, its contents are moved
				// recursively, and then the emptied source is deleted. An IOException from
				// moveFile stops the walk with part of the tree moved.
				if(listFiles[i].isDirectory()){
					destFile.mkdirs();
					moveFiles(destFile, listFiles[i].listFiles());
					listFiles[i].delete();
				}else{
					CFile.moveFile(listFiles[i], destFile);
				}
			}
		}
	}

	//-------------------------------------------------------------------------
	// Удаляет указанные файлы. Каталоги удаляются рекурсивно вместе с
	// содержимым. Если файла не существует - не выругается
	//-------------------------------------------------------------------------
	public static void deleteFiles(File[] listFiles) {
		if(listFiles != null){
			for(File file : listFiles){
				// Children are removed first because File.delete fails on a non-empty directory;
				// failed deletes are silent.
				if(file.isDirectory()){
					deleteFiles(file.listFiles());
					file.delete();
				}else{
					file.delete();
				}
			}
		}
	}

	//-----------------------------------------------------------------------------
	// Разжимает указанный архив zipFile,
	// в каталог extractDir
	//-----------------------------------------------------------------------------
	public static void upzipFile(File extractDir, File zipFile) throws ZipException, IOException {
		ZipFile zip = new ZipFile(zipFile);
		try{
			for (Enumeration<? extends ZipEntry> enumeration = zip.entries(); enumeration.hasMoreElements();) {
				ZipEntry ze = enumeration.nextElement();
				// An entry whose path leaves extractDir throws ZipException, which ends extraction
				// with earlier entries left on disk.
				File file = resolveZipEntry(extractDir, ze.getName());
				if (ze.isDirectory()) {
					if(!file.exists() && !file.mkdirs()) {
						Msg.message(Msg.ALERT, "Ошибка: каталог '"+file+"' не создан!");
					}
				}else{
					// An existing file is never overwritten.
					if (file.exists()) {
						Msg.message(Msg.DIAGNOSTIC,"Файл <"+file+"> уже существует, пропускаем");
						continue;
					}
					// A parent that cannot be made is logged only at DEBUG level; the
					// FileOutputStream below then throws.
					if(!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
				        Msg.message(Msg.DEBUG,"Ошибка: каталог '"+file.getParentFile()+"' не создан!");
					}

					InputStream is = zip.getInputStream(ze);
					try{
						FileOutputStream fos = new FileOutputStream(file);
						try{
							StreamPump.pumpStreams(is, fos);
						}finally{
							fos.close();
						}
					}finally{
						is.close();
					}
					
					// устанавливаем время
					if (!file.setLastModified(CalendarTools.getFileLocalDate(ze.getTime()).getTime())) {
						Msg.message(Msg.ALERT,"Ошибка: не удалось установить время файлу '"+file+"'!");
					}
				}
			}
		}finally{
			zip.close();
		}
	}

	//-----------------------------------------------------------------------------
	// Возвращает файл элемента архива внутри каталога extractDir
	//-----------------------------------------------------------------------------
	private static File resolveZipEntry(File extractDir, String entryName) throws IOException {
		// Canonical paths resolve ".." and links, so under /out the entry "../x" becomes /x and is
		// rejected. The separator added to prefix keeps a sibling such as /outside from matching
		// /out, and the base directory itself is accepted.
		File file = new File(extractDir, entryName);
		String basePath = new File(extractDir, "").getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
			throw new ZipException("Элемент архива '" + entryName + "' выходит за пределы каталога '" + basePath + "'");
		}
		return file;
	}
}
