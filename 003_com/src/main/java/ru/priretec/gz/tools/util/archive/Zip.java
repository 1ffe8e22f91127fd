package ru.priretec.gz.tools.util.archive;

import com.priretec.util.StreamPump;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Write entries to ZIP archive.
 * Adds files and directories trees to ZIP archive.
 *
 */
public class Zip
{
	protected ZipOutputStream zos;
	protected StreamPump streamPump;
	
	public Zip(File targetFile) throws FileNotFoundException
	{
		// The target file is created or truncated here; level 9 below is maximum deflate
		// compression.
		zos = new ZipOutputStream(new FileOutputStream(targetFile));
		// compression level
		zos.setLevel(Deflater.BEST_COMPRESSION);
		
		streamPump = new StreamPump();
	}
	
	/**
	 * Close ZIP archive.
	 * @throws IOException
	 */
	public void close() throws IOException
	{
		// finish writes the central directory before the file stream is closed.
		zos.finish();
		zos.close();
	}
	
	/**
	 * Add file or directory into ZIP archive.
	 * If source is a directory then add all entries to ZIP archive preserving relative path to source directory.
	 * @param source file or directory to add to the archive
	 * @param sourceDirectory source directory
	 * @throws IOException
	 */
	public void zip(File source, File sourceDirectory) throws IOException
	{
		zip(source, sourceDirectory, false);
	}
	
	/**
	 * Add file or directory into ZIP archive.
	 * If source is a directory then add all entries to ZIP archive preserving relative path to source directory.
	 * @param source file or directory to add to the archive
	 * @param sourceDirectory source directory
	 * @param deleteSource delete the source after adding it?
	 * @throws IOException
	 */
	public void zip(File source, File sourceDirectory, boolean deleteSource) throws IOException
	{
		boolean added = false;
		try
		{
			// source must lie strictly inside sourceDirectory for the relative name to be correct.
			String name = getZipEntryName(source, sourceDirectory);
			ZipEntry entry = new ZipEntry(name);
			// save the file modification time
			entry.setTime(source.lastModified());
			
			// Directories get an entry too, so empty directories survive in the archive.
			zos.putNextEntry(entry);
			
			if (source.isFile())
			{
				entry.setSize(source.length());
				FileInputStream fis = new FileInputStream(source);
				try
				{
					streamPump.pump(fis, zos);
				}
				finally
				{
					fis.close();
				}
			}
			else if (source.isDirectory())
				zip(source.listFiles(), sourceDirectory, deleteSource);
			added = true;
		}
		finally
		{
			// The source is deleted only after it was added successfully.
			if (deleteSource && added)
				source.delete();
		}
	}

	/**
	 * Add files and directories into ZIP archive.
	 * @param source files or directories to add to the archive
	 * @param sourceDirectory source directory
	 * @throws IOException
	 */
	public void zip(File[] source, File sourceDirectory) throws IOException
	{
		zip(source, sourceDirectory, false);
	}
	
	/**
	 * Add files and directories into ZIP archive.
	 * @param source files or directories to add to the archive
	 * @param sourceDirectory source directory
	 * @param deleteSource delete the sources after adding them?
	 * @throws IOException
	 */
	public void zip(File[] source, File sourceDirectory, boolean deleteSource) throws IOException
	{
		for (File entry : source)
			zip(entry, sourceDirectory, deleteSource);
	}

	/**
	 * Get path to source entry relative to the source directory
	 * @param source file or directory added to the ZIP archive.
	 * @param sourceDirectory the source directory
	 * @return path to source entry relative to the source directory
	 */
	protected String getZipEntryName(File source, File sourceDirectory)
	{
		String sourcePath = source.getAbsolutePath();
		// Strips the directory path plus one separator: with directory /data and source
		// /data/a/b.txt the name is a/b.txt. A source not below the directory gives a wrong name
		// or throws StringIndexOutOfBoundsException.
		sourcePath = sourcePath.substring(sourceDirectory.getAbsolutePath().length() + 1);
		// ZIP entry names use forward slashes on every platform.
		sourcePath = sourcePath.replace(File.separatorChar, '/');
		// A trailing slash marks the entry as a directory.
		if (source.isDirectory())
			sourcePath += '/';
		return sourcePath;
	}
}
