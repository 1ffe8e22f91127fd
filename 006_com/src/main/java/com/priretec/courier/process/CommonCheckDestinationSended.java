/*
 * Extends the sent-destinations check. After the inherited result, for the PFR and STAT modules it
 * also requires every send batch of the document to be delivered. It then sets the document to
 * state 2 on success or state 100 on failure, subject to a module rule. Successful documents of a
 * fixed list of answer types are then moved to the Archive folder, and the method reports false
 * for them.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.util.MoveDocUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.core.Log;

public class CommonCheckDestinationSended extends CheckDestinationsSended {

    public static final int ERRORSENDED = 100;

    public DocState sended;
    public DocState errorSended;
    private final List<String> docTypes;

    /**
     * Both states are looked up once here. On SQLException the fields stay null, and execute looks
     * them up again for each document.
     */
    public CommonCheckDestinationSended() {
        try {
            sended = Session.getCoreManager().getStateManager().getDocStateByID(2);
            errorSended = Session.getCoreManager().getStateManager().getDocStateByID(ERRORSENDED);
        } catch (SQLException e) {
            Log.error("Ошибка конфигурации модели", e);
        }
        docTypes = new ArrayList<>(8);
        docTypes.add("MNS_DELIVERYADVICE");
        docTypes.add("MNS_ERROR_OUT");
        docTypes.add("PROTOCOLANSWER");
        docTypes.add("MAILANSWER");
        docTypes.add("ANSWERDOC");
        docTypes.add("CARDRECORDANSWER");
        docTypes.add("STAT_DELIVERYADVICE");
        docTypes.add("DESCRIPTION_DOC_ANSWER_READER");
        docTypes.add("MNS_FREEFORMATDOC_ANSWER_READER");
        docTypes.add("PFR_ZAPROS_ANSWEROTVET");
    }

    @Override
    public boolean execute(Doc doc) throws Exception {
        boolean result = super.execute(doc);
        if (isCSCPTransport(doc.getOrg().getSystemName())) {
            // Проверяем пачки на доставку, если хотя бы одна не доставлена, то и весь документ не доставлен
            for (SendBatch sendBatch : Session.getCoreManager().getSendBatchManager().getSendBatchListByDoc(doc)) {
                // One undelivered batch turns the whole result false, even if the inherited check
                // passed.
                if (!sendBatch.isDelivered()) {
                    result = false;
                }
            }
        }
        DocState setState = result ? sended : errorSended;
        if (setState == null) {
            setState = Session.getCoreManager().getStateManager().getDocStateByID(result ? 2 : ERRORSENDED);
        }
        DocState docState = doc.getState();
        DocState docStateCreate = Session.getCoreManager().getStateManager().getDocStateByID(1);
        DocState docStateCopy = Session.getCoreManager().getStateManager().getDocStateByID(10);
        String moduleName = OrgLoaderService.getInstance().getModuleName(Session.getSession().getCurrentOrg());
        // Documents in state 5000 keep their state. In module MNS only documents in state 1 or 10
        // change; in any other module every document not in 5000 gets the new state. For example,
        // an MNS document in state 3 is left as is, while a PFR document in state 3 becomes 2 or
        // 100.
        if (docState.getDBID() != 5000) {
            if (   (moduleName.equals("MNS")
                    && (docState.equals(docStateCreate) || docState.equals(docStateCopy)))
                    || (!moduleName.equals("MNS"))) {
                doc.setState(setState, setState.getDescription());
            }
        }
        // Успешно отправленные документы перечисленных типов сразу переносятся в архив
        String docType = doc.getType().getSystemName();
        // The state set above is still applied before the move, and the method then returns false
        // despite the successful result.
        if (result && docTypes.contains(docType)) {
            MoveDocUtils.move2Folder(doc, "Archive");
            return false;
        }
        return result;
    }

    /**
     * The systemName argument plays no part: the answer depends only on the module name of the
     * session's current org.
     */
    private boolean isCSCPTransport(String systemName) {
        String moduleName = OrgLoaderService.getInstance().getModuleName(Session.getSession().getCurrentOrg());
        return moduleName.equals("PFR") || moduleName.equals("STAT");
    }
}
