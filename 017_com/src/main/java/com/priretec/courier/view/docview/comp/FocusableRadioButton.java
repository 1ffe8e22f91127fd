/*
 * A radio button that stores a hot-key character and lets focus leave in every direction; each
 * constructor passes its arguments straight to JRadioButton.
 */
package com.priretec.courier.view.docview.comp;

import com.priretec.ui.IFocusable;
import com.priretec.ui.IHotFocusComponent;

import javax.swing.Icon;
import javax.swing.JRadioButton;

/**
 * <code>IFocusable</code> marker implementation wrapper.
 * 
 * A radio button implementing the IFocusable interface.
 * 
 */
public class FocusableRadioButton extends JRadioButton implements IFocusable, IHotFocusComponent {

  private char hotKey = 0;

  public FocusableRadioButton() {
    super();
  }

  public FocusableRadioButton(final Icon icon) {
    super(icon);
  }

  public FocusableRadioButton(final Icon icon, final boolean selected) {
    super(icon, selected);
  }

  public FocusableRadioButton(final String text) {
    super(text);
  }

  public FocusableRadioButton(final String text, final boolean selected) {
    super(text, selected);
  }

  public FocusableRadioButton(final String text, final Icon icon) {
    super(text, icon);
  }

  public FocusableRadioButton(final String text, final Icon icon, final boolean selected) {
    super(text, icon, selected);
  }

  @Override
  public void setHotKey(final char c) {
    this.hotKey = c;
  }

  @Override
  public char getHotKey() {
    return this.hotKey;
  }

  /**
   * Returns true for every movement type; no caret or text position is consulted.
   */
  @Override
  public boolean canGoAway(final int type) {
    return true;
  }

  /**
   * The class followed by the button's label text.
   */
  @Override
  public String toString() {
    return getClass() + " " + getText();
  }
}
