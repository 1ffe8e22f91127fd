/*
 * Supplies the stylesheet folder and stylesheet file used to render an attachment.
 */
package com.priretec.courier.view.attach;

import com.priretec.ui.action.IActionAccess;

import java.io.File;

public interface IViewXMLAttachToHTMLHolder {
    File getXSLFileName(IActionAccess acc);

    File getXslPath();
}
