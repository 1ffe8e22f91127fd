/*
 * Builds the document attributes pane and relays document events to its tabs. When the session
 * config property ShowAttributeTabs is true (true is also the default passed in), the pane is a
 * tabbed pane. Its first tab is the scrolled edit form, followed by one tab per visible panel
 * factory other than the DocViewPanel type. Otherwise the pane is just the scrolled form. Each tab
 * panel, or the content inside a ToolbaredPanel wrapper, that implements a listener interface is
 * stored in the session ListenerManager under this creator as key. The creator's own listener
 * methods fetch those entries and pass each event on, and dispose() removes the registrations.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.app.Session;
import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.courier.doc.event.DocContentChangeEvent;
import com.priretec.courier.doc.event.DocContentChangeListener;
import com.priretec.courier.manager.ListenerManager;
import com.priretec.courier.view.docview.DocViewPanels;
import com.priretec.courier.view.docview.IDocViewPanelFactory;
import com.priretec.courier.view.docview.config.DocViewConfigFactory;
import com.priretec.courier.view.docview.form.DocEditForm;
import com.priretec.ui.ToolbaredPanel;
import com.priretec.ui.tab.StateableTabbedPane;

import java.awt.Component;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Создает панель атрибутов документа с закладками. Регистрирует слушателей событий которые 
 * задействованы в закладках.
 */
public class DocAttributesPaneCreator implements DocChangeListener,	DocContentChangeListener, DocSelectionListener {

    private DocEditForm view;
    private EditPanel parent;

    /**
     * Keeps the parent for creating factory panels and attaching property listeners, and the form
     * for the document tab.
     */
    public DocAttributesPaneCreator(EditPanel parent, DocEditForm view) {
        this.parent = parent;
        this.view = view;
    }
    
    /**
     * Создает панель атрибутов с таб-контролом.
     * @return панель атрибутов
     * @throws Exception
     */
    @SuppressWarnings("deprecation")
	public JComponent createAttributesPane() throws Exception {
        JComponent result;
        // The second argument is the default used when the property is absent; the else branch
        // registers no listeners of any kind.
        if (Session.getSession().getConfig().getProperty("ShowAttributeTabs", true)) {
            JTabbedPane tp = new StateableTabbedPane();
            createDocEditPanel(tp);
            IDocViewPanelFactory factory[] = DocViewConfigFactory.getInstance().getFactories();
            for (IDocViewPanelFactory acell : factory) {
                // Hidden factories and the factory of DocViewPanel type get no tab; the document
                // tab added above comes only from the edit form.
                if (acell.isVisible()
                        && !DocViewPanels.DocViewPanel.name().equals(acell.getType())) {
                    JComponent docViewPanel = acell.getDocEditPanel(parent, view.getType());
                    // Sub-listeners are keyed by this creator, so docChanged, docContentChanged
                    // and docSelectionChanged find them via getListeners(this, ...), and dispose()
                    // calls remove(this) for them.
                    DocSelectionListener l2 = getDocSelectionListener(docViewPanel);
                    if (l2 != null) {
                        Session.getListenerManager().add(this, DocSelectionListener.class, l2);
                    }
                    DocChangeListener l1 = getDocChangeListener(docViewPanel);
                    if (l1 != null) {
                        Session.getListenerManager().add(this, DocChangeListener.class, l1);
                    }
                    DocContentChangeListener l3 = getDocContentChangeListener(docViewPanel);
                    if (l3 != null) {
                        Session.getListenerManager().add(this, DocContentChangeListener.class, l3);
                    }
                    // Property change listeners are attached directly to the parent EditPanel,
                    // outside the ListenerManager.
                    PropertyChangeListener l4 = getPropertyChangeListener(docViewPanel);
                    if (l4 != null) {
                        parent.addPropertyChangeListener(l4);
                    }
                    tp.addTab(acell.getTitle(), acell.getIcon(), docViewPanel, acell.getToolTip());
                }
            }
            // Only the DocChangeListener role of this creator is registered globally here; this
            // registration feeds docChanged, which forwards to the tab listeners.
            Session.getListenerManager().add(DocChangeListener.class, this);
            result = tp;
        } else {
            result = new JScrollPane(view.getComponent());
        }
        return result;
    }

    /**
     * Returns the component itself when it implements the interface, otherwise unwraps a
     * ToolbaredPanel and checks its content recursively; any other component gives null. The three
     * helpers below follow the same pattern for their interfaces.
     */
    private DocSelectionListener getDocSelectionListener(Component comp) {
        DocSelectionListener result = null;
        if (comp instanceof DocSelectionListener) {
            result = (DocSelectionListener) comp;
        } else if (comp instanceof ToolbaredPanel) {
            result = getDocSelectionListener(((ToolbaredPanel) comp).getContent());
        }
        return result;
    }

    private PropertyChangeListener getPropertyChangeListener(Component comp) {
        PropertyChangeListener result = null;
        if (comp instanceof PropertyChangeListener) {
            result = (PropertyChangeListener) comp;
        } else if (comp instanceof ToolbaredPanel) {
            result = getPropertyChangeListener(((ToolbaredPanel) comp).getContent());
        }
        return result;
    }

    private DocChangeListener getDocChangeListener(Component comp) {
        DocChangeListener result = null;
        if (comp instanceof DocChangeListener) {
            result = (DocChangeListener) comp;
        } else if (comp instanceof ToolbaredPanel) {
            result = getDocChangeListener(((ToolbaredPanel) comp).getContent());
        }
        return result;
    }

    private DocContentChangeListener getDocContentChangeListener(Component comp) {
        DocContentChangeListener result = null;
        if (comp instanceof DocContentChangeListener) {
            result = (DocContentChangeListener) comp;
        } else if (comp instanceof ToolbaredPanel) {
            result = getDocContentChangeListener(((ToolbaredPanel) comp).getContent());
        }
        return result;
    }

    /**
     * Always the first tab, since it is added before the factory loop; title and tooltip share the
     * same localized string.
     */
    private void createDocEditPanel(JTabbedPane tabbedPane) {
        String title = Messages.getString("DocView.documentTab");
        tabbedPane.addTab(title, null, new JScrollPane(view.getComponent()), title);
    }

    /**
     * Removes this creator's own DocChangeListener registration, then the sub-listeners keyed by
     * it.
     */
    public void dispose() {
        ListenerManager lm = Session.getListenerManager();
        lm.remove(DocChangeListener.class, this);
        lm.remove(this);
    }

    /**
     * Forwards the event to every DocChangeListener stored under this creator; with an empty array
     * the loop does nothing.
     */
    public void docChanged(DocChangeEvent e) {
        ListenerManager lm = Session.getListenerManager();
        DocChangeListener[] listeners = lm.getListeners(this, DocChangeListener.class);
        for (DocChangeListener docChangeListener : listeners) {
            docChangeListener.docChanged(e);
        }
    }

    /**
     * Same fan-out as docChanged, for the DocContentChangeListener entries.
     */
    public void docContentChanged(DocContentChangeEvent e) {
        ListenerManager lm = Session.getListenerManager();
        DocContentChangeListener[] listeners = lm.getListeners(this,
                DocContentChangeListener.class);
        for (DocContentChangeListener docChangeListener : listeners) {
            docChangeListener.docContentChanged(e);
        }
    }

    public int hashCode() {
        final int prime = 32;
        int result = 1;
        // For a parent hash of 10 and a view hash of 5 the result is 32*1 + 15 = 47; creators
        // equal under equals share parent and view and so get the same value.
        result = prime * result + (parent.hashCode() + view.hashCode());
        return result;
    }

    /**
     * Two creators are equal when their parents and their views are equal.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DocAttributesPaneCreator other = (DocAttributesPaneCreator) obj;
        if (parent == null) {
            if (other.parent != null)
                return false;
        } else if (!parent.equals(other.parent))
            return false;
        if (view == null) {
            if (other.view != null)
                return false;
        } else if (!view.equals(other.view))
            return false;
        return true;
    }

    /**
     * Forwards selection changes to the DocSelectionListener entries stored under this creator.
     */
    public void docSelectionChanged(DocSelectionEvent evt) {
        ListenerManager lm = Session.getListenerManager();
        DocSelectionListener[] listeners = lm.getListeners(this, DocSelectionListener.class);
        for (DocSelectionListener listener : listeners) {
            listener.docSelectionChanged(evt);
        }
    }

}
