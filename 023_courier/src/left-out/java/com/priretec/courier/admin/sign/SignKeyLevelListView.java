/*
 * Shows an editable table of SignKeyLevel beans and opens a SignKeyLevelPropertyDlg for the chosen
 * bean, from either a dialog or a frame parent. The bean class is looked up by name on first
 * construction and cached in the static field. A missing class surfaces as NoClassDefFoundError,
 * with the lookup failure as its cause.
 */
package com.priretec.courier.admin.sign;

import com.priretec.beans.BeanListEditView;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.ui.OKCancelDlg;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.List;

public class SignKeyLevelListView extends BeanListEditView {

    public SignKeyLevelListView(List list) throws Exception {
        super(signKeyLevelClass != null ? signKeyLevelClass :
                (signKeyLevelClass = loadClass("com.priretec.courier.doc.sign.SignKeyLevel")), list);
    }

    protected OKCancelDlg createEditDlg(Dialog parent, Object bean) throws Exception {
        return new SignKeyLevelPropertyDlg(parent, (SignKeyLevel) bean);
    }

    protected OKCancelDlg createEditDlg(Frame parent, Object bean) throws Exception {
        return new SignKeyLevelPropertyDlg(parent, (SignKeyLevel) bean);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class signKeyLevelClass;
}
