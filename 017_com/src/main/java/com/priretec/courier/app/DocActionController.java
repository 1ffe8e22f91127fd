/*
 * Keeps menu actions and action lists enabled or disabled to match the current document selection.
 * A finished list-selection change and a document-selection event both lead to syncActions.
 * syncActions asks the access object whether several documents are selected or which single one is
 * current, and switches named entries looked up in the menu holder. Names that are not found are
 * skipped. Every sync also applies the lock check and has ActionListFiller rebuild the print and
 * rule actions.
 */
package com.priretec.courier.app;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.MultiAction;
import com.priretec.ui.xmlmenu.action.HandledMultiAction;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;

import java.util.List;

import javax.swing.Action;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DocActionController
    implements
      DocSelectionListener,
      IMainFrameConstants,
      ListSelectionListener
{
  /**
   * Source of the selection state: multi-selection flag, current document and selected documents.
   */
  private IMultiDocActionAccess acc;
  private MenuComponentsHolder menuComponentsHolder;
  private ActionListFiller filler = new ActionListFiller();
  /**
   * One factory instance shared by all controllers; it answers whether SML is on and whether
   * selected documents are locked by other users.
   */
  private static final DocumentFactory factory = DocumentFactory.getInstance();

  public DocActionController(IMultiDocActionAccess _acc,
      MenuComponentsHolder _menuComponentsHolder)
  {
    acc = _acc;
    menuComponentsHolder = _menuComponentsHolder;
  }

  ////////////////////////////////////////////////////////////////////////////////////////
  // ListSelectionListener
  ////////////////////////////////////////////////////////////////////////////////////////

  public void valueChanged(ListSelectionEvent evt)
  {
    // While the user is still dragging the selection, getValueIsAdjusting is true, so only the
    // final change triggers a sync.
    if (!evt.getValueIsAdjusting())
    {
      syncActions();
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////
  // DocSelectionListener
  ////////////////////////////////////////////////////////////////////////////////////////

  public void docSelectionChanged(DocSelectionEvent evt)
  {
    syncActions();
  }

  public void syncActions()
  {
    if (acc.isMultiSelectedDocs())
    {
      // With several documents selected, the sign, move, rule and delete actions keep whatever
      // state they last had.
      enableActionList("MultiDocActionList", true);
      enableActionList("OnlySingleDocActionList", false);
    } else
    {
      Doc doc = acc.getCurrentDoc();
      // With nothing selected, the multi-document and single-document lists are disabled and the
      // per-document actions are left as they were.
      enableActionList("MultiDocActionList", doc != null);
      enableActionList("OnlySingleDocActionList", doc != null);
      if (doc != null)
      {
        // A state seal disables move, rule and delete as well as signing, but a plain seal
        // disables only the sign actions. For example, isSealed true and isStateSealed false leave
        // move, rule and delete enabled and the sign actions disabled.
        boolean stateSealed = doc.isStateSealed();
        boolean sealed = doc.isSealed() || stateSealed;
        enableSignActions(doc, sealed);
        enableAction("MoveAction", !stateSealed);
        enableAction("RuleAction", !stateSealed);
        enableAction("DeleteAction", !stateSealed);
      }
    }
    // Runs in both branches, including when no document is selected.
    enableSMLLockActions();
    filler.setupPrintActions(acc, menuComponentsHolder.findActionList("PrintActionList"));
    // The cast requires the "RuleAction" entry, when found, to be a MultiAction.
    filler.setupRuleActions(acc, (MultiAction) menuComponentsHolder.findAction("RuleAction"));
  }

  private void enableSignActions(Doc doc, boolean sealed)
  {
    Action action = menuComponentsHolder.findAction("AddSignAction"); // подписать
    if (action != null)
    {
      int size = ((HandledMultiAction) action).getActionList().size();
      // Signing is allowed only for an unsealed document when the sign menu has at least one
      // entry.
      action.setEnabled(!sealed && size > 0);
    }
    action = menuComponentsHolder.findAction("DelSignAction"); // удалить подпись
    if (action != null)
    {
      int size = ((HandledMultiAction) action).getActionList().size();
      boolean result = !sealed;
      try
      {
        // With more than one delete entry only the seal matters. With zero or one, the document
        // must already carry a sign. For example, size 1 and no signs disables the action. If
        // reading the content throws, result keeps the value !sealed.
        result &= size > 1 ? true : doc.getContent().getSigns().size() > 0;
      } catch (Exception ignore)
      {
      }
      action.setEnabled(result);
    }
  }

  /**
   * Lists that the menu holder does not know are ignored, so menus without a given list still
   * work.
   */
  private void enableActionList(String name, boolean enable)
  {
    ActionList list = menuComponentsHolder.findActionList(name);
    if (list == null)
    {
      return;
    }
    list.setEnabled(enable);
  }

  /**
   * Same lookup rule as enableActionList, but for single actions.
   */
  private void enableAction(String name, boolean enable)
  {
    Action action = menuComponentsHolder.findAction(name);
    if (action == null)
    {
      return;
    }
    action.setEnabled(enable);
  }

  private void enableSMLLockActions()
  {
    // Without SML, or with no selected documents, the locked list keeps its previous state.
    if (null != acc && factory.isSMLOn())
    {
      List selectedDocs = acc.getSelectedDocs();
      if (null != selectedDocs && !selectedDocs.isEmpty())
      {
        // True when no selected document is locked by a different user, and the list is enabled
        // exactly in that case.
        boolean disable = !factory.isAnyDocLockedByDifferentUser(selectedDocs);
        ActionList actions = menuComponentsHolder.getActionList("SMLLockedActionList");
        if (null != actions)
        {
          actions.setEnabled(disable);
        }
      }
    }
  }
}
