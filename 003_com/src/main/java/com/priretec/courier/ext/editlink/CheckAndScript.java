/*
 * Edit hook that checks conditions and, when they hold, runs one or more script comparators, all
 * configured from the XML node. Scripts come from child "script" elements; when there are none,
 * the node itself becomes the only script. A call with a table position works on that row. A call
 * without one passes row -1, and unless onlyOne is set it repeats the work for every row up to the
 * largest row count.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.EditPosition;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.IExtEditLink;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.ext.tools.script.Comparator;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Привязка к редактируемым объектам документа: проверка условий + выполнение скриптов
 *
 */
public class CheckAndScript extends AbstractEditProc implements IExtEditLink {

    private static final String ATTR_ONLY_ONE = "onlyOne";
    private CheckConditions checker = new CheckConditions();
    private List<Comparator> scripts = new ArrayList<Comparator>();
    /**
     * -1 means no particular row; it is reset on every invoke through initParam.
     */
    private int curentRow;
    private boolean onlyOne;

    public CheckAndScript() {
        super("Проверка и выполнние скрипта");
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        onlyOne = Boolean.valueOf(xnode.getAttribute(ATTR_ONLY_ONE));
        // An init error is only logged, which can leave the script list partly filled.
        try {
            checker.init(xnode);
            // читаем все указанные скрипты
            NodeList xList = xnode.getChildNodes();
            int length = xList.getLength();
            for (int i = 0; i < length; i++) {
                Node xChild = xList.item(i);
                // Text and comment nodes are skipped, and the element name is matched
                // case-insensitively.
                if (xChild.getNodeType() == Node.ELEMENT_NODE && xChild.getNodeName().equalsIgnoreCase("script")) {
                    Comparator script = new Comparator();
                    script.init((Element) xChild);
                    scripts.add(script);
                }
            }
            if (scripts.size() == 0) {
                Comparator script = new Comparator();
                script.init(xnode);
                scripts.add(script);
            }
        } catch (Exception exc) {
            Msg.logStackTrace(exc);
        }
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String idComponent) {
        initParam(dc, -1);
        execute(acc);
    }

    public void invoke(IEditActionAccess acc, DocContent dc, EditPosition pos) {
        initParam(dc, pos.getIndex());
        execute(acc);
    }

    private void initParam(DocContent dc, int row) {
        initContent(dc);
        initNumberRow(row);
    }

    private void initContent(DocContent dc) {
        checker.setDocContent(dc);
        for (Comparator script : scripts) {
            script.setDocContent(dc);
        }
    }

    private void initNumberRow(int row) {
        curentRow = row;
        checker.setRow(row);
        for (Comparator script : scripts) {
            script.setRow(row);
        }
    }

    /**
     * Example: checker 3 rows and scripts 2 and 5 rows give 5, so every row of the longest source
     * is visited.
     */
    private int getCountRows() {
        int size = checker.getRowCount();
        for (Comparator script : scripts) {
            int i = script.getRowCount();
            if (i > size) {
                size = i;
            }
        }
        return size;
    }

    private void execute(IEditActionAccess acc) {
        // With onlyOne set, a call without a row runs once with row -1.
        if (curentRow < 0 && !onlyOne) { // интегральное состояние по всем строкам таблицы
            int size = getCountRows();
            for (int i = 0; i < size; i++) {
                initNumberRow(i);
                executeInOneRow(acc);
            }
        } else {
            executeInOneRow(acc);
        }
    }

    /**
     * The results of the scripts' isGood calls are not used. An error in one row shows its own
     * dialog, and the loop in execute goes on to the next row.
     */
    private void executeInOneRow(IEditActionAccess acc) {
        Comparator script = null;
        try {
            if (checker.isGood()) {
                for (Iterator<Comparator> it = scripts.iterator(); it.hasNext() ;) {
                    script = it.next();
                    script.isGood();
                }
            }
        } catch (Exception exc) {
            // A script failure shows that script's text; a checker failure, with script still
            // null, shows the exception message.
            String msg = script != null ? script.getText() : exc.getMessage();
            MsgBox.showErrorMessage(acc.getParentComponent(), msg, (Throwable) exc);
        }
    }
}
