/*
 * A word-wrapping text area whose document caps the text length, and after setFixed also bounds
 * its rows and columns. Each mode change rebuilds the document through setDocument, which carries
 * the text and the allowEdit state across. Tab and Shift+Tab move focus instead of inserting tabs,
 * and colors switch to label colors when the area is not editable. canGoAway asks the document for
 * row numbers to decide when the caret may leave.
 */
package com.priretec.courier.view.docview.comp;

import com.priretec.courier.view.docview.comp.models.FixedBoundsDocument;
import com.priretec.courier.view.docview.comp.models.FixedLengthDocument;
import com.priretec.courier.view.docview.comp.models.IDocumentListener;
import com.priretec.courier.view.docview.comp.models.SimpleDocument;
import com.priretec.ui.IFocusable;
import com.priretec.ui.IHotFocusComponent;

import java.awt.AWTKeyStroke;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * <code>IFocusable/IDocumentListener</code> implementation wrapper.
 * 
 * A text area implementing the IFocusable interface. Its document limits input to the maximum
 * length. (Doing a setAllowEdit(false) allows a field to accept no input)
 * 
 */
public class FocusableTextArea extends JTextArea implements IFocusable, IDocumentListener, IHotFocusComponent {

  protected boolean allowEdit = true;

  protected int length = 0;

  protected boolean fixed = false;

  protected int frows = 0, fcolumns = 0;

  private char hotKey = 0;

  /**
   * Constructs a new instance.
   */
  public FocusableTextArea() {
    // A maxlen of -1 ends up as limit 0, because setLength stores 0 for any value below 1.
    this("", 0, 0, -1);
  }

  public FocusableTextArea(final int maxlen) {
    this("", 0, 0, maxlen);
  }

  public FocusableTextArea(final int rows, final int columns) {
    this("", rows, columns, -1);
  }

  public FocusableTextArea(final int rows, final int columns, final int maxlen) {
    this("", rows, columns, maxlen);
  }

  public FocusableTextArea(final String text) {
    this(text, 0, 0, -1);
  }

  public FocusableTextArea(final String text, final int maxlen) {
    this(text, 0, 0, maxlen);
  }

  public FocusableTextArea(final String text, final int rows, final int columns) {
    this(text, rows, columns, -1);
  }

  public FocusableTextArea(final String text, final int rows, final int columns, final int maxlen) {
    super(text, rows, columns);

    setLineWrap(true);
    setWrapStyleWord(true);

    JTextComponent.loadKeymap(this.getKeymap(), FocusableTextArea.addBindings, getActions());

    // Installs a FixedLengthDocument while length is still 0; the real limit comes from setLength
    // next.
    setDocument();
    setLength(maxlen, true);

    // Tab and Shift+Tab move the focus instead of being typed.
    Set<AWTKeyStroke> set = getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
    // getFocusTraversalKeys returns an unmodifiable set, so it is copied before Tab is added.
    set = new HashSet<AWTKeyStroke>(set);
    set.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
    setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, set);

    set = getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
    set = new HashSet<AWTKeyStroke>(set);
    set.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK));
    setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, set);

  }

  /**
   * Minimum equals preferred, so layouts do not shrink the area below its row and column size.
   */
  @Override
  public Dimension getMinimumSize() {
    return getPreferredSize();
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
   * A 0 argument keeps the current row or column count; for example, setFixed(0, 40) on a 5-row
   * area gives 5 rows and 40 columns. The document is rebuilt at once with these bounds.
   */
  public void setFixed(final int frows, final int fcolumns) {
    this.fixed = true;
    this.frows = frows != 0 ? frows : getRows();
    this.fcolumns = fcolumns != 0 ? fcolumns : getColumns();
    setDocument();
  }

  /**
   * Picks FixedBoundsDocument once setFixed has run, otherwise FixedLengthDocument, both using the
   * current limit. Because a new document starts empty, the previous text is reinserted after
   * installation, and allowEdit is reapplied.
   */
  private void setDocument() {
    final String str = getText();
    FixedLengthDocument d = null;
    if (!this.fixed) {
      d = new FixedLengthDocument(this, this.length);
    } else {
      d = new FixedBoundsDocument(this, this.length, this.frows, this.fcolumns);
    }
    d.addIDocumentListener(this);
    setDocument(d);
    setText(str);
    ((SimpleDocument) getDocument()).setAllowEdit(this.allowEdit);
  }

  /**
   * Every text change moves the caret back to offset 0, including the truncation done by
   * setLength.
   */
  @Override
  public void setText(final String t) {
    super.setText(t);
    setCaretPosition(0);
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

  public void setAllowEdit(final boolean e) {
    this.allowEdit = e;
    ((SimpleDocument) getDocument()).setAllowEdit(e);
  }

  public boolean getAllowEdit() {
    return this.allowEdit;
  }

  /**
   * A row-aware movement test. Type 1 leaves at offset 0 or when the previous offset is on another
   * row. Type 2 leaves at the end or when the next offset is on another row. Type 3 leaves on row
   * 0, and type 4 on the last row by rowCount. Any other type stays.
   */
  @Override
  public boolean canGoAway(final int type) {
    final int offs = getCaretPosition();
    final int length = getText().length();
    final SimpleDocument doc = (SimpleDocument) getDocument();
    switch (type) {
    // PRE
      case 1:
        if (offs == 0) {
          return true;
        }
        if (doc.getRow(offs - 1) != doc.getRow(offs)) {
          return true;
        }
        break;
      // NEXT
      case 2:
        if (offs == length) {
          return true;
        }
        if (doc.getRow(offs + 1) != doc.getRow(offs)) {
          return true;
        }
        break;
      // UP
      case 3:
        if (doc.getRow(offs) == 0) {
          return true;
        }
        break;
      // DOWN
      case 4:
        if (doc.getRow(offs) == doc.rowCount() - 1) {
          return true;
        }
        break;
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

  @Override
  public void setEditable(final boolean editable) {
    // Colors are reapplied whenever editability changes.
    super.setEditable(editable);
    updateColors();
  }

  /**
   * Recolors after a look-and-feel change, since the superclass resets background and foreground
   * there.
   */
  @Override
  public void updateUI() {
    super.updateUI();
    updateColors();
  }

  /**
   * Areas that are not editable take the look-and-feel's label colors; editable ones take its
   * text-area colors.
   */
  private void updateColors() {
    if (!isEditable()) {
      setBackground(UIManager.getColor("Label.background"));
      setForeground(UIManager.getColor("Label.foreground"));
    } else {
      setBackground(UIManager.getColor("TextArea.background"));
      setForeground(UIManager.getColor("TextArea.foreground"));
    }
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
