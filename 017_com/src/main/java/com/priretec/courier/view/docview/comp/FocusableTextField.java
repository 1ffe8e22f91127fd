/*
 * A single-line text field whose FixedLengthDocument caps input length, filters through a
 * SingleStringFilter and reports undoable edits back to the field. The field relays those edits to
 * its own registered listeners, except while formatting is true. setLength adjusts the cap and
 * either truncates or refuses as asked. setAllowEdit switches whether the document accepts input.
 */
package com.priretec.courier.view.docview.comp;

import com.priretec.courier.view.docview.comp.filters.SingleStringFilter;
import com.priretec.courier.view.docview.comp.models.FixedLengthDocument;
import com.priretec.courier.view.docview.comp.models.IDocumentListener;
import com.priretec.courier.view.docview.comp.models.SimpleDocument;
import com.priretec.ui.IFocusable;
import com.priretec.ui.IHotFocusComponent;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * <code>IFocusable/IDocumentListener</code> implementation wrapper.
 * 
 * A text field implementing the IFocusable interface. Its document limits input to the maximum
 * length. (Doing a setAllowEdit(false) allows a field to accept no input)
 * 
 */
public class FocusableTextField extends JTextField implements IFocusable, IDocumentListener,
    UndoableEditListener, IHotFocusComponent {

  protected boolean allowEdit = true;

  protected int length = 0;

  protected boolean formatting = false;

  private char hotKey = 0;

  /**
   * Constructs a new instance.
   */
  public FocusableTextField() {
    this("", 0);
  }

  public FocusableTextField(final String text) {
    this(text, 0);
  }

  public FocusableTextField(final int length) {
    this("", length);
  }

  public FocusableTextField(final String text, final int length) {
    // JTextField puts the text in its default document; it is read back here and restored after
    // the replacement document, which starts empty, is installed.
    super(text, length);

    JTextComponent.loadKeymap(this.getKeymap(), FocusableTextField.addBindings, getActions());
    final String str = getText();

    final FixedLengthDocument d = new FixedLengthDocument(this, 0);
    d.addIDocumentListener(this);
    d.addFilter(new SingleStringFilter());
    d.addUndoableEditListener(this);
    setDocument(d);
    setText(str);
    // setLength is overridable, so what limit this sets depends on the runtime class;
    // FocusableNumericField's version changes nothing.
    setLength(length, true);
    // Columns match the limit; 0 lets JTextField size itself from its content.
    setColumns(length);

  }

  @Override
  public void setHotKey(final char c) {
    this.hotKey = c;
  }

  @Override
  public char getHotKey() {
    return this.hotKey;
  }

  public boolean setLength(final int l, final boolean todo) {
    final String text = getText();
    final int old_length = this.length;
    this.length = l;
    if (l < 1) {
      this.length = 0;
      ((FixedLengthDocument) getDocument()).setLength(this.length);
      return true;
    } else if (text.length() > this.length) {
      if (!todo) {
        this.length = old_length;
        ((FixedLengthDocument) getDocument()).setLength(this.length);
        setColumns(this.length);
        return false;
      } else {
        final boolean b = this.allowEdit;
        if (!b) {
          setAllowEdit(true);
        }
        setText(text.substring(0, this.length));
        if (!b) {
          setAllowEdit(false);
        }
      }
    }
    ((FixedLengthDocument) getDocument()).setLength(this.length);
    return true;
  }

  public int getLength() {
    return this.length;
  }

  /**
   * allowEdit changes only after the document accepts the call; if the document is not a
   * SimpleDocument, the exception is swallowed and both keep their old state.
   */
  public void setAllowEdit(final boolean e) {
    try {
      ((SimpleDocument) getDocument()).setAllowEdit(e);
      this.allowEdit = e;
    } catch (final Exception exc) {

    }
  }

  public boolean getAllowEdit() {
    return this.allowEdit;
  }

  /**
   * Type 1 leaves only from offset 0, type 2 only from the end of the text, types 3 and 4 always;
   * any other type stays.
   */
  @Override
  public boolean canGoAway(final int type) {
    final int offs = getCaretPosition();
    final int length = getText().length();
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
  public String toString() {
    return getClass() + " " + getText();
  }

  @Override
  public boolean noValidate(final Document doc) {
    getToolkit().beep();
    return true;
  }

  /**
   * Not Impl.
   */
  public void format() {
  }

  /**
   * While this returns true, undoableEditHappened relays nothing.
   */
  public boolean isFormatting() {
    return this.formatting;
  }

  public void addUndoableEditListener(final UndoableEditListener l) {
    this.listenerList.add(UndoableEditListener.class, l);
  }

  public void removeUndoableEditListener(final UndoableEditListener l) {
    this.listenerList.remove(UndoableEditListener.class, l);
  }

  /**
   * Pairs of class and listener are scanned from the end in steps of two, so the latest listener
   * hears first.
   */
  public void fireUndoableEditHappened(final UndoableEditEvent ue) {
    final Object alisteners[] = this.listenerList.getListenerList();
    for (int i = alisteners.length - 2; i >= 0; i -= 2) {
      if (alisteners[i] == UndoableEditListener.class) {
        ((UndoableEditListener) alisteners[i + 1]).undoableEditHappened(ue);
      }
    }

  }

  /**
   * Edits arriving while formatting is true are dropped, not relayed.
   */
  @Override
  public void undoableEditHappened(final UndoableEditEvent ue) {
    if (this.formatting) {
      return;
    }
    fireUndoableEditHappened(ue);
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
