/*
 * Sets every document linked to the given one through the "Pasp1" link type to the state with ID
 * 27, and returns true only when at least one linked document was found and changed.
 */
package com.priretec.courier.ext.process.ved;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.EngineDoc;
import com.priretec.courier.process.DocProcess;

import java.util.List;

/**
 * Меняем статус документов, связанных ссылкой Pasp1
 */

public class PaspProcess extends DocProcess {


    @Override
    public boolean execute (Doc dc) throws Exception {
        EngineDoc db = new EngineDoc(dc);
        List<Doc> list = db.getLinkDocs(Session.getCoreManager().getLinkManager().getLinkType("Pasp1"));
        boolean result = false;
        for (Doc doc : list) {
            doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(27));
            result = true;
        }
        return result;
    }


}
