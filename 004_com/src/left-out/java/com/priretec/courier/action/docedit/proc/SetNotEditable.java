/*
 * Locks the subject and category fields of a reply document: when TEXTSUBJECT starts with "RE:",
 * both fields are disabled in the edit form.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;

import ru.priretec.core.Log;

public class SetNotEditable extends AbstractEditProc{

    public SetNotEditable() {
        super("Установка нередактируемости поля");
    }

    @Override
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        Doc doc = dc.getOwnedDoc();
        try {
            // The check is case-sensitive and needs more than three characters. It only ever
            // disables the fields and never enables them again.
            if (doc.getContent().getField("TEXTSUBJECT").getValue().length() > 3 && doc.getContent().getField("TEXTSUBJECT").getValue().substring(0, 3).equals("RE:")) {
                acc.setEnabled("TEXTSUBJECT", false);
                acc.setEnabled("TEXTCATEGORY", false);
            }
        }
        catch (Exception ex) {
            // Any exception, such as a missing field or a null value, is logged and leaves the
            // form unchanged.
            Log.error("Ошибка при установке нередактируемости поля! (3)", ex);
        }

    }



}
