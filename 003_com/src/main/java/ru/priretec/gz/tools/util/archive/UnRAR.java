/*
 * Drives a native RAR reader: open an archive, read entry headers one by one, process each entry
 * as skip, test or extract, then close.
 */
package ru.priretec.gz.tools.util.archive;

public class UnRAR
{
	public final static int SUCCESS = 0;

	public final static int ERAR_END_ARCHIVE = 10;

	public final static int ERAR_NO_MEMORY = 11;

	public final static int ERAR_BAD_DATA = 12;

	public final static int ERAR_BAD_ARCHIVE = 13;

	public final static int ERAR_UNKNOWN_FORMAT = 14;

	public final static int ERAR_EOPEN = 15;

	public final static int ERAR_ECREATE = 16;

	public final static int ERAR_ECLOSE = 17;

	public final static int ERAR_EREAD = 18;

	public final static int ERAR_EWRITE = 19;

	public final static int ERAR_SMALL_BUF = 20;
	
	public final static int ERAR_UNKNOWN = 21;

	public final static int RAR_SKIP = 0;

	public final static int RAR_TEST = 1;

	public final static int RAR_EXTRACT = 2;

	private int hArcData;

	private String lastFilename;

	static
	{
		// If the native library cannot be found, this throws UnsatisfiedLinkError and the class
		// fails to initialize.
		System.loadLibrary("junrar");
	}

	public native int openArchive(String fileName);

	public native int closeArchive();

	public native int readHeader();

	public native int processFile(int operation, String destinationPath,String destinationName);

	/**
	 * Destination arguments left out are passed on as null.
	 */
	public int processFile(int operation)
	{
		return processFile(operation, null);
	}

	public int processFile(int operation, String destinationPath)
	{
		return processFile(operation, destinationPath, null);
	}

	public String getLastFilename()
	{
		return lastFilename;
	}

	/**
	 * Any nonzero readHeader result, such as ERAR_END_ARCHIVE, ends the loop; processFile results
	 * are ignored, and closeArchive runs only if opening returned 0.
	 */
	public void extract(String filename, String destPath)
	{
		if (openArchive(filename) == 0)
		{
			while (readHeader() == 0)
				processFile(UnRAR.RAR_EXTRACT, destPath, null);

			closeArchive();
		}
	}
}
