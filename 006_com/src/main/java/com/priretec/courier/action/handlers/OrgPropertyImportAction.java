/*
 * Behaves exactly as OrgPropertySaveHandler; the only addition is a constructor that passes acc
 * through.
 */
package com.priretec.courier.action.handlers;

import com.priretec.ui.action.IActionAccess;

public class OrgPropertyImportAction extends OrgPropertySaveHandler {
    public OrgPropertyImportAction(IActionAccess acc) {
        super(acc);
    }
}
