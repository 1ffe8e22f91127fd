/*
 * Exports a collection of documents to a file and directory in a chosen exchange format. It runs
 * an ExportDocsTask with the configured listener and progress indicator. An empty collection makes
 * execute do nothing. Any exception is logged as a warning and rethrown as FailedException.
 */
package ru.priretec.courier.command;

import com.priretec.courier.action.multiaction.ExportDocsTask;
import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class ExportCommand extends AbstractCommand
{
    private IProcessListener processListener;
    /**
     * Set only by the four-argument constructor, since there is no setter for it.
     */
    private File file;
    private File directory;
    private Collection docs;
    private DBExchangeFormat format;
    private IProgressIndicator pi;

    public ExportCommand() {
        super("Экспорт документов");
    }

    public ExportCommand(Collection docs,
                         File file,
                         File directory,
                         DBExchangeFormat format)
    {
        super("Экспорт документов");
        this.docs = docs;
        this.file = file;
        this.directory = directory;
        this.format = format;
    }

    public File getDirectory()
    {
            return directory;
    }

    public Collection getDocs()
    {
            return docs;
    }

    public DBExchangeFormat getFormat()
    {
            return format;
    }

    public void setDirectory(File directory)
    {
            this.directory = directory;
    }

    public void setDocs(Collection docs)
    {
            this.docs = docs;
    }

    public void setFormat(DBExchangeFormat format)
    {
            this.format = format;
    }
    
    public void setProcessListener(IProcessListener processListener) {
        this.processListener = processListener;
    }
    
    public void setProgressIndicator(IProgressIndicator pi) {
        this.pi = pi;
    }

    public void execute(CommandResultHandler resultHandler)
            throws FailedException
    {
        // A null docs throws NullPointerException at the size check, which the catch below reports
        // as FailedException.
        try
        {
            // Only if some docs given
            if(docs.size() != 0)
            {
                // The documents are copied into a new list, so the task sees the collection as it
                // stood when execute began.
                ExportDocsTask exportDocsTask = new ExportDocsTask(
                        file, false, directory, format,
                        new ArrayList(docs) );
                exportDocsTask.addProcessListener(processListener);
                // Passed as is, so it is null unless setProgressIndicator was called.
                exportDocsTask.run(pi);
            }
        }
        catch (Exception ex)
        {
            getLogger().warning("Error", ex);
            throw new FailedException(ex);
        }
    }
}
