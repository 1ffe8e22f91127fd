/*
 * Builds wrappers from a UI ActionList at construction time. Each MultiAction becomes a
 * MultiActionImpl, which wraps its own nested list the same way, and each IconAction becomes an
 * ActionImpl. The list is filled by setActionList and can then be enabled or disabled as a whole.
 */
package ru.priretec.courier.oapi.action.impl;

import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.action.MultiAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;

import ru.priretec.courier.oapi.action.OAPIAction;
import ru.priretec.courier.oapi.action.OAPIActionList;

/**
 * Список действий
 * 
 */
public class ActionListImpl implements OAPIActionList {

   private List<OAPIAction> actions;

   public ActionListImpl(ActionList actionList) {
      actions = new ArrayList<OAPIAction>();
      setActionList(actionList);
   }

   public List<OAPIAction> getActions() {
      return actions;
   }

   public void setEnabled(boolean value) {
      for (Iterator i = actions.iterator(); i.hasNext();) {
         OAPIAction action = (OAPIAction) i.next();
         // Null entries stand in the list as placeholders, so they are skipped here.
         if (action == null)
            continue;

         action.setEnabled(value);
      }
   }

   void setActionList(ActionList newList) {
      for (Iterator<Action> it = newList.getActions(); it.hasNext();) {
         Action action = it.next();
         // A null source entry is kept as null, so the wrapper list keeps the gap at that
         // position.
         if (action == null) {
            actions.add(null);
            continue;
         }

         // An entry that is neither a MultiAction nor an IconAction gets no wrapper and is left
         // out.
         if (action instanceof MultiAction) {
            actions.add(new MultiActionImpl((MultiAction) action));
         } else if (action instanceof IconAction) {
            actions.add(new ActionImpl(action));
         }
      }
   }
}
