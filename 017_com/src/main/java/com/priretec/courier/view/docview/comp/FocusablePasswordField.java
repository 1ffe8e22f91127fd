/*
 * A password field whose FixedLengthDocument holds a maximum length and a SingleStringFilter, with
 * the field registered as the document's listener. setLength changes the limit and either
 * truncates or refuses when the current password is too long. setAllowEdit switches the document
 * between accepting and rejecting input. The preferred width follows the limit, and canGoAway lets
 * left and right moves leave only at the edges of the password.
 */
package com.priretec.courier.view.docview.comp;

import com.priretec.courier.view.docview.comp.filters.SingleStringFilter;
import com.priretec.courier.view.docview.comp.models.FixedLengthDocument;
import com.priretec.courier.view.docview.comp.models.IDocumentListener;
import com.priretec.courier.view.docview.comp.models.SimpleDocument;
import com.priretec.ui.IFocusable;
import com.priretec.ui.IHotFocusComponent;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * <code>IFocusable/IDocumentListener</code> implementation wrapper.
 * 
 * A password field implementing the IFocusable interface. Its document limits input to the
 * maximum length. (Doing a setAllowEdit(false) allows a field to accept no input)
 * 
 */
public class FocusablePasswordField extends JPasswordField implements IFocusable,
    IDocumentListener, IHotFocusComponent {

  protected boolean allowEdit = true;

  protected int length = 0;

  private char echoChar;

  private char hotKey = 0;

  /**
   * Constructs a new instance.
   */
  public FocusablePasswordField() {
    this("", 0);
  }

  public FocusablePasswordField(final String text) {
    this(text, 0);
  }

  public FocusablePasswordField(final int length) {
    this("", length);
  }

  public FocusablePasswordField(final String text, final int length) {
    // Adds the Ctrl+Insert, Shift+Insert and Shift+Delete clipboard bindings to the field's
    // keymap.
    JTextComponent.loadKeymap(this.getKeymap(), FocusablePasswordField.addBindings, getActions());

    // The document starts with limit 0; the text is set first, and setLength then applies the real
    // limit, truncating the text if needed.
    FixedLengthDocument d = new FixedLengthDocument(this, 0);
    d.addIDocumentListener(this);
    d.addFilter(new SingleStringFilter());
    setDocument(d);
    setText(text);
    setLength(length, true);

    this.echoChar = '*';
  }

  @Override
  public void setHotKey(final char c) {
    this.hotKey = c;
  }

  @Override
  public char getHotKey() {
    return this.hotKey;
  }

  public void setLength(final int l, final boolean todo) {
    final char[] text = getPassword();
    try {
      final int old_length = this.length;
      this.length = l;
      if (l < 1) {
        this.length = 0;
        ((FixedLengthDocument) getDocument()).setLength(this.length);
        return;
      } else if (text.length > this.length) {
        if (!todo) {
          this.length = old_length;
          ((FixedLengthDocument) getDocument()).setLength(this.length);
          return;
        } else {
          final boolean b = this.allowEdit;
          if (!b) {
            setAllowEdit(true);
          }
          setText(new String(text, 0, this.length));
          if (!b) {
            setAllowEdit(false);
          }
        }
      }
      ((FixedLengthDocument) getDocument()).setLength(this.length);
    } finally {
      // Zeroes the array returned by getPassword so the characters do not stay in it after the
      // call, on every path including the early returns.
      for (int i = 0; i < text.length; i++) {
        text[i] = 0;
      }
    }
  }

  @Override
  public Dimension getPreferredSize() {
    // Width is (length + 1) column widths, or 5 column widths when the limit is 0; length 8 with
    // 10-pixel columns gives 90. The height comes unchanged from the superclass.
    final Dimension size = super.getPreferredSize();
    if (this.length != 0) {
      size.width = (this.length + 1) * getColumnWidth();
    } else {
      size.width = 5 * getColumnWidth();
    }
    return size;
  }

  public void setAllowEdit(final boolean e) {
    this.allowEdit = e;
    ((SimpleDocument) getDocument()).setAllowEdit(e);
  }

  public boolean getAllowEdit() {
    return this.allowEdit;
  }

  /**
   * The configured limit, not the length of the current password.
   */
  public int getMaximumLength() {
    return this.length;
  }

  public int getPasswordLength() {
    return getDocument().getLength();
  }

  /**
   * Type 1 leaves only at offset 0, type 2 only at the end of the password, types 3 and 4 always;
   * any other type stays.
   */
  @Override
  public boolean canGoAway(final int type) {
    final int offs = getCaretPosition();
    final char[] password = getPassword();
    final int length = password.length;
    switch (type) {
    // PRE
      case 1:
        if (offs == 0) {
          return true;
        }
        break;
      // NEXT
      case 2:
        if (offs == length) {
          return true;
        }
        break;
      // UP
      case 3:
        return true;
      // DOWN
      case 4:
        return true;
    }
    return false;
  }

  @Override
  public boolean noValidate(final Document d) {
    getToolkit().beep();
    return true;
  }

  /**
   * Gives only the class, never the password.
   */
  @Override
  public String toString() {
    return getClass().toString();
  }

  /**
   * Additional clipboard key bindings.
   * 
   * @see JTextComponent
   */
  static final JTextComponent.KeyBinding[] addBindings = {
  // Copy, paste and cut.
      new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK),
          "copy-to-clipboard"),
      new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_MASK),
          "paste-from-clipboard"),
      new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK),
          "cut-to-clipboard")};
}
