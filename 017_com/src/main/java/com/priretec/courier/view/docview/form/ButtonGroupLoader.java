/*
 * Collects form field views into Swing ButtonGroups keyed by group name, creating a group the
 * first time a name appears so buttons sharing a name become mutually exclusive; clear detaches
 * every button and forgets all groups.
 */
package com.priretec.courier.view.docview.form;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * Собирает кнопки формы в именованные группы ButtonGroup.
 */
public class ButtonGroupLoader {

    /**
     * Maps each non-empty group name to its ButtonGroup.
     */
    private Hashtable groupList = new Hashtable();


    /**
     * Добавляет радио-кнопку или чекбокс в группу
     */
    public void addView(IDocFieldView view, String groupName) {

        if (groupName == null || view == null) {
            return;
        }

        if (groupName.length() == 0) {
            return;
        }

        ButtonGroup group = (ButtonGroup) groupList.get(groupName);

        if (group == null) {
            group = new ButtonGroup();
            groupList.put(groupName, group);
        }

        // Throws ClassCastException if the view's component is not an AbstractButton.
        group.add((AbstractButton) view.getComponent());
    }

    /**
     * Очищает все данные о ButtonGroup'ах
     */
    public void clear() {
        Enumeration e = groupList.elements();

        while (e.hasMoreElements()) {
            ButtonGroup bg = (ButtonGroup) e.nextElement();
            // Copies the buttons first, since removing them while walking the group's own
            // enumeration would change the collection being walked.
            Enumeration b = Collections.enumeration(Collections.list(bg.getElements()));

            while (b.hasMoreElements()) {
                bg.remove((AbstractButton) b.nextElement());
            }
        }

        groupList.clear();
    }

}
