/*
 * An action that holds nested actions; they are read as wrappers and replaced with Swing actions.
 */
package ru.priretec.courier.oapi.action;

import java.util.List;

import javax.swing.Action;

/**
 * Интерфейс список действий.
 */
public interface OAPIMultiAction extends OAPIAction {

   List<OAPIAction> getActions();
   
   void setActions(List<Action> list);
}
