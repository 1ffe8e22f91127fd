/*
 * Shows an editable table of SignKeyAccess entries and reports each successful add, delete or save
 * to the listener given at construction, as a "BeanListChanged" property change sent from this
 * view. Before an edit dialog opens, the key names of all current entries are copied into
 * saveList. saveBean then refuses any bean whose key name is already in that copy. The table style
 * model is given the SignKey behind each row, and getSignKeyList returns the distinct keys of the
 * list.
 */
package com.priretec.courier.admin.sign;

import com.priretec.beans.BeanListEditView;
import com.priretec.beans.BeanTableModel;
import com.priretec.courier.crypto.KeyStyleModel;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.table.IStyledTable;

import java.awt.Dialog;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;

public class SignKeyAccessListView extends BeanListEditView {

    public static final String LIST_CHANGED = "BeanListChanged";

    private PropertyChangeListener l;

    /**
     * Holds the key names captured by saveCurList when an edit dialog is created; only
     * isDuplication reads them.
     */
    private List saveList = new ArrayList();

    public SignKeyAccessListView(List list, PropertyChangeListener _l) throws Exception {
        // The SignKeyAccess class is looked up by name once and cached in the static field, so
        // later views reuse it.
        super(signKeyAccessClass != null ? signKeyAccessClass :
                (signKeyAccessClass = loadClass("com.priretec.courier.admin.sign.SignKeyAccess")), list);
        ((IStyledTable) listView).setStyleModel(new SignKeyAccessListView.MyStyleModel(listView));
        l = _l;
    }

    protected OKCancelDlg createEditDlg(Dialog parent, Object bean) throws Exception {
        saveCurList();
        return new SignKeyAccessPropertyDlg(parent, (SignKeyAccess) bean);
    }

    protected OKCancelDlg createEditDlg(Frame parent, Object bean) throws Exception {
        saveCurList();
        return new SignKeyAccessPropertyDlg(parent, (SignKeyAccess) bean);
    }

    /**
     * An entry equal to one already listed (SignKeyAccess.equals compares keys) is skipped
     * silently with no event; otherwise the event carries the new bean as its new value.
     */
    protected void addBean(Object bean) throws Exception {
        if (!getList().contains(bean)) {
            super.addBean(bean);
            l.propertyChange(new PropertyChangeEvent(this, LIST_CHANGED, null, bean));
        }
    }

    protected boolean deleteBean(Object bean) throws Exception {
        boolean b = super.deleteBean(bean);
        if (b)
            l.propertyChange(new PropertyChangeEvent(this, LIST_CHANGED, bean, null));
        return b;
    }

    /**
     * Walks the entries in order and keeps the first occurrence of each key by equals, so entries
     * for keys A, B, A give [A, B].
     */
    public List getSignKeyList() {
        List accKeys = new ArrayList();
        for (Iterator it = getList().iterator(); it.hasNext();) {
            SignKey key = ((SignKeyAccess) it.next()).getKey();
            if (!accKeys.contains(key))
                accKeys.add(key);
        }
        return accKeys;
    }

    private void saveCurList() {
        saveList.clear();
        for (Iterator it = getList().iterator(); it.hasNext();) {
            SignKeyAccess o = (SignKeyAccess) it.next();
            saveList.add(o.getKey().getName());
        }
    }

    protected boolean saveBean(Object bean) throws Exception {
        boolean b = false;
        // The bean's key name is matched against the snapshot taken when its dialog was created,
        // so a key already present by name at that moment blocks the save, which then returns
        // false with no event.
        if (!isDuplication(bean)) {
            b = super.saveBean(bean);
            if (b)
                l.propertyChange(new PropertyChangeEvent(this, LIST_CHANGED, bean, null));
        }
        return b;
    }

    private boolean isDuplication(Object bean) {
        return saveList.contains(((SignKeyAccess) bean).getKey().getName());
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A class lookup failure becomes an unchecked NoClassDefFoundError that keeps the
            // original exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    class MyStyleModel extends KeyStyleModel {

        public MyStyleModel(JTable table) {
            super(table);
        }

        public Object getBean(int row, BeanTableModel model) {
            // Returns the row's SignKey instead of the SignKeyAccess wrapper, so KeyStyleModel
            // works on the key itself.
            Object value = ((SignKeyAccess) model.getBean(row)).getKey();
            return value;
        }
    }

    static Class signKeyAccessClass;
}
