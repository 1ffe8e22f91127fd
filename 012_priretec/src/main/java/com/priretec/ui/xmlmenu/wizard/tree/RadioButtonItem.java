package com.priretec.ui.xmlmenu.wizard.tree;

import com.priretec.ui.UITools;
import com.priretec.ui.xmlmenu.main.XMLMenuElement;

import javax.swing.ImageIcon;

/**
 * Sorol da tree'de seçim yapılmış menü anlamına gelir.
 */
public class RadioButtonItem extends GroupableMenuItem {

    /**
     * @param action Menü elemanı.
     * @param selected Seçili olup olmama
     */
    public RadioButtonItem(XMLMenuElement action, boolean selected) {
        super(action, selected);
    }

    /**
     * The radio item has its own image pair; cloning goes through GroupableMenuItem.getClone.
     */
    protected ImageIcon getSelectedIcon() {
        return UITools.loadImageIcon("com/priretec/ui/image/selected.gif");
    }

    protected ImageIcon getUnSelectedIcon() {
        return UITools.loadImageIcon("com/priretec/ui/image/unselected.gif");
    }

} // RadioButtonItem
