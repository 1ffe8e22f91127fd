/*
 * Renames a file inside basedir by copying oldfilename to newfilename with CFile.copyFile and then
 * deleting the original. If the old file is missing or is not a regular file, the task does
 * nothing. An IOException from the copy becomes an UpdateException and leaves the original in
 * place.
 */
package com.priretec.courier.update.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.CFile;

import java.io.File;
import java.io.IOException;

public class RenameFile extends Task 
{
	private String baseDir,oldFileName,newFileName;
	
	public void setBasedir(String baseDir){this.baseDir = baseDir;}
	public void setOldfilename(String oldFileName) {this.oldFileName = oldFileName;}
	public void setNewfilename(String newFileName) {this.newFileName = newFileName;}
	
	@Override
	public void execute() throws UpdateException 
	{
		File oldFile = new File(baseDir,oldFileName);
		if(oldFile.exists() && oldFile.isFile())
		{
			File newFile = new File(baseDir,newFileName);
			try {
				CFile.copyFile(oldFile,newFile);
				oldFile.delete();
			} catch (IOException e) {throw new UpdateException(e);}
		}
		
	}

}
