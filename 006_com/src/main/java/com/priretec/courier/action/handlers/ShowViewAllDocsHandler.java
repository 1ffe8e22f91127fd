/*
 * Uses the parent's setProperty path, which writes Courier.cfg and then offers a restart, for
 * another setting. A check box starts from CommonUtils.isViewAllDocs, and on OK its state is
 * written as "true" or "false" under CommonUtils.IS_VIEW_ALL_DOCS. The parent's combo box and type
 * constants are not used here.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public class ShowViewAllDocsHandler extends SelectNetworkMenuHandler {
    public ShowViewAllDocsHandler(IActionAccess acc) {
        super(acc);
    }

    @Override
    public void execute() {
	JCheckBox jCheckBox = new JCheckBox("Показывать несвязанные документы в папке");
        jCheckBox.setSelected(CommonUtils.isViewAllDocs);

        Object[] options = {"ОК","Отмена"};
        int secection = JOptionPane.showOptionDialog(UITools.getComponentOwner(acc.getParentComponent()), jCheckBox,
		"Настройка отображения документов", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[1]);
        // Cancel returns 1 and closing returns -1, so both leave the file unchanged.
        if (secection == JOptionPane.OK_OPTION) {
            String selectedItem = Boolean.toString(jCheckBox.isSelected());
            setProperty(CommonUtils.IS_VIEW_ALL_DOCS, selectedItem);
        }
    }
}
