/*
 * Before a new document is first saved, looks through all documents of type TEXT for one whose
 * fieldName value is "Обновление" and whose DD and ND fields equal the current document's. On a
 * match a Swing dialog asks whether to continue, and any answer but the first button fails the
 * check on fieldName. Saved documents and other categories pass without a search.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.grouping.DocTypeSelectCondition;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.xml.XMLTools;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

import ru.priretec.core.Log;
import ru.priretec.pens.PfrDocType;

/**
 * Проверка на наличие аналогичного документа "Письмо" с той же датой и номером.
 */
public class CheckExistDoc extends AbstractCheckProc {
    /**
     * Filled from the checkfield and checkvalues attributes in init; checkDoc does not read them.
     */
    public String checkfield, checkvalues;

    public CheckExistDoc() {
        super("Наличие аналогичного документа");
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        // The element text becomes errorDesc, and the field attribute sets the inherited fieldName
        // that holds the category.
        errorDesc = XMLTools.getNodeText(xnode).trim();
        fieldName = xnode.getAttribute("field");
        checkfield = xnode.getAttribute("checkfield");
        checkvalues = xnode.getAttribute("checkvalues");
    }

    @Override
    public void checkDoc(DocContent doc) throws ECheckFailed {
        // Если проверяется сохраненный документ, выходим
        if (doc.getOwnedDoc().getDBID() != 0) {
            // A nonzero DBID marks a stored document, so only new ones are searched.
            return;
        }

        boolean fail = false;
        // Если не Обновление выходим
        if (!doc.getField(fieldName).getValue().equals("Обновление")) {
            return;
        }
        // Date and number are compared with stored documents as exact strings.
        String currYnDD = doc.getField("DD").getValue();
        String currYnND = doc.getField("ND").getValue();

        DocSelectCriteria criteriaDoc = new DefaultSelectCriteria();
        criteriaDoc.addSelectCondition(new DocTypeSelectCondition(PfrDocType.fromSystemName("TEXT")));

        try {
            // получение итератора
            DocIterator docIterator = criteriaDoc.getDocIDIterator(false);
            // Поиск документа с той же датой и номером
            while (docIterator.hasNext()) {
                // The search stops at the first match, so the dialog is shown at most once.
                Doc currDoc = docIterator.next();
                if (currDoc.getContent().getField(fieldName).getValue().equals("Обновление") && currDoc.getContent().getField("DD").getValue().equals(currYnDD) && currDoc.getContent().getField("ND").getValue().equals(currYnND)) {
                    // showOptionDialog returns 0 for "Продолжить", 1 for "Отмена" and -1 when the
                    // dialog is closed, so both cancelling and closing set fail.
                    if (showDialog("Документ \"Письмо\" с аналогичной датой " + currYnDD + ", номером " + currYnND + " и категорией уже существует.") != 0) {
                        fail = true;
                    }
                    break;
                }
            }

        } catch (Exception ex) {
            // Errors from the search or from field access are logged, then rethrown, ending the
            // check.
            Log.error(ex.getLocalizedMessage(), ex);
            throw new ECheckFailed(ex);
        }

        if (fail) {
            fail(doc, fieldName);
        }
    }

    public int showDialog(String log) {
        Object[] options = {"Продолжить", "Отмена"};
        // A null parent places the dialog without an owner window; options[0] is the preselected
        // button.
        return JOptionPane.showOptionDialog(null, log, "Внимание!", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
    }
}
