/*
 * Takes every REQUIREMENTSVED document reached from the given document through "Zam" links and
 * moves each one not already in state 4 into state 4. For each version it moves, the
 * REQUIREMENTSLIST documents reached through its "Requirement" links are moved to state 37 when
 * they are not there yet. Versions already in state 4 are skipped together with their
 * requirements. The method always returns true.
 */
package com.priretec.courier.ext.process.ved;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EngineDoc;
import com.priretec.courier.process.DocProcess;

import java.util.List;

/**
 * Перевод всех версий свода требований ВЭД в состояние отклонения,
 * а связанных с ними требований - в состояние согласования
 */
public class RejectRequirementsVed extends DocProcess {

    @Override
    public boolean execute(Doc doc) throws Exception {
        // Both target states are looked up by ID once per call, and each document's current state
        // is compared with them using equals.
        DocState stateReject = Session.getCoreManager().getStateManager().getDocStateByID(4);
        DocState stateAgreement = Session.getCoreManager().getStateManager().getDocStateByID(37);

        EngineDoc engineDocCurrentVersion = new EngineDoc(doc);
        List<Doc> listSvodVersions = engineDocCurrentVersion.getLinkDocs(Session.getCoreManager().getLinkManager().getLinkType("Zam"), DocType.getTypeForSystem("REQUIREMENTSVED"), true);
        for(Doc svod: listSvodVersions) {//проходим по всем версиям документа "Свод (Требования ВЭД)"
            if (!svod.getState().equals(stateReject)) {
                svod.setState(stateReject);

                EngineDoc engineSvod = new EngineDoc(svod);
                List<Doc> listDocs = engineSvod.getLinkDocs(Session.getCoreManager().getLinkManager().getLinkType("Requirement"), DocType.getTypeForSystem("REQUIREMENTSLIST"), true);
                for(Doc requirement: listDocs) {
                    if (!requirement.getState().equals(stateAgreement))
                        requirement.setState(stateAgreement);
                }
            }

        }

        return true;
    }
}
