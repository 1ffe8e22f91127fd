/*
 * Imports the given files into one local organisation. execute takes the file reader from the
 * configured exchange format, copies the files into an array and runs an ImportDocsTask with them
 * and the organisation, with the listener attached. Any exception, including one from a null
 * format or file collection, is logged and rethrown as FailedException.
 */
package ru.priretec.courier.command;

import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.action.multiaction.ImportDocsTask;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.courier.format.model.IFileReader;

import java.io.File;
import java.util.Collection;

public class ImportCommand extends AbstractCommand
{
	private LocalOrg localOrg;
	private Collection<File> files;
	private DBExchangeFormat format;
        private IProcessListener processListener;
        

	public ImportCommand() {
		super("Импорт документов");
	}

	public ImportCommand(LocalOrg localOrg,
									 Collection<File> files,
									 DBExchangeFormat format)
	{
		super("Импорт документов");
		this.localOrg = localOrg;
		this.files = files;
		this.format = format;
	}

	public LocalOrg getLocalOrg()
	{
		return localOrg;
	}

	public Collection<File> getFiles()
	{
		return files;
	}

	public DBExchangeFormat getFormat()
	{
		return format;
	}

	public void setLocalOrg(LocalOrg localOrg)
	{
		this.localOrg = localOrg;
	}

	public void setFiles(Collection<File> files)
	{
		this.files = files;
	}

	public void setFormat(DBExchangeFormat format)
	{
		this.format = format;
	}
        
        

        public void setProcessListener(IProcessListener processListener) {
            this.processListener = processListener;
        }

	public void execute(CommandResultHandler resultHandler)
	throws FailedException
	{
		try {
                    // The reader comes from the format, so the format must be set before execute.
                    IFileReader reader = format.getExchangeFormat().getReader();
                    // The array is sized exactly to the collection and filled in iteration order,
                    // so three files give a three-element array.
                    File[] flist = new File[files.size()];
                    files.toArray(flist);
                    ImportDocsTask importDocsTask = new ImportDocsTask(flist, reader, localOrg);
                    importDocsTask.addProcessListener(processListener);
                    importDocsTask.run();
		}
		catch (Exception ex)
		{
                    getLogger().warning("Error", ex);
                    throw new FailedException(ex);
		}
	}

}
