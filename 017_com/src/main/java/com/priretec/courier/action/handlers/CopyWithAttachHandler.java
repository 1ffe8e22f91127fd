/*
 * Copy action handler identical to CopyHandler except that it switches on the copy-with-attach
 * flag when constructed.
 */
package com.priretec.courier.action.handlers;

import com.priretec.ui.action.IActionAccess;

public class CopyWithAttachHandler extends CopyHandler {

    public CopyWithAttachHandler(IActionAccess _acc) {
        super(_acc);
        setCopyWithAttach(true);
    }

}
