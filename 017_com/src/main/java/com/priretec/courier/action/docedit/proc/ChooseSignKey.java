/*
 * Fills the selected row of a configured document table with the data of a signing key picked in a
 * dialog. init reads the table name from the XML element, along with which column receives each
 * key attribute. invoke resolves the table through the edit access and requires exactly one
 * selected row. setValueFromDict then shows the dialog, collects the chosen key's attributes as
 * strings under the same six keys, and writes each one into its mapped column. Errors from the
 * dialog or the model are shown to the user rather than thrown.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.util.SignKeyChooseDlgMy;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JTable;

import org.w3c.dom.Element;

public class ChooseSignKey extends AbstractEditProc {
    /**
     * Maps each key-attribute constant to the name of the table column that receives it; init
     * fills it.
     */
    private Map docTableFields;
    private JTable table;
    private IEditActionAccess acc;
    private String docTableName = "";

    // справочник с ключами
    private static String PUBLICKEYREF = "key";
    private static String NAME = "keyName";
    private static String NAME_ALG = "algName";
    private static String BEGIN_USE_DATE = "beginDate";
    private static String END_USE_DATE = "endDate";
    private static String LOCKED_CODE = "lockedCode";


    public ChooseSignKey() {
        super("Заполнение таблицы с ключами подписи из справочника");
    }


    @Override
    public void init(Element xnode) {
        super.init(xnode);

        docTableName = xnode.getAttribute("docTableName");
        docTableFields = new HashMap();

        // справочник с ключами
        if (xnode.getAttribute(PUBLICKEYREF) != null || xnode.getAttribute(PUBLICKEYREF).length() > 0)
            docTableFields.put(PUBLICKEYREF, xnode.getAttribute(PUBLICKEYREF));
        if (xnode.getAttribute(NAME) != null || xnode.getAttribute(NAME).length() > 0)
            docTableFields.put(NAME, xnode.getAttribute(NAME));
        if (xnode.getAttribute(NAME_ALG) != null || xnode.getAttribute(NAME_ALG).length() > 0)
            docTableFields.put(NAME_ALG, xnode.getAttribute(NAME_ALG));
        if (xnode.getAttribute(BEGIN_USE_DATE) != null || xnode.getAttribute(BEGIN_USE_DATE).length() > 0)
            docTableFields.put(BEGIN_USE_DATE, xnode.getAttribute(BEGIN_USE_DATE));
        if (xnode.getAttribute(END_USE_DATE) != null || xnode.getAttribute(END_USE_DATE).length() > 0)
            docTableFields.put(END_USE_DATE, xnode.getAttribute(END_USE_DATE));
        if (xnode.getAttribute(LOCKED_CODE) != null || xnode.getAttribute(LOCKED_CODE).length() > 0)
            docTableFields.put(LOCKED_CODE, xnode.getAttribute(LOCKED_CODE));
    }


    @Override
    public void invoke(IEditActionAccess editActionAccess, DocContent docContent, String fieldName) {
        // The access object and table are kept in fields because setValueFromDict reads them after
        // this method sets them.
        acc = editActionAccess;
        IDocTableView tableView = acc.getTableView(docTableName);
        table = (JTable) tableView.getComponent();
        // Only a single selected row can be filled; with no row or several rows selected the
        // action does nothing.
        if (!checkEnable(table))
            return;
        try {
            setValueFromDict(table.getSelectedRow(), docTableFields);
        } catch (Exception ex) {
            MsgBox.showErrorMessage(table, "Ошибка при доступе к справочнику", ex);
        }
    }

    private void setValueFromDict(int rowIndex, Map tableField) throws Exception {
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
        Map keyInfo = new HashMap();
        // The dialog needs an owner window; any owner that is not a Frame is cast to Dialog.
        Window parent = UITools.getComponentOwner(table);
        SignKeyChooseDlgMy dictDlg;
        if (parent instanceof Frame) {
            dictDlg = new SignKeyChooseDlgMy((Frame) parent, "Импорт ключа подписи");
        } else {
            dictDlg = new SignKeyChooseDlgMy((Dialog) parent, "Импорт ключа подписи");
        }

        try {
            Properties state = acc.getStateHolder();
            dictDlg.restoreState(state, "SignKeyChoose");
            // Centres the dialog on screen: for a 1920x1080 screen and a 600x400 dialog, the
            // top-left corner goes to (660, 340).
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            dictDlg.setLocation(screenSize.width / 2 - dictDlg.getSize().width / 2, screenSize.height / 2 - dictDlg.getSize().height / 2);
            dictDlg.setVisible(true);
            // Status RET_OK means a key was confirmed. Any other status returns without touching the
            // row, and the finally block still closes the dialog.
            if (dictDlg.getReturnStatus() != SignKeyChooseDlgMy.RET_OK)
                return;

            // Every attribute is turned into a string so the whole map can go to the table model
            // the same way; missing dates become empty strings rather than null.
            keyInfo.put(PUBLICKEYREF, dictDlg.getSignKey().getPublicKeyRef());
            keyInfo.put(NAME, dictDlg.getSignKey().getName());
            keyInfo.put(NAME_ALG, dictDlg.getSignKey().getAlgorithm().getName());
            if (dictDlg.getSignKey().getInfo().getBeginDate() == null)
                keyInfo.put(BEGIN_USE_DATE, "");
            else
                keyInfo.put(BEGIN_USE_DATE, DATE_FORMAT.format(dictDlg.getSignKey().getInfo().getBeginDate()));
            if (dictDlg.getSignKey().getInfo().getEndDate() == null)
                keyInfo.put(END_USE_DATE, "");
            else
                keyInfo.put(END_USE_DATE, DATE_FORMAT.format(dictDlg.getSignKey().getInfo().getEndDate()));
            keyInfo.put(LOCKED_CODE, Integer.toString(dictDlg.getSignKey().getInfo().getLockedCode()));
            // Dialog state is saved only after a confirmed choice, since any other status returns
            // before this line.
            dictDlg.saveState(state, "SignKeyChoose");

        } finally {
            dictDlg.closeWindow();
        }

        // For each configured attribute, the matching value from keyInfo is written into the
        // mapped column of the row that was selected when the action started; values absent from
        // keyInfo and empty column names are skipped.
        Iterator iter_table_field = tableField.keySet().iterator();
        while (iter_table_field.hasNext()) {
            String dict = (String) iter_table_field.next();
            String doc = (String) tableField.get(dict);
            Iterator iter_info_key = tableField.keySet().iterator();
            while (iter_info_key.hasNext()) {
                String info = (String) iter_info_key.next();
                if (dict.equals(info)) {
                    String value = (String) keyInfo.get(info);
                    if (value != null && !doc.equals("")) {
                        ((DocTableModel) table.getModel()).setValue(value, rowIndex, doc);
                    }
                }
            }
        }
    }


    /**
     * Returns true only when exactly one row is selected, matching the single index that invoke
     * reads from getSelectedRow.
     */
    protected boolean checkEnable(JTable table) {
        return table.getSelectedRows() != null && table.getSelectedRows().length == 1;
    }

}
