/*
 * Lists signature levels in the generic editable bean list and opens SignLevelPropertyDlg for the
 * selected SignLevel under either a Dialog or a Frame owner.
 */
package com.priretec.courier.admin.sign;

import com.priretec.beans.BeanListEditView;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.ui.OKCancelDlg;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * <p>Этот класс необходим для отображения списка типов подписи и редактирования
 * свойств типа подписи </p>
 */
public class SignLevelListView extends BeanListEditView {
    public SignLevelListView() throws Exception {
        // The SignLevel class is resolved once through loadClass and cached in the static field
        // for later instances.
        super(signLevelClass == null ?
              (signLevelClass = loadClass("com.priretec.courier.doc.sign.SignLevel")) :
              signLevelClass);
    }

    protected OKCancelDlg createEditDlg(Dialog parent, Object bean) throws Exception {
        return new SignLevelPropertyDlg(parent, (SignLevel) bean) ;
    }

    protected OKCancelDlg createEditDlg(Frame parent, Object bean) throws Exception {
        return new SignLevelPropertyDlg(parent , (SignLevel) bean) ;
    }


    static Class signLevelClass;

    /**
     * A missing class becomes an unchecked NoClassDefFoundError with the original exception as its
     * cause, so the constructor's super call needs no checked handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }


}
