package ru.priretec.gz.tools.util.archive;

import com.priretec.util.StreamPump;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extract entries from ZIP archive.
 * 
 */
public class Unzip
{
	/**
	 * Shared by all instances and created on the first unzip.
	 */
	protected static StreamPump streamPump;
	
	/**
	 * Extract all archive
	 * @param zipFile zip file to be extracted
	 * @param extractionDirectory destination directory
	 * @return extracted files list
	 * @throws IOException
	 */
	public List<File> unzip(File zipFile, File extractionDirectory) throws IOException
	{
		return unzip(zipFile, extractionDirectory, null);
	}
	
	/**
	 * Extract all archive
	 * @param zipFile zip file to be extracted
	 * @param extractionDirectory destination directory
	 * @param filter entries filter
	 * @return extracted files list
	 * @throws IOException
	 */
	public List<File> unzip(File zipFile, File extractionDirectory, FileFilter filter) throws IOException
	{
		List<File> files = new ArrayList<File>();
		
		if (streamPump == null)
			streamPump = new StreamPump();
		
		// The trailing separator stops a sibling such as /out2 from passing the prefix check for
		// /out.
		String extractionPath = extractionDirectory.getCanonicalPath() + File.separator;
		
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try
		{
			for (ZipEntry zipEnt; (zipEnt = zis.getNextEntry()) != null;)
			{
				File file = new File(extractionDirectory, zipEnt.getName());
				
				// skip entries that would land outside the extraction directory
				if (!file.getCanonicalPath().startsWith(extractionPath))
					continue;
				
				file.setLastModified(zipEnt.getTime());
				
				// The filter sees the destination File, not the entry; rejected entries are
				// skipped before any directory is created.
				if (filter != null && !filter.accept(file))
					continue;
				
				// create the directory first
				File f = new File(file.getParent());
				// Also covers archives that list files without their parent directory entries.
				f.mkdirs();
				
				if (zipEnt.isDirectory())
				{
					file.mkdirs();
					continue;
				}
				
				// unzip the file
				FileOutputStream fos = new FileOutputStream(file, false);
				try
				{
					// ZipInputStream reports end of stream at the end of the current entry, so
					// reading to the end consumes only this entry.
					streamPump.pump(zis, fos);
				}
				finally
				{
					fos.close();
				}
				
				// Only regular files are listed; directories are created but not returned.
				files.add(file);
			}
		}
		finally
		{
			zis.close();
		}
		
		return files;
	}
}
