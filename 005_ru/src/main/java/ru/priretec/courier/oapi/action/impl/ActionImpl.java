/*
 * Wraps one Swing Action. Enabled state passes straight through, but visibility works only for a
 * HideableAction.
 */
package ru.priretec.courier.oapi.action.impl;

import com.priretec.ui.action.HideableAction;

import javax.swing.Action;

import ru.priretec.courier.oapi.action.OAPIAction;

/**
 * Действие
 * 
 */
public class ActionImpl implements OAPIAction {

   private Action action;

   public ActionImpl(Action a) {
      action = a;
   }

   public void setEnabled(boolean value) {
      action.setEnabled(value);
   }

   public void setVisible(boolean value) {
      if (action instanceof HideableAction)
         ((HideableAction) action).setVisible(value);
   }

   public boolean isEnabled() {
      return action.isEnabled();
   }

   /**
    * An action that cannot be hidden always reports visible, and setVisible leaves it unchanged.
    */
   public boolean isVisible() {
      if (action instanceof HideableAction)
         return ((HideableAction) action).isVisible();
      return true;
   }
}
