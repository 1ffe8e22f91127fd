/*
 * Base for checks against hierarchical classifiers. For each row the first key field's value goes
 * to the subclass's createData, the entry's tree is loaded with loadTree, and each value field is
 * compared with the property getPropertyApproximate finds for its dictionary column in that tree.
 * Rows repeating the previous keys and results are skipped, and failures gather in a Message that
 * checkDoc throws as one ECheckFailed.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.okdp.ExtData;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.courier.ext.tools.Message;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.DBMS;

import java.util.List;

import org.w3c.dom.Element;

abstract class CheckDictHierarchy extends AbstractCheckProc {
    private ContentFieldInfo keyFields = new ContentFieldInfo();
    private ContentFieldInfo valueFields = new ContentFieldInfo();
    private ContentFieldInfo infoFields = new ContentFieldInfo();

    private Message msg;

 // Verification conditions into document
    private CheckConditions checker = new CheckConditions();

    public CheckDictHierarchy(String name) {
        super(name);
    }

 /* Инициализация параметров*/

    public void init(Element xnode) {
        super.init(xnode);
        keyFields.addAll(xnode.getElementsByTagName("keyfield"));
        valueFields.addAll(xnode.getElementsByTagName("field"));
        infoFields.addAll(xnode.getElementsByTagName("info"));

        msg = new Message(infoFields);
        checker.init(xnode);
    }

    public void checkDoc(DocContent dc) throws ECheckFailed {
        // The checker gets the document here because initParam and setRow do not move it; find
        // sets its row separately.
        checker.setDocContent(dc);

        initParam(dc);
        find();
        if (msg.getMessage().length() > 0)
            throw new ECheckFailed(msg.getMessage().toString());
    }

    protected abstract ExtData createData(DBMS db, String value);

    private void find() {
        DBMS db = Session.getCoreManager().getDBMS();
        String value;
        boolean equalsResult, equalsKey;
        FieldInfo info;
        int i;
        String text;

        int countRows = keyFields.getRowCount();
        String[] prevKey = new String[keyFields.size()];
        String[] prevResult = new String[valueFields.size()];
        ExtData data;
        List<ExtData> tree;
        for (int row = 0; row < countRows; row++) {
            setRow(row);
            try {
                checker.setRow(row);
                // Rows failing their conditions are skipped without updating the previous key and
                // result, so the next row is compared with the last checked one.
                if (!checker.isGood())
                    continue;
            } catch (ECheckFailed exc) {
                msg.fail(exc.getMessage());
                continue;
            }

            // Only the first key field selects the classifier entry; further key fields take part
            // only in the repeat test.
            value = keyFields.getField(0).getStringValue();

            // As in CheckDict, the first row is always looked up and an empty result value counts
            // as a repeat; unlike CheckDict, a skipped row does not force a lookup on the next
            // one.
            equalsKey = (row > 0);
            equalsResult = (row > 0);
            for (i = 0; i < prevKey.length; i++) {
                info = keyFields.getField(i);
                equalsKey = equalsKey && info.equalsStringValue(prevKey[i]);
                if (!equalsKey) {
                    prevKey[i] = info.getStringValue();
                }
            }
            for (i = 0; i < prevResult.length; i++) {
                info = valueFields.getField(i);
                text = info.getStringValue();
                equalsResult = equalsResult && (info.equalsStringValue(prevResult[i], false) || (text.length() == 0));
                if (!equalsResult) {
                    prevResult[i] = text;
                }
            }

            if (equalsKey && equalsResult)
                continue;

            data = createData(db, value);
            // When there is no entry for the code, the failure goes to the first key field and its
            // values are not compared.
            if (data == null) {
                fail(keyFields.getField(0));
                continue;
            }

            tree = data.loadTree(db);
            for (i = 0; i < valueFields.size(); i++) {
                info = valueFields.getField(i);
                value = data.getPropertyApproximate(info.getFieldDict(), tree);
                // Every mismatching value field fails separately.
                if (!info.equalsStringValue(value)) {
                    fail(info);
                }
            }
        }
    }

    protected void initParam(DocContent dc) {
        keyFields.setDocContent(dc);
        valueFields.setDocContent(dc);
        infoFields.setDocContent(dc);
        msg.clear();
    }

    protected void setRow(int row) {
        keyFields.setRow(row);
        valueFields.setRow(row);
        infoFields.setRow(row);
    }

    private void fail(FieldInfo info) {
        String message = info.getMessage();
        // A field's own message takes precedence; errorDesc is used when the field has none or an
        // empty one.
        if (message == null || message.length() == 0) {
            message = errorDesc;
        }
        msg.fail(message, info);
    }
}
