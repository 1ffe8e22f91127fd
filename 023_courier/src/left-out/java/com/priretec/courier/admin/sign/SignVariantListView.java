/*
 * Lists signature variants in the generic editable bean list and opens SignVariantPropertyDlg for
 * the chosen SignVariant under either a Dialog or a Frame owner.
 */
package com.priretec.courier.admin.sign;

import com.priretec.beans.BeanListEditView;
import com.priretec.courier.doc.sign.SignVariant;
import com.priretec.ui.OKCancelDlg;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * <p>Этот класс необходим для отображения списка возможных вариантов подписей и
 * редактирования свойств варианта подписи.</p>
 */
public class SignVariantListView extends BeanListEditView {
    public SignVariantListView() throws Exception {
        // The SignVariant class is loaded on first construction and kept in the static field, so
        // later instances skip Class.forName.
        super(signVariantClass == null ?
              (signVariantClass = loadClass("com.priretec.courier.doc.sign.SignVariant")) :
              signVariantClass);
    }

    protected OKCancelDlg createEditDlg(Dialog parent, Object bean) throws Exception {
        return new SignVariantPropertyDlg(parent, (SignVariant) bean);
    }

    protected OKCancelDlg createEditDlg(Frame parent, Object bean) throws Exception {
        return new SignVariantPropertyDlg(parent, (SignVariant) bean);
    }


    static Class signVariantClass;
    /**
     * Rethrows a missing class as NoClassDefFoundError, keeping the ClassNotFoundException as its
     * cause, so no checked exception has to be handled inside the super call.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }


}
