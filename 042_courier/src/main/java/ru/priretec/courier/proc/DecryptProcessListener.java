/*
 * Adapts decryption callbacks onto a general IProcessListener. Start, finish and new-document
 * events are only logged. Errors become a message naming the file or directory, or a
 * DocProcessResult, and are forwarded to the wrapped listener.
 */
package ru.priretec.courier.proc;

import com.priretec.courier.action.multiaction.IDecryptProcessListener;
import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.util.Utility;

import java.io.File;
import java.util.List;

import ru.priretec.clf.Log;

/** Реализация интерфейса IDecryptProcessListener.
 * 
 *
 */
public class DecryptProcessListener implements IDecryptProcessListener
{
    static final Log logger = Log.getLogger(DecryptProcessListener.class.getName());

    /**
     * The target for every error; it is set once in the constructor.
     */
    private final IProcessListener processListener;

    public DecryptProcessListener(IProcessListener processListener)
    {
        this.processListener = processListener;
    }

    public void registerTaskError(DocProcessResult result)
    {
        processListener.registerTaskError(result);
    }

    public void registerTaskError(String message, Exception ex)
    {
        processListener.registerTaskError(message, ex);
    }

    public void newDocFromFile(Org from, LocalOrg to, String fileName, Doc doc)
    {
        // Logs the document type name right after the fixed text; no result is recorded for a
        // successfully created document.
        String msg = new StringBuffer("Создание документа в папке \"Входящие\"")
            .append(doc.getType().getName()).toString();
        logger.info(msg);

    }

    public void fileProcessStarted(Org from, LocalOrg to, File file)
    {
        logger.info(new StringBuffer()
            .append("Начало обработки файла: ")
            .append(file.getName())
            .toString());
    }

    public void fileProcessFinished(Org from, LocalOrg to, File file)
    {
        logger.info(new StringBuffer()
            .append("Конец обработки файла: ")
            .append(file.getName())
            .toString());
    }

    public void badDocFromFile(
        Org from,
        LocalOrg to,
        String fileName,
        Doc doc,
        List causeErrors)
    {
        // Utility.makeFailedMessage folds the error list into one message, which is attached to
        // the failed document.
        registerTaskError(new DocProcessResult(doc, Utility.makeFailedMessage(causeErrors)));
    }

    public void fileDecryptError(ExternalOrg from, LocalOrg to, File file, Exception ex)
    {
        // Decryption and import errors name only the file, without its directory; directory errors
        // below use the absolute path.
        registerTaskError(
            new StringBuffer("Ошибка расшифрования пакета: ").append(file.getName()).toString(), ex);
    }

    public void fileProcessError(ExternalOrg from, LocalOrg to, File file, Exception ex)
    {
        registerTaskError(
            new StringBuffer("Ошибка импорта расшифрованного пакета: ")
                .append(file.getName())
                .toString(),
            ex);
    }

    public void directoryProcessError(ExternalOrg from, LocalOrg to, File dir, Exception ex)
    {
        registerTaskError(
            new StringBuffer("Ошибка обработки каталога ").append(dir.getAbsolutePath()).toString(),
            ex);
    }
}
