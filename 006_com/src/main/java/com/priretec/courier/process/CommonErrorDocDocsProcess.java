/*
 * Sets documents, together with their linked documents from MoveDocUtils.getDocAndLinkDocList, to
 * state 5, skipping the types PROTOCOL and VEDUPLPROTOCOL. A failure on one document is registered
 * and processing continues, with the progress indicator advanced after each document.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.MoveDocUtils;

import java.util.List;

import ru.priretec.core.Log;

public class CommonErrorDocDocsProcess extends DocListProcess {
    public IProgressIndicator pi;
    
    @Override
    public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
        List<Doc> docListFull = MoveDocUtils.getDocAndLinkDocList(docList);
        // The progress size comes from the expanded list, so it counts linked documents too.
        pi.setSize(docListFull.size());
        int count = 0;
        for (Doc doc : docListFull) {
            try {
                execute(doc);
            } catch (ECheckFailed ex) {
                registerError(doc, ex);
            } catch (Exception ex) {
                registerError(doc, ex);
            }
            count++;
            pi.setProgress(count);
        }
        return getProcessResult();
    }

    public boolean execute(Doc doc) throws Exception {
        // Failures are logged with the type name and database ID, then rethrown wrapped, and the
        // list overload registers them.
        try {
            if (   !doc.getType().getSystemName().equalsIgnoreCase("PROTOCOL")
                    && !doc.getType().getSystemName().equalsIgnoreCase("VEDUPLPROTOCOL")) {
                doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(5));
            }
            return true;
        }
        catch (Exception e) {
            String msg = "Произошла ошибка при приеме ошибочного документа " + doc.getType().getName() + " (ID=" + doc.getDBID() + ")";
            Log.error(msg, e);
            throw new Exception(msg, e);
        }
    }
}
