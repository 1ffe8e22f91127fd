/*
 * Shows the selected document in a scrollable tabbed pane with up to six panes: document form,
 * attachments, links, signs, attributes and correspondents. Tabs can be hidden and shown again,
 * and the tab position of each pane is tracked so a reshown tab returns to its place. Only the
 * current pane is fed. On a selection change or a tab switch, its document change listener is
 * moved onto the current document and it receives a DocSelectionEvent, and document change events
 * resend the document to it. Pane updates run on the event dispatch thread, and state saving is
 * delegated to the tab pane and the IStateable panes.
 */
package com.priretec.courier.app;

import com.priretec.courier.Messages;
import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.courier.view.docview.attach.AttachListView;
import com.priretec.courier.view.docview.form.AddrPanel;
import com.priretec.courier.view.docview.form.DocAttribPanel;
import com.priretec.courier.view.docview.form.DocQuickViewPanel;
import com.priretec.courier.view.docview.link.LinkListView;
import com.priretec.courier.view.docview.sign.SignListView;
import com.priretec.ui.IStateable;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.ToolbaredPanel;
import com.priretec.ui.tab.IChangeComponent;
import com.priretec.ui.tab.ReactionTabbedPane;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.EventHandler;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

public class DocQuickView extends JScrollPane
    implements
      IStateable,
      IChangeComponent,
      DocSelectionListener,
      IDocQuickViewConstants,
      DocChangeListener
{
  /**
   * These constants serve both as fixed slots in COMPONENT_VIEWS and as each pane's tab position
   * when all tabs are shown.
   */
  private static final int DOCUMENT_VIEW_INDEX = 0;
  private static final int ATTACH_VIEW_INDEX = 1;
  private static final int LINK_VIEW_INDEX = 2;
  private static final int SIGN_VIEW_INDEX = 3;
  private static final int ATTRIBUTES_VIEW_INDEX = 4;
  private static final int CORRESPONDENTS_VIEW_INDEX = 5;

  // current tab positions of the views, shifted when tabs are hidden or shown
  private static final int[] COMPONENT_VIEW_INDEXS = new int[] {DOCUMENT_VIEW_INDEX,
      ATTACH_VIEW_INDEX, LINK_VIEW_INDEX, SIGN_VIEW_INDEX, ATTRIBUTES_VIEW_INDEX,
      CORRESPONDENTS_VIEW_INDEX
  };

  /**
   * Indexed by the *_VIEW_INDEX constants, so a pane keeps its slot whatever its current tab
   * position.
   */
  private final JComponent[] COMPONENT_VIEWS = new JComponent[6]; // COMPONENT_VIEW_INDEXS.length

  private ReactionTabbedPane tp;
  private Component currentComponent;
  private Doc currentDoc;
  /**
   * True only inside the constructor, so recalcIndexes leaves positions unchanged while the
   * initial tabs are inserted one after another.
   */
  private boolean beginInit = true;

  public DocQuickView() throws Exception
  {
    tp = new ReactionTabbedPane(this);
    // Panes are created and inserted in ascending index order: each insert at position i needs i
    // existing tabs, and JTabbedPane rejects an index above the tab count.
    COMPONENT_VIEWS[DOCUMENT_VIEW_INDEX] = new DocQuickViewPanel();
    processQuickView(true);
    COMPONENT_VIEWS[ATTACH_VIEW_INDEX] = new ToolbaredPanel(new AttachListView());
    processAttachView(true);
    COMPONENT_VIEWS[LINK_VIEW_INDEX] = new ToolbaredPanel(new LinkListView());
    processLinkView(true);
    COMPONENT_VIEWS[SIGN_VIEW_INDEX] = new ToolbaredPanel(new SignListView());
    processSignView(true);
    COMPONENT_VIEWS[ATTRIBUTES_VIEW_INDEX] = new DocAttribPanel();
    processAttribView(true);
    COMPONENT_VIEWS[CORRESPONDENTS_VIEW_INDEX] = new ToolbaredPanel(new AddrPanel());
    processAddrView(true);

    // Each insert selected its own tab, so selection is reset to the first tab once all are added.
    tp.setSelectedIndex(0);
    tp.registerChangeListener();
    setViewportView(tp);

    // Boolean.getBoolean reads the system property "manageTabs", and only when it equals "true" is
    // the right-click menu for hiding tabs installed.
    if (Boolean.getBoolean("manageTabs"))
    {
      tp.addMouseListener(new TabPaneMouseListener());
    }
    // Makes the document form current, registering its listener if a document is set.
    setCurrentComponent(COMPONENT_VIEWS[DOCUMENT_VIEW_INDEX]);
    // From here on, hiding or showing a tab shifts the positions of the later panes.
    beginInit = false;
  }

  private void processComponent(String title, JComponent component, String iconName,
      int correspondentsViewIndex, boolean visible)
  {
    if (!visible)
    {
      // Hiding removes the tab by component, so its position is not needed here.
      tp.remove(component);
    } else
    {
      // Worked example: after hiding attachments (slot 1), links move from 2 to 1 and signs from 3
      // to 2. Showing attachments again inserts at 1 and moves them back to 2 and 3.
      int index = COMPONENT_VIEW_INDEXS[correspondentsViewIndex];
      // A null icon name, as for the document tab, gives a tab with no icon.
      Icon icon = iconName != null ? Session.getImageIcon(iconName) : null;
      // The same message key supplies both the tab title and its tooltip.
      tp.insertTab(Messages.getString(title), icon, component, Messages.getString(title),
          index);
      tp.setSelectedIndex(index);
      // A shown tab becomes selected and current, so it is filled with the current document at
      // once.
      setCurrentComponent(component);
    }
    // Only panes after this one shift, by +1 when it is shown and -1 when it is hidden.
    recalcIndexes(correspondentsViewIndex, visible ? 1 : -1);
  }

  private void recalcIndexes(int index, int direction)
  {
    if (!beginInit)
    {
      for (int i = index + 1; i < COMPONENT_VIEW_INDEXS.length; i++)
      {
        COMPONENT_VIEW_INDEXS[i] = COMPONENT_VIEW_INDEXS[i] + direction;
      }
    }
  }

  public void processAddrView(boolean visible)
  {
    processComponent("DocView.correspondentsTab",
        COMPONENT_VIEWS[CORRESPONDENTS_VIEW_INDEX], "folder/tosend.gif",
        CORRESPONDENTS_VIEW_INDEX, visible);
  }

  public void processAttribView(boolean visible)
  {
    processComponent("DocView.attributesTab",
        COMPONENT_VIEWS[ATTRIBUTES_VIEW_INDEX], "property.gif", ATTRIBUTES_VIEW_INDEX,
        visible);
  }

  public void processSignView(boolean visible)
  {
    processComponent("DocView.signTab", COMPONENT_VIEWS[SIGN_VIEW_INDEX], "sign.gif",
        SIGN_VIEW_INDEX, visible);
  }

  public void processLinkView(boolean visible)
  {
    processComponent("DocView.linkTab", COMPONENT_VIEWS[LINK_VIEW_INDEX], "linkDoc.gif",
        LINK_VIEW_INDEX, visible);
  }

  public void processAttachView(boolean visible)
  {
    processComponent("DocView.attachTab", COMPONENT_VIEWS[ATTACH_VIEW_INDEX], "clip.gif",
        ATTACH_VIEW_INDEX, visible);
  }

  public void processQuickView(boolean visible)
  {
    processComponent("DocView.documentTab", COMPONENT_VIEWS[DOCUMENT_VIEW_INDEX], null,
        DOCUMENT_VIEW_INDEX, visible);
  }

  /**
   * Moves the document change listener from the old current pane to the new one, so only that pane
   * hears changes to currentDoc, then pushes currentDoc to it.
   */
  public void setCurrentComponent(Component comp)
  {
    // deregister current listener
    DocChangeListener currentListener = getDocChangeListener(currentComponent);
    if (currentListener != null && currentDoc != null)
    {
      currentDoc.removeDocChangeListener(currentListener);
    }
    currentComponent = comp;
    // register new listener
    DocChangeListener newListener = getDocChangeListener(currentComponent);
    if (newListener != null && currentDoc != null)
    {
      currentDoc.addDocChangeListener(newListener);
    }
    updatePane(currentDoc);
  }

  /**
   * A ToolbaredPanel is looked into through its first child, recursively, to find the wrapped
   * view.
   */
  private DocChangeListener getDocChangeListener(Component comp)
  {
    DocChangeListener result = null;
    if (comp instanceof DocChangeListener)
    {
      result = (DocChangeListener) comp;
    } else if (comp instanceof ToolbaredPanel)
    {
      result = getDocChangeListener(((ToolbaredPanel) comp).getComponent(0));
    }
    return result;
  }

  /**
   * Same unwrapping rule as getDocChangeListener, applied to selection listeners.
   */
  private DocSelectionListener getDocSelectionListener(Component comp)
  {
    DocSelectionListener result = null;
    if (comp instanceof DocSelectionListener)
    {
      result = (DocSelectionListener) comp;
    } else if (comp instanceof ToolbaredPanel)
    {
      result = getDocSelectionListener(((ToolbaredPanel) comp).getComponent(0));
    }
    return result;
  }

  private String getStateKey(String name, String componentName)
  {
    // For example, part "main" gives the key "main.QViewTP".
    return new StringBuffer(name).append(componentName).toString();
  }

  public void saveState(Properties prop, String part)
  {
    tp.saveState(prop, getStateKey(part, ".QViewTP"));
    for (int i = 0; i < COMPONENT_VIEWS.length; i++)
    {
      if (COMPONENT_VIEWS[i] instanceof IStateable)
      {
        IStateable stateable = (IStateable) COMPONENT_VIEWS[i];
        // Each pane gets the unchanged part prefix and builds its own keys from it.
        stateable.saveState(prop, part);
      }
    }
  }

  public void restoreState(Properties prop, String part)
  {
    tp.restoreState(prop, getStateKey(part, ".QViewTP"));
    for (int i = 0; i < COMPONENT_VIEWS.length; i++)
    {
      if (COMPONENT_VIEWS[i] instanceof IStateable)
      {
        IStateable stateable = (IStateable) COMPONENT_VIEWS[i];
        stateable.restoreState(prop, part);
      }
    }
  }

  //////////////////////////////////////////////////////////////////////////////////////
  // DocSelectionListener
  //////////////////////////////////////////////////////////////////////////////////////

  public void docSelectionChanged(DocSelectionEvent evt)
  {
    DocChangeListener currentListener = getDocChangeListener(currentComponent);
    if (currentListener != null && currentDoc != null)
    {
      // The listener must come off the old document before currentDoc is replaced, because
      // afterwards the removal in setCurrentComponent only sees the new document.
      currentDoc.removeDocChangeListener(currentListener);
    }
    currentDoc = evt.getDoc();
    // Passing the same component re-registers its listener on the new document and pushes the new
    // document to it.
    setCurrentComponent(currentComponent);
  }

  //////////////////////////////////////////////////////////////////////////////////////
  // DocChangeListener
  //////////////////////////////////////////////////////////////////////////////////////

  public void docStateChanged(DocChangeEvent evt)
  {
    // The event source is cast to Doc, and the pane is refreshed with that document.
    Doc doc = (Doc) evt.getSource();
    updatePane(doc);
  }

  public void docContentChanged(DocChangeEvent evt)
  {
    Doc doc = (Doc) evt.getSource();
    updatePane(doc);
  }

  /**
   * Carries the document into a Runnable so updatePane can be rerun on the event dispatch thread.
   */
  class Updater implements Runnable
  {
    Doc newDoc;

    Updater(Doc doc)
    {
      newDoc = doc;
    }

    public void run()
    {
      updatePane(newDoc);
    }
  }

  private void updatePane(Doc newDoc)
  {
    // Swing panes are updated only on the event dispatch thread; calls from other threads are
    // queued and reenter updatePane through Updater.
    if (EventQueue.isDispatchThread())
    {
      DocSelectionListener selectionListener = getDocSelectionListener(currentComponent);
      if (selectionListener != null)
      {
        // The current pane gets the document as a selection event whose source is this view.
        DocSelectionEvent docEvent = new DocSelectionEvent(this, newDoc);
        selectionListener.docSelectionChanged(docEvent);
      }
    } else
    {
      EventQueue.invokeLater(new Updater(newDoc));
    }
  }

  final class TabPaneMouseListener extends MousePopupAdapter
  {
    private JPopupMenu menu;

    public void mousePopup(MouseEvent evt)
    {
      // The menu is built on the first popup and reused afterwards, so the check marks keep their
      // state between popups.
      if (menu == null)
      {
        menu = createPopupMenu();
      }
      menu.pack();
      menu.show(tp, evt.getX(), evt.getY());
    }

    private JPopupMenu createPopupMenu()
    {
      JPopupMenu result = new JPopupMenu();
      result.add(createMenuItem(Messages.getString("DocView.documentTab"),
          "processQuickView"));
      result.add(createMenuItem(Messages.getString("DocView.attachTab"),
          "processAttachView"));
      result
          .add(createMenuItem(Messages.getString("DocView.linkTab"), "processLinkView"));
      result.add(createMenuItem(Messages.getString("DocView.signTab"), "processSignView"));
      result.add(createMenuItem(Messages.getString("DocView.attributesTab"),
          "processAttribView"));
      result.add(createMenuItem(Messages.getString("DocView.correspondentsTab"),
          "processAddrView"));
      return result;
    }

    private JCheckBoxMenuItem createMenuItem(String title, String methodName)
    {
      // Every item starts checked, matching all six tabs being shown after construction.
      JCheckBoxMenuItem item = new JCheckBoxMenuItem(title, true);
      // calls the named processXxxView method with the item's selected state
      item.addActionListener(EventHandler.create(ActionListener.class, DocQuickView.this,
          methodName, "source.selected"));
      return item;
    }
  }
}
