/*
 * Finds a named part of a document edit form and changes its visibility or enabled state, and
 * tells whether a field belongs to the form's document type. Lookup is a depth-first walk of the
 * form's component tree that matches component names and JTable column identifiers. When the match
 * is one of a JTabbedPane's children, the tabbed pane itself is returned. setVisible and
 * setEnabled then act by the kind of component found, treating a TableView found through a column
 * as a column operation. Field membership is checked against the type's "default" field set in the
 * Repository.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.FieldSet;
import com.priretec.courier.doc.model.ObjectNotFoundException;
import com.priretec.courier.doc.model.Repository;
import com.priretec.courier.view.docview.form.DocEditForm;
import com.priretec.courier.view.docview.form.DocFieldView;
import com.priretec.courier.view.docview.form.TableView;
import com.priretec.courier.view.docview.form.event.FieldViewEvent;
import com.priretec.courier.view.docview.form.event.TableViewEvent;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JViewport;

class ComponentFindHelper {
    private final DocEditForm view;

    ComponentFindHelper(DocEditForm view) {
        this.view = view;
    }

    /**
     * Returns true whenever a component is found, even when its kind gets no change; a null or
     * empty name returns false. A TableView whose own name differs from name was found through a
     * column, so only that column changes. A tabbed pane selects the tab titled name only when
     * visible is true, and hiding leaves it as is. Only a JPanel is actually hidden.
     */
    boolean setVisible(String name, boolean visible)
    {
        boolean result = false;

        if (name != null && name.length() != 0)
        {
            Component component = getComponent(name);
            if (component != null)
            {
                if (component instanceof TableView && name.compareTo(component.getName()) != 0)
                {
                    TableView table = (TableView)component;
                    table.setColumnVisible(name, visible);
                }
                else if (component instanceof JTabbedPane)
                {
                    if (visible) ((JTabbedPane)component).setSelectedIndex(((JTabbedPane)component).indexOfTab(name));
                }
                else if (component instanceof JPanel)
                {
                    component.setVisible(visible);
                }
                result = true;
            }
        }

        return result;
    }

    /**
     * Uses the same lookup and return value as setVisible, but every kind gets a change: a
     * TableView column, the tab titled name (skipped when indexOfTab gives -1), the viewed content
     * of a scroll pane, or else the component itself.
     */
    boolean setEnabled(String name, boolean editable)
    {
        boolean result = false;

        if (name != null && name.length() != 0)
        {
            Component component = getComponent(name);
            if (component != null)
            {
                if (component instanceof TableView && name.compareTo(component.getName()) != 0)
                {
                    TableView table = (TableView)component;
                    table.setColumnEnabled(name, editable);
                }
                else if (component instanceof JTabbedPane)
                {
                        int index = ((JTabbedPane)component).indexOfTab(name);
                        if (index >= 0) ((JTabbedPane)component).setEnabledAt(index, editable);
                }
                else if (component instanceof JScrollPane)
                {
                    setScroolPaneContentEnabled((JScrollPane)component, editable);
                }
                else
                {
                    component.setEnabled(editable);
                }
                result = true;
            }
        }

        return result;
    }

    /**
     * Any TableViewEvent counts as coming from the document; other events count only when their
     * source is a DocFieldView whose name is a field of the form's document type.
     */
    boolean isEventFromDocumentComponent(FieldViewEvent evt) {
        Object source = evt.getSource();
        boolean result = evt instanceof TableViewEvent;

        if (!result && source instanceof DocFieldView)
        {
            String name = ((DocFieldView)source).getName();
            result = isDocumentHaveFieldByName(name);
        }

        return result;
    }

    /**
     * Looks the name up in the type's "default" field set. A found field gives true, and an
     * ObjectNotFoundException from either lookup gives false.
     */
    boolean isDocumentHaveFieldByName(String name) {
        int docTypeID = view.getType().getDBID();
        Repository repository = Repository.getInstance();
        boolean result = false;

        try
        {
            FieldSet fieldSet = repository.findFieldSetByName(docTypeID, "default");
            repository.findFieldByName(fieldSet.getID(), name);
            result = true;
        }
        catch (ObjectNotFoundException e) {}
        return result;
    }

    /**
     * Enables or disables the component shown in the viewport, not the scroll pane itself.
     */
    private void setScroolPaneContentEnabled(JScrollPane scrollPane, boolean editable) {
        JViewport viewport = scrollPane.getViewport();
        if (viewport != null)
        {
            Component content = viewport.getView();
            content.setEnabled(editable);
        }
    }

    private Component getComponent(String name) {
        return getComponent(name, view.getComponent());
    }

    /**
     * Checks each child in order: an exact name match, then for a JTable a column with identifier
     * name, then a recursive search inside it, so the first match in depth-first order wins. For
     * example, a panel named notes inside a tabbed pane makes getComponent("notes") return the
     * tabbed pane.
     */
    private Component getComponent(String name, Container container) {
        Component result = null;

        if (container != null && name != null)
        {
            Component[] cs = container.getComponents();
            if (cs != null)
            {
                for (int i = 0; i < cs.length; i++)
                {
                    if (cs[i].getName() != null && name.compareTo(cs[i].getName()) == 0)
                    {
                        if (container instanceof JTabbedPane)
                            return container;
                        else
                            return cs[i];
                    }
                    else if (cs[i] instanceof JTable)
                    {
                        try
                        {
                            if (((JTable)cs[i]).getColumn(name)!=null)
                                return cs[i];
                        }
                        catch (Exception ex){} // getColumn throws when the table has no such column
                    }

                    if (cs[i] instanceof Container)
                    {
                        Component component = getComponent(name, (Container)cs[i]);
                        if (component != null)
                            return component;
                    }
                }
            }
        }
        return result;
    }
}
