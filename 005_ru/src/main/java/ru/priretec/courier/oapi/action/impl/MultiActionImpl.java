package ru.priretec.courier.oapi.action.impl;

import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.MultiAction;

import java.util.Iterator;
import java.util.List;

import javax.swing.Action;

import ru.priretec.courier.oapi.action.OAPIAction;
import ru.priretec.courier.oapi.action.OAPIMultiAction;

/**
 * Список действий, которые могут представлять собой Combobox
 * или Popup Menu
 * 
 */
public class MultiActionImpl implements OAPIMultiAction {

   private MultiAction multiAction;
   private ActionListImpl oapiActionList;

   public MultiActionImpl(MultiAction ma) {
      multiAction = ma;
      // The nested list is wrapped once here, so ma must not be null despite the null checks
      // below.
      oapiActionList = new ActionListImpl(ma.getActionList());
   }

   public void setEnabled(boolean value) {
      multiAction.setEnabled(value);
   }

   public void setVisible(boolean value) {
      if (multiAction != null)
         multiAction.setVisible(value);
   }

   public List<OAPIAction> getActions() {
      return oapiActionList.getActions();
   }

   public boolean isEnabled() {
      return multiAction.isEnabled();
   }

   public boolean isVisible() {
      if (multiAction != null)
         return multiAction.isVisible();
      return true;
   }

   /**
    * Passes one new ActionList to both the Swing multi-action and a fresh wrapper list, so
    * getActions() reflects only the new entries.
    */
   public void setActions(List<Action> newList) {
      ActionList aList = new ActionList();
      for (Iterator<Action> i = newList.iterator(); i.hasNext();) {
         aList.addAction(i.next());
      }
      multiAction.setActionList(aList);
      oapiActionList = new ActionListImpl(aList);
   }
}
