/*
 * List view that edits SignVariant beans stored through the given DBMS. It opens a
 * SignVariantPropertyDlg for both adding and editing, and the two dialogs differ only in the help
 * ID passed.
 */
package com.priretec.courier.admin.crypt.sign;

import com.priretec.courier.admin.ExternalBeanListEditView;
import com.priretec.courier.doc.sign.SignVariant;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.DBMS;

import java.awt.Window;

import javax.help.HelpBroker;

/**
 * Список вариантов наборов подписей.
 *
 */
public class SignVariantListView extends ExternalBeanListEditView<SignVariant> {

    private static final long serialVersionUID = 9035150391217288636L;

    public SignVariantListView(DBMS dbms) throws Exception {
        super(SignVariant.class, dbms);
    }

    @Override
    protected OKCancelDlg createEditDlg(Window parent, SignVariant bean,
            HelpBroker HB) throws Exception {
        return new SignVariantPropertyDlg(parent, bean,
                "com.priretec.courier.admin.sign.SignVarianPropertyDlg.Edit", HB);
    }

    @Override
    protected OKCancelDlg createAddDlg(Window parent, SignVariant bean,
            HelpBroker HB) throws Exception {
        // The dialog's title uses the bean's current name; if the bean's DBID is 0, its name is
        // then replaced with a default before the attribute panel is built.
        return new SignVariantPropertyDlg(parent, bean,
                "com.priretec.courier.admin.sign.SignVarianPropertyDlg.Add", HB);
    }
}
