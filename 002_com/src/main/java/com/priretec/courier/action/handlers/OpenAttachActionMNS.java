/*
 * Decides whether an attachment may be viewed: attachments whose base system is "MNSNotSign" are
 * hidden unless their type name is one of two server message names; others are viewable.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachType;

public class OpenAttachActionMNS extends OpenAttachActionBase {

    public boolean isViewAttach(DocAttach docAttach) {
        AttachType at = docAttach.getAttachType();
        if (at.getBaseSystemName().equals("MNSNotSign") && !(at.getName().equals("Сообщение почтового сервера") || at.getName().equals("Сообщение сервера автоматической обработки"))) {
            return false;
        }
        return true;
    }
}
