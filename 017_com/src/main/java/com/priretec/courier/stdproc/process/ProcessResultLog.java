/*
 * Processes receipt-log documents in creation-date order. For each log, its results.xml attachment
 * is unmarshalled into change facts grouped by target document id. Each target is then loaded and
 * given the state, comment and external attributes of every one of its facts. Any target not yet
 * linked from the log gets a new link, and the log's links are saved after an attachment once any
 * new link exists. The loader and the newLinkCreated flag are instance fields shared by the
 * private methods.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.EngineDoc;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.results.AbstractChangeFact;
import com.priretec.courier.doc.results.DocChangesList;
import com.priretec.courier.doc.results.DocLogUtils;
import com.priretec.courier.doc.results.ExternalDocAttribute;
import com.priretec.util.Msg;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;



public class ProcessResultLog extends ProcessOrderedDocs {

    /**
     * Set by createNewLink and not cleared in this class, so once true it remains true for later
     * attachments and logs handled by the same instance.
     */
    private boolean newLinkCreated;
    /**
     * Built from the current log for each results.xml attachment and reused to load every target
     * document id.
     */
    private EngineDoc.LoaderDoc loader;


    public ProcessResultLog() {
        super("Обработка журнала приёма документов", new DocCreatedComparator());
    }

    public void processDoc(Doc docLog) throws Exception {

        assert docLog != null;

        DocContent content = docLog.getContent();
        DocAttachContent attaches = content.getAttaches();

        // With assertions disabled, an empty attachment list simply processes nothing.
        assert attaches != null && attaches.size() > 0;

        for (Iterator i = attaches.iterator(); i.hasNext();) {
            DocAttach docattach = (DocAttach) i.next();
            String fileName = docattach.getTextFromParam("FileName");
            // The literal comes first, so an attachment without a FileName parameter does not
            // match and does not throw.
            if ("results.xml".equals(fileName)) {
                loader = new EngineDoc(docLog).getLoaderDoc();
                DocChangesList docChangesList = DocLogUtils.getInstance().unmarshallDocChangeFacts(docattach, docLog.getDBID());
                Map factsMap = docChangesList.getFactsGroupedByDoc();
                processFactsGroupedByDoc(factsMap, docLog);
                if (newLinkCreated) {
                    Link.saveLinkList(docLog.getContent().getLinks().iterator());
                }
            }
        }
    }

    private void processFactsGroupedByDoc(Map factsMap, Doc docLog) throws Exception {
        for (Iterator i = factsMap.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            Integer key = (Integer) entry.getKey();
            List changeFactList = (List) entry.getValue();
            proceedWithChangeFactList(key.intValue(), changeFactList, docLog);
        }
    }

    private void proceedWithChangeFactList(int docID, List changeFactList, Doc docLog) throws Exception {

        loader.load(docID, docLog.getOrgOwned(), true);
        Doc documentToUpdate = loader.getDoc();

        // A target that cannot be found is reported as an alert and its facts are skipped; the
        // other targets still run.
        if (documentToUpdate != null) {
            for (Iterator i = changeFactList.iterator(); i.hasNext();) {
                AbstractChangeFact changeFact = (AbstractChangeFact) i.next();
                DocState state = DocState.getDocStateByID(changeFact.getState());
                String reason = changeFact.getChangeComment();
                // The last argument is true only for the final fact of this document: with three
                // facts it is false, false, true.
                documentToUpdate.setState(state, reason, !i.hasNext());
                proceedWithExtendedDocAttributes(documentToUpdate, changeFact);
                // The log's existing links are checked first, so a target already linked from the
                // log gets no new link.
                createNewLink(docLog, documentToUpdate);
            }
        }
        else {
            Msg.message(Msg.ALERT, "Ошибка при обработке журнала: Не найден документ id=" + docID);
        }

    }

    private boolean doesLinkExist(Doc docLog, Doc documentToUpdate) throws Exception {
        boolean linkExist = false;
        for (Iterator linkIter = docLog.getContent().getLinks().iterator(); linkIter.hasNext();) {
            Link link = (Link) linkIter.next();
            if (!linkExist) {
                // After a match the loop continues but stops comparing, so the result stays true.
                if (documentToUpdate.getDBID() == link.getLinkDocID()) linkExist = true;
            }
        }
        return linkExist;
    }

    private void createNewLink(Doc docLog, Doc documentToUpdate) throws Exception {
        if (!doesLinkExist(docLog, documentToUpdate)) {
            Link link = new Link(docLog, documentToUpdate, docLog.getType().getSystemName(), docLog.getType().getName());
            newLinkCreated = true;
            docLog.getContent().getLinks().addLink(link);
        }
    }


    private void proceedWithExtendedDocAttributes(Doc doc, AbstractChangeFact changeFact) throws Exception {
        List extDocAttributes = changeFact.getExternalDocAttributes();
        DocAttributesManager attributesManager = DocAttributesManager.getInstance();
        Map parametersMap = composeParametersMap(extDocAttributes);
        // When a fact carries no external attributes, the attribute manager is not called.
        if (!parametersMap.isEmpty()) {
            attributesManager.setParameters(doc.getDBID(), parametersMap);
        }
    }

    private Map composeParametersMap(List extDocAttributes) {
        Map result = new HashMap();
        for (Iterator i = extDocAttributes.iterator(); i.hasNext();) {
            ExternalDocAttribute externalDocAttribute = (ExternalDocAttribute) i.next();
            String attributeName = externalDocAttribute.getName();
            String attributeValue = externalDocAttribute.getValue();
            // If two attributes share a name, the later value replaces the earlier one.
            result.put(attributeName, attributeValue);
        }
        return result;
    }

}
