package ru.priretec.backup.utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorSupport;

/**
 * <p>Description: Редактор для ChangeRegistrator -> потребность в getValue(), для
 * обеспечения взаимодействия с editor'ом зависимого свойства</p>
 */

public class ChangeRegistratorEditor extends PropertyEditorSupport implements PropertyChangeListener
{
  /**
   * Passes every change event on to the ChangeRegistrator held as this editor's value, so that
   * value must be set first.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    // firing event in the editor of the current object
    ((ChangeRegistrator)getValue()).firePropertyChange(evt);
  }
}
