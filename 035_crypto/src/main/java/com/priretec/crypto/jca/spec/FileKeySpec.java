/*
 * Key spec that names a key by file, using the file's path as both the public and the private
 * reference.
 */
package com.priretec.crypto.jca.spec;

import java.io.File;

public class FileKeySpec extends ReferenceKeySpec
{
	private File keyFile;
	public FileKeySpec(File file, String alg)
	{
		super(file.getPath(),alg);
		this.keyFile=file;
	}
	
	public File getKeyFile() 
	{
		return keyFile;
	}

}
