/*
 * Returns the system name of the correspondent organisation of a document. For a document of the
 * current local organisation this is the target organisation of its single destination; for a
 * document from another organisation it is that organisation. Any failure, or zero or several
 * destinations, gives an empty string.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;

/**
 * <p>Описание: Заполнение регистрационного номера страхователя</p>
 */
public class KorrSystemName extends AbstractVFieldProc {

    public KorrSystemName() {
        super("Заполнение регистрационного номера страхователя");
    }
    
    private String ret_value;
/**
 *
 * @param doc Doc - документ
 * @param dc DocContent - содержимое документа
 * @return String системное имя организации-корреспондента или пустая строка
 */
    public String getFieldValue(Doc doc, DocContent dc) {
        // Reset on each call so a value from an earlier document cannot leak into this result.
        ret_value = "";
        try {
            if (doc.getOrg().equals(LocalOrg.getCurrentOrg())) {
                if (doc.getDestinations().size() == 1) {
                    ret_value = ((DocDestination) doc.getDestinations().
                                 get(0)).getTargetOrg().
                            getSystemName();
                }
            } else {
                ret_value = doc.getOrg().getSystemName();
            }

        } catch (Exception e) {
        }
        return ret_value;
    }
}
