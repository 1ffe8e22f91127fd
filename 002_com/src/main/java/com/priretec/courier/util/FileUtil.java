/*
 * Byte-level file helpers: read a file or stream fully into memory, and write a stream to a file,
 * deleting partial output. Check that a file can be opened and locked for writing, copy files
 * through channels, and make a writable copy in a per-user temporary folder. The methods keep no
 * state.
 */
package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.util.CFile;
import com.priretec.util.StreamPump;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import ru.priretec.core.Log;

/**
 * Класс для работы с файлами
 * 
 */
public class FileUtil
{
	public static byte[] getFileContent(File file) throws Exception
	{
		InputStream stream = new FileInputStream(file);
		try
		{
			return getFileContent(stream);
		}
		finally
		{
			stream.close();
		}
	}
	
	/**
	 * Reads to end of stream but does not close it; closing stays with the caller.
	 */
	public static byte[] getFileContent(InputStream is) throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StreamPump.pumpStreams(is, baos);
		return baos.toByteArray();
	}
	
	/**
	 * Creates or truncates the file; flush and close sit in nested finally blocks so close still
	 * runs when flush fails.
	 */
	public static void saveFile(File file, InputStream input) throws IOException 
	{
		final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		try 
		{
			try 
			{
				StreamPump.pumpStreams(input, bos);
			} 
			finally 
			{
				try
				{
					bos.flush();
				}
				finally
				{
					bos.close();
				}
			}
		}
		catch (IOException ex)
		{
			// недописанный файл удаляется
			file.delete();
			throw ex;
		}
	}
	
	public static void saveFile(File file, byte[] content) throws IOException
	{
		saveFile(file, new ByteArrayInputStream(content));
	}
	
	/**
	 * True only if the file exists, opens in rwd mode, yields a lock without waiting and is not
	 * hidden. Any exception, including a lock already held in this JVM, gives false, and the
	 * exists check comes first because rwd mode would create a missing file.
	 */
	public static boolean checkAccessRights(File file)
	{
		if(!file.exists()) 
			return false;
		
		RandomAccessFile raf = null;
		FileLock lock = null;
		
		try 
		{
			raf = new RandomAccessFile(file, "rwd");
			FileChannel fch = raf.getChannel();
			lock = fch.tryLock();
			if (lock == null) return false;
		} 
		catch (Exception ex) 
		{
			return false;
		} 
		finally 
		{
			try 
			{
				if (raf != null) raf.close();
				if (lock != null) lock.release();
			} 
			catch (IOException ex) {}
		}
		if((file.isHidden())) return false;
		
		return true;
	}
	public static void transferFile(File src, File dst) throws IOException
	{
		Log.warn("Перенос файла: " + src);
		Log.warn("В файл: " + dst);
		FileChannel in = new FileInputStream(src).getChannel();
		FileChannel out;
		try
		{
			out = new FileOutputStream(dst).getChannel();
		}
		catch (IOException ex)
		{
			in.close();
			throw ex;
		}
		try 
		{
			// Overwrites dst; the whole source is copied with repeated transferTo calls.
			long size = in.size();
			long pos = 0;
			while (pos < size)
			{
				long n = in.transferTo(pos, size - pos, out);
				if (n <= 0) break;
				pos += n;
			}
		}
		finally
		{
			in.close();
			out.close();
		}
	}
	
	/**
	 * Copies into TMP/Import/<current user's system name> under the working directory, replacing
	 * an earlier copy of that name. Clears read-only on the copy only and returns it.
	 */
	public static File unSetReadOnlyFile(File file) throws IOException
	{
		File tmpPath = new File("TMP/Import/" +  Session.getSession().getCurrentUser().getSystemName()).getAbsoluteFile();
		if (!tmpPath.exists())
		{
			tmpPath.mkdirs();
		}
		
		File toFile = new File(tmpPath, file.getName());

		if(toFile.exists())
		{
			toFile.delete();
		}
		CFile.copyFile(file, toFile);
		CFile.unsetReadOnlyAttribute(toFile);
		return toFile;
	}
}
