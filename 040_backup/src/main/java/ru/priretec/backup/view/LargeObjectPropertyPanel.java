/*
 * Lays out each property as a label and editor row in a GridBag, letting the last editor take all
 * spare space so a large value has room. When propertyOrder is set, it picks and orders the rows,
 * and keys with no property are skipped; otherwise the map's own iteration order is used.
 */
package ru.priretec.backup.view;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;

public class LargeObjectPropertyPanel extends TaskInfoPropertyPanel {
    protected void insertViews() {
        Iterator it = null;
        // Если установлен порядок показа свойств, то учитываем
        // это условие при формировании списка
        if (propertyOrder != null){
            List propertyList = new ArrayList();
            for (int i=0; i<propertyOrder.length; i++){
                Object obj = propertyMap.get(propertyOrder[i]);
                if (obj != null)
                    propertyList.add(obj);
            }
            it = propertyList.iterator();
        }else{
            it = propertyMap.values().iterator();
        }

        while (it.hasNext()) {
            Property p = (Property) it.next();
            JLabel label = new JLabel(p.displayName);
            label.setLabelFor(p.view);
            // Настройки для названия свойства
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.gridwidth = 1;
            gbc.insets = new Insets(2, 2, 2, 2);
            add(label, gbc);

            // Настройки для редактирования свойства
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.weightx = 1;
            gbc.insets = new Insets(2, 2, 2, 2);
            // REMAINDER ends the row, so the next property's label starts a new line.
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            // Only the last editor gets weighty 1 and fills both ways. Example: with three
            // properties, rows one and two stretch horizontally only and row three takes all extra
            // height.
            if (it.hasNext()){
                gbc.fill = GridBagConstraints.HORIZONTAL;
            }else{
                gbc.weighty = 1;
                gbc.fill = GridBagConstraints.BOTH;
            }
            add(p.view, gbc);
        }
    }
}
