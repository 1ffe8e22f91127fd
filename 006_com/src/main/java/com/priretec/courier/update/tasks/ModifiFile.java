/*
 * Inserts the lines of one text file into another file, or into several files with the same name,
 * and replaces each target in place. processTextFiles chooses the targets: either the single path
 * modififile, or, with scansubfolders, each direct subdirectory of basedir that holds a file of
 * that name. For each target, modifiFile writes a merged temporary file next to it; the target is
 * then deleted and the temporary file renamed onto it. The flags are parsed with
 * Boolean.parseBoolean, so any value other than "true" (in any case) means false.
 */
package com.priretec.courier.update.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class ModifiFile extends Task
{
	private String baseDir,addfile,modififile,search;
	private boolean scanSubFolders,searchIsRegExp,insertBefore;
	
	public void setBasedir(String _basedir) {baseDir = _basedir;}
	public void setScansubfolders(String _f){scanSubFolders = Boolean.parseBoolean(_f);}
	public void setAddfile(String addfile) {this.addfile = addfile;}
	public void setModififile(String modififile) {this.modififile = modififile;}
	public void setSearch(String search) {this.search = search;}
	public void setSearchisregexp(String _searchIsRegExp) {searchIsRegExp = Boolean.parseBoolean(_searchIsRegExp);}
	public void setInsertbefore(String _insertBefore) {insertBefore = Boolean.parseBoolean(_insertBefore);}

	@Override
	public void execute() throws UpdateException 
	{
		processTextFiles();
	}

	private void processTextFiles() throws UpdateException
	{
		File addFile = new File(addfile);
		List<File> files;
		// The scan goes one level deep only: modififile is resolved as a relative name under each
		// child directory of basedir, not used as a path on its own.
		if (scanSubFolders) files = scanDirs(new File (baseDir));
		else 
		{
			files = new ArrayList<File>(1);
			files.add(new File(modififile));
		}
		for (File file : files)
		{
			// Missing targets are skipped. An exception on one target stops the loop, and targets
			// handled before it stay modified.
			if (!file.exists()) continue;
			File modifiFile = file;
			new File(modifiFile.getParent(), modifiFile.getName()+".copy");
			try 
			{
				File tmpFile = modifiFile(addFile, modifiFile);
				// The || short-circuits: if delete fails, rename is not tried and the temporary
				// file stays beside the target. Either failure ends the task with UpdateException.
				if (!modifiFile.delete() || !tmpFile.renameTo(modifiFile))
					throw new Exception("Не удалось заменить файл " + modifiFile.getPath() + " файлом " + tmpFile.getPath());
			} 
			catch (Exception e) {throw new UpdateException(e);} 
		}
	}

	private File modifiFile (File addFile, File modifiFile) throws Exception
	{
		// The temporary file is created in the target's own directory so that renameTo stays on
		// one file system. Its name starts with the target's name and, with a null suffix, ends in
		// ".tmp".
		File tmpFile = File.createTempFile(modifiFile.getName(), null, modifiFile.getAbsoluteFile().getParentFile());
		BufferedReader br_modifiFile = null;
		BufferedReader br_addFile = null;
		BufferedWriter bw = null;

		String line;
		try 
		{
			br_modifiFile = new BufferedReader(new InputStreamReader(new FileInputStream(modifiFile)));
			br_addFile = new BufferedReader (new InputStreamReader(new FileInputStream(addFile)));
			// Both reading and writing use the platform default charset, and every output line
			// ends in "\n" whatever the original line endings were.
			bw = new BufferedWriter(new OutputStreamWriter ( new FileOutputStream(tmpFile)));  
			// With a blank search, the whole target is copied, blank lines included, and the
			// non-blank lines of the add file are appended at the end.
			if(search.trim().length() == 0)
			{
				while ((line = br_modifiFile.readLine()) != null) { bw.write(line + "\n"); }
				while ((line = br_addFile.readLine()) != null) { if(line.length() !=0) bw.write(line + "\n"); }
			}
			else
			{
				// In search mode, blank target lines are dropped. The add file is read to its end
				// at the first match, so any later match inserts nothing. For example, with target
				// lines a, KEY, b and search "key": insertbefore false gives a, KEY, the added
				// lines, b; insertbefore true gives a, the added lines, KEY, b.
				while ((line = br_modifiFile.readLine()) != null) 
				{
					if(line.length() !=0) 
					{
						if(!this.insertBefore)bw.write(line + "\n");
						// Regex mode needs the whole line to match. Plain mode removes every space
						// character from both sides and compares them ignoring case, so "END  IF"
						// equals "endif".
						if(searchIsRegExp ? line.matches(this.search) : line.replace(" ", "").trim().equalsIgnoreCase(this.search.replace(" ", "").trim()))
						{
							String newLine;
							while ((newLine = br_addFile.readLine()) != null) { if(newLine.length() !=0) bw.write(newLine + "\n"); }
						}
						if(this.insertBefore)bw.write(line + "\n");
					} 
				}
			}
		}
		finally
		{
			if (bw != null) bw.close();
			if (br_addFile != null) br_addFile.close();
			if (br_modifiFile != null) br_modifiFile.close();
		}
		
		return tmpFile;
	}

	protected List<File> scanDirs(File dir) throws UpdateException
	{
		List<File> files = new ArrayList<File>();
		// File.list returns null when basedir does not exist, is not a directory or cannot be
		// read, which leads to the exception below.
		String[] checkFiles = dir.list();
		if (checkFiles != null)
		{
			for (int i = 0, t = checkFiles.length; i < t; i++)
			{
				File tmp = new File(dir, checkFiles[i]);
				if (tmp.exists() && tmp.isDirectory())
				{
					File file = new File(tmp, modififile);
					if (file.exists() && file.isFile()) files.add(file);
				}
			}
			return files;
		} else throw new UpdateException("Путь заданный параметром dir не существует");
	}
}
