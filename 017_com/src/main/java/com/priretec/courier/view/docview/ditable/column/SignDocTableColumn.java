/*
 * Sign-state column that picks one of four icons from the document's flags.
 */
package com.priretec.courier.view.docview.ditable.column;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.ui.ComparableImageIcon;

import javax.swing.Icon;

public class SignDocTableColumn extends IconifiedDocTableColumn {

    /**
     * Icons are static and shared by every instance, so each constructor call relinks their order.
     */
    private static ComparableImageIcon allSignIcon =
            (ComparableImageIcon)Session.getImageIcon("allsign.gif");
    private static ComparableImageIcon sealedIcon =
            (ComparableImageIcon)Session.getImageIcon("sealed.gif");
    private static ComparableImageIcon signIcon =
            (ComparableImageIcon)Session.getImageIcon("sign.gif");

    private final boolean separateSignFromCheck;

    public SignDocTableColumn(Icon tickIcon, boolean separateSignFromCheck) {
        super("Sign state", "",
              "Документ подписан", tickIcon);
        // Chains the icons with setGreatherThen: sign above the tick, all-sign above sign, sealed
        // above all-sign. tickIcon must be a ComparableImageIcon or the cast throws.
        signIcon.setGreatherThen((ComparableImageIcon)tickIcon);
        allSignIcon.setGreatherThen(signIcon);
        sealedIcon.setGreatherThen(allSignIcon);
        this.separateSignFromCheck = separateSignFromCheck;
    }

    @Override
    public Icon getHeaderIcon() {
        return signIcon;
    }

    @Override
    public Object getValue(Doc doc) {
        // The strongest state wins: sealed, then all signed, then signed, then checked. Checked
        // shows the tick only when check has no separate column; otherwise the result is null.
        return doc.isSealed()
               ? sealedIcon
               : doc.isAllSigned()
                 ? allSignIcon
                 : doc.isSigned()
                   ? signIcon
                   : doc.isChecked() && !separateSignFromCheck
                     ? getIcon()
                     : null;
    }
}
