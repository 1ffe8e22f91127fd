/*
 * A Swing text UI delegate for single-line numeric fields. It reads its defaults under the
 * TextField prefix and swaps the background between the look-and-feel's inactive and normal field
 * colours as editability changes. Views it creates are NumberViews that format the element's text
 * with the stored NumberMask. Backgrounds that are not UIResource instances are left as they are.
 */
package com.priretec.courier.view.docview.comp.table;

import java.awt.Color;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTextUI;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

public class NumberFieldUI extends BasicTextUI {

    /**
     * Each call returns a new delegate with no mask; views take whatever mask is stored when
     * create runs.
     */
    public static ComponentUI createUI(JComponent c) {
        return new NumberFieldUI();
    }

    public NumberFieldUI() {
        this(null);
    }

    public NumberFieldUI(NumberMask mi) {
        mask = mi;
    }

    public void setMask(NumberMask mi) {
        mask = mi;
    }

    public void installUI(JComponent c) {
        // Applies the editable-dependent background at once, since no property event fires for the
        // state the component already has.
        super.installUI(c);
        editableChanged(c, ((JTextComponent) c).isEditable());
    }

    protected void propertyChange(PropertyChangeEvent evt) {
        // Only the editable property is handled, and its new value is a Boolean.
        if (evt.getPropertyName().equals("editable")) {
            JComponent source = (JComponent) evt.getSource();
            Color background = source.getBackground();
            boolean editable = ((Boolean) evt.getNewValue()).booleanValue();
            editableChanged(source, editable);
        }
    }

    private void editableChanged(JComponent c, boolean editable) {
        Color background = c.getBackground();
        if (background instanceof UIResource) {
            if (editable == false) {
                c.setBackground(UIManager.getColor("TextField.inactiveBackground"));
            } else {
                c.setBackground(UIManager.getColor("TextField.background"));
            }
        }
    }

    protected String getPropertyPrefix() {
        return "TextField";
    }

    public View create(Element elem) {
        return new NumberView(elem, mask);
    }

    // -------- Instance Attributes -------
    NumberMask mask = null;
}
