package com.priretec.ui.xmlmenu.wizard.tree;

import com.priretec.ui.UITools;
import com.priretec.ui.xmlmenu.main.XMLMenuElement;

import javax.swing.ImageIcon;

/**
 * Sorot da tree'de seçim yapılmış menü anlamına gelir.
 */
public class CheckBoxItem extends GroupableMenuItem {

    /**
     * @param action Menü elemanı.
     * @param selected Seçili olup olmama
     */
    public CheckBoxItem(XMLMenuElement action, boolean selected) {
        super(action, selected);
    }

    /**
     * Icons are loaded again on every getImage call, so the renderer asks for them each time a row
     * is painted.
     */
    protected ImageIcon getSelectedIcon() {
        return UITools.loadImageIcon("com/priretec/ui/image/checked.gif");
    }

    protected ImageIcon getUnSelectedIcon() {
        return UITools.loadImageIcon("com/priretec/ui/image/unchecked.gif");
    }

    /**
     * Only delegates to Object.clone; callers outside the package use getClone, which also copies
     * the element.
     */
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
} // CheckBoxItem
