/*
 * A list of actions that can be enabled or disabled together.
 */
package ru.priretec.courier.oapi.action;

import java.util.List;

/**
 * Интерфейс списка действий
 */
public interface OAPIActionList {

   List<OAPIAction> getActions();
   
   void setEnabled(boolean value);
}
