/*
 * Checks activity-type codes against the KVD classifier, narrowed by a selection mask read from
 * the first mask child element. The mask is resolved again for every lookup, after initParam and
 * setRow have pointed it at the current document and row.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.okdp.CheckPattern;
import com.priretec.courier.ext.okdp.ExtData;
import com.priretec.courier.ext.okdp.KvdElement;
import com.priretec.ui.MsgBox;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckDictKVD extends CheckDictHierarchy {
    private static final String TAG_MASK = "mask";

    private CheckPattern checkPattern = new CheckPattern();

    public CheckDictKVD() {
        super("Проверка статьи вида деятельности");
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        NodeList xList = xnode.getElementsByTagName(TAG_MASK);
        if (xList.getLength() > 0) {
            checkPattern.init((Element) xList.item(0));
        }
    }

    @Override
    protected ExtData createData(DBMS db, String value) {
        try {
            // A mask that cannot be resolved is logged and shown to the user, and returning null
            // makes the base class report the key field.
            checkPattern.find();
        } catch (Exception exc) {
            Msg.logStackTrace(exc);
            MsgBox.showErrorMessage("Ошибка определения маски отбора данных.", exc);
            return null;
        }
        return KvdElement.createByCode(db, value, checkPattern.getPattern());
    }

    protected void initParam(DocContent dc) {
        super.initParam(dc);
        checkPattern.initParam(dc);
    }

    protected void setRow(int row) {
        super.setRow(row);
        checkPattern.setRow(row);
    }
}
