/*
 * Re-signs incoming protocol documents with one key per batch and sorts the documents linked to
 * them. processDocList stores the indicator, filters the list with getApplicableDocList and passes
 * the result to processApplicableDocList, which asks for the key on the first document and calls
 * processDoc for each one. processDoc signs the protocol, then re-signs and archives received
 * non-main enclosures and queues unsent main files in ToSend.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.util.AddSignToDoc;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigProp;

import java.util.Iterator;
import java.util.List;

import ru.priretec.pens.PensUtil;

/**
 * Обработка входящих протоколов.
 * Проставляются отметки и переносится в архив.
 */
public class ProcessAcceptProtocol extends AbstractProcessProc
{
    /**
     * Read by processDoc for the parent component of the signing dialog, so processDoc relies on
     * processDocList having run first.
     */
    private IProgressIndicator indicator;
    /**
     * Chosen once per batch and reused for the protocol and for each enclosure that gets
     * re-signed.
     */
    private SignKey signKey;
    private boolean isErrorDoc = false;

    public ProcessAcceptProtocol()
    {
        super("Обработка входящих протоколов");
    }
    /**
     * Обработка списка документов.
     * @param docList список документов.
     * @param results список результатов.
     * @param indicator индикатор процесса.
     */
    public void processDocList(List docList, List results, IProgressIndicator indicator) throws Exception
    {
        this.indicator = indicator;
        List applicableDocList = getApplicableDocList(docList);
        processApplicableDocList(applicableDocList, docList, results, indicator);
    }
    /**
     * Обработка выбранных документов.
     * @param applicableDocList список выбранных документов.
     * @param originalDocList полный переданный список документов.
     * @param results список результатов.
     * @param indicator индикатор процесса.
     */
    protected void processApplicableDocList(List applicableDocList, List originalDocList, List results,
        IProgressIndicator indicator)
    {
        if (applicableDocList.size() > 0)
        {
            indicator.setSize(applicableDocList.size());
            indicator.setProcessedInfo("Выполенение: " + getDesc());
            boolean keyChoosed = false;
            int count = 0;
            for (Iterator it = applicableDocList.iterator(); it.hasNext();)
            {
                Doc doc = (Doc) it.next();
                try
                {
                    // The key dialog runs inside the try, so if it throws, the flag stays false,
                    // the current document fails and the next document shows the dialog again.
                    if (!keyChoosed)
                    {
                        signKey = PensUtil.getChooseKeyDialogResult(LocalOrg.getCurrentOrg(), getSignLevel(), "Протокол");
                        keyChoosed = true;
                    }
                    processDoc(doc);
                }
                catch (Exception ex)
                {
                    // Only failures add a result; the failed document is also dropped from the
                    // caller's full list, and from the filtered list through the iterator so the
                    // loop stays valid.
                    results.add(new DocProcessResult(doc, ex));
                    it.remove();
                    originalDocList.remove(doc);
                }
                count++;
                indicator.setProgress(count);
            }
        }
    }
    /**
     * обработать документ.
     * @param doc документ.
     */
    public void processDoc(Doc doc) throws Exception
    {
        // If the protocol itself cannot be signed, it fails before any linked document is touched.
        if (!AddSignToDoc.addSignToDoc(doc, signKey, indicator.getParentComponent(), false, false))
            throw new Exception("Документ не переподписан подписью " + getSignLevel());

        //переносим в архив
        List links = Link.getLinkList(doc);
        // Links are handled in list order, so an exception part-way leaves earlier enclosures
        // already signed, archived or moved.
        for (Iterator it = links.iterator(); it.hasNext();)
        {
            Doc linkDoc = ((Link) it.next()).getLinkDoc();
            PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
            boolean isMain = prop.isMainFile();
            boolean isInput = linkDoc.getType().canBeReceived(); //входящий документ

            if (!isMain && isInput)
            {
                if (!AddSignToDoc.addSignToDoc(linkDoc, signKey, indicator.getParentComponent(), false, false))
                    throw new Exception("Документ не переподписан подписью " + getSignLevel());
                moveToArch(linkDoc);
            }
            // A main file of a non-receivable type goes to ToSend unless it already sits in
            // Archive or Sended.
            if (isMain && !isInput && !linkDoc.getFolder().getType().equals(FolderType.getFolderTypeBySystemName("Archive")) &&
                !linkDoc.getFolder().getType().equals(FolderType.getFolderTypeBySystemName("Sended")))
            {
                PensUtil.move2Folder(linkDoc, "ToSend");
            }
        }
    }
    /**
     * Перенести документ в архив и поставить ему новое состояние
     * @param doc документ
     */
    private void moveToArch(Doc doc) throws Exception
    {
        // Documents already in Archive are skipped, so processing the same protocol again does not
        // register the state a second time.
        if (!doc.getFolder().getType().equals(FolderType.getFolderTypeBySystemName("Archive")))
        {
            // The state with ID 5 is set first, then registered for the document's organisation
            // using the value just set, and only then is the document moved.
            doc.setState(DocState.getDocStateByID(5));
            PensUtil.registerState(doc.getOrg(), doc, doc.getState());
            PensUtil.move2Folder(doc, "Archive");
        }
    }
    /**
     * Получить имя типа подписи
     * @return имя типа подписи
     */
    private String getSignLevel()
    {
        // Read on each call, so the configured level, or the fallback from getDefaultSignLevel,
        // names both the key dialog and the error messages.
        ConfigProp cf = ConfigProp.getDefaultConfig();
        return cf.getProperty("Sign.DefaultSignLevel", getDefaultSignLevel());
    }

    protected static String getDefaultSignLevel()
    {
        return "бухгалтер";
    }

    /**
     * Error mode: every received enclosure is re-signed (this copy re-signs them all anyway).
     */
    public void setErrorDoc(boolean isErrorDoc) {
        this.isErrorDoc = isErrorDoc;
    }
}
