/*
 * Supplies the null-capable select editor with the names of print services that accept pageable,
 * service-formatted documents, and makes the combo box editable so a name not in that list can
 * still be typed.
 */
package com.priretec.beans.editors;

import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JComboBox;

public class PrinterNameEditor extends SelectWithNullEditor {
	
	@Override
	protected JComboBox createComboBox() {
		JComboBox comboBox = super.createComboBox();
		comboBox.setEditable(true);
		return comboBox;
	}
	
	@Override
	protected List getListValues() {
		// No attribute set is passed, so every service supporting the flavor is listed; if none is
		// found the list is empty.
		PrintService[] printServices = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);
        List printerNames = new ArrayList(printServices.length);
        for (int i = 0; i < printServices.length; i++) {
			PrintService service = printServices[i];
			printerNames.add(service.getName());
		}
        return printerNames;
	}
}
