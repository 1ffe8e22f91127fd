/*
 * Exposes the enabled and visible flags of one UI action.
 */
package ru.priretec.courier.oapi.action;

/**
 * Интерфейс действия
 * 
 */
public interface OAPIAction {

        void setEnabled(boolean value);
        boolean isEnabled();

        void setVisible(boolean value);
        boolean isVisible();
}
