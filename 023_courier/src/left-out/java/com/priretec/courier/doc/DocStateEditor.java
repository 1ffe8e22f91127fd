/*
 * Selection editor allowing null whose choices are the document states fetched through the
 * session's state manager.
 */
package com.priretec.courier.doc;

import com.priretec.beans.editors.SelectWithNullEditor;
import com.priretec.courier.app.Session;
import com.priretec.util.EDBException;

import java.util.Collections;
import java.util.List;

/**
 * Редактор для состояния документа.
 */
public class DocStateEditor extends SelectWithNullEditor
{
    @Override
    @SuppressWarnings("unchecked")    // for result
    protected List<DocState> getListValues() {
        List<DocState> result;
        try {
            result = Session.getCoreManager().getStateManager().getDocStateList();
        }
        catch(EDBException ex) {
            // A database error yields an empty list, so the editor offers no states instead of
            // passing the failure on.
            result = Collections.EMPTY_LIST;
        }
        return result;
    }
}
