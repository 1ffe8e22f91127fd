/*
 * Edits and draws text cells in a table. The constructor picks a word-wrapping JTextArea inside a
 * scroll pane when there is more than one row, and a JTextField otherwise, and limits its document
 * by rows times columns. Ctrl+Enter and Escape are bound to actions that end the edit and report
 * editingStopped to the registered CellEditorListeners. Escape first puts back the text saved when
 * editing began. Sizes are worked out from font metrics, with the width of 'W' as the width of one
 * character.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.comp.models.FixedLengthDocument;
import com.priretec.courier.view.docview.form.ViewStyle;
import com.priretec.ui.TextTools;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

//-------------------------------------------------------------
//    TextArea cell for table
//-------------------------------------------------------------
public class TextAreaCell implements TableCellEditor {
  ChangeEvent changeEvent = null;
  EventListenerList listenerList = new EventListenerList();

  JComponent editor;
  JComponent editorPanel;
  TextCellRenderer extRenderer;
  TextCellRenderer renderer = new TextCellRenderer();

  /**
   * row and col give the editing capacity in lines and characters. vRow and vCol give the visible
   * size that the size methods use.
   */
  int row = 1;
  int vRow = 1;
  int col = 10;
  int vCol = 10;
  /**
   * A mouse event must reach this click count (a double click) before editing starts.
   */
  private int clickCountToStart = 2;
  /**
   * Captured in getTableCellEditorComponent and written back into the editor by CancelAction.
   */
  private String oldText;

  protected TextAreaCell() {}

  public TextAreaCell(int _col, int _row) {
    this(_col, _row, _col, _row);
  }

  public TextAreaCell(Dimension size, Dimension vSize) {
    this(size.width, size.height, vSize.width, vSize.height);
  }

  public TextAreaCell(int _col, int _row, int v_col, int v_row) {
    this();
    row = _row;
    col = _col;
    vRow = v_row;
    vCol = v_col;
    // Example: TextAreaCell(30, 3, 20, 2) builds a 3 by 30 wrapping text area in a scroll pane and
    // a 90-character document. With a row of 1 it builds a 30-column text field, and the field is
    // its own panel.
    if (row > 1) {
      editor = new JTextArea(row, col);
      ((JTextArea)editor).setLineWrap(true);
      ((JTextArea)editor).setWrapStyleWord(true);
      // The scroll pane passes requestFocus on to the text area, so keyboard focus lands where the
      // text is typed.
      editorPanel = new JScrollPane(editor) {
        public void requestFocus() {
          editor.requestFocus();
        }
      };
      extRenderer = new TextCellRenderer(row,col);
    } else {
      editor = new JTextField(col);
      editorPanel = editor;
      extRenderer = null;
    }
    // Builds a child keymap of the editor's current one and binds addBindings to it. loadKeymap
    // looks up actions by name in the merged array of existing and new actions. If an exception is
    // thrown, the editor keeps its existing keymap.
    try {
      // enter, escape
      Action[] actions = new Action[2];
      actions[0] = new StopAction();
      actions[1] = new CancelAction();
      Action[] as = ((JTextComponent)editor).getActions();
      Action[] nas = new Action[as.length + actions.length];
      System.arraycopy(as, 0, nas, 0, as.length);
      System.arraycopy(actions, 0, nas, as.length, actions.length);
      Keymap km = JTextComponent.addKeymap(null, ((JTextComponent)editor).getKeymap());
      JTextComponent.loadKeymap(km, addBindings, nas);
      ((JTextComponent)editor).setKeymap(km);
    } catch (Exception e) {
    }
    // The editor's document is then replaced by a FixedLengthDocument, given row*col as its length
    // (3 rows of 30 give 90).
    renderer.setBorder(noFocusBorder);
    ((JTextComponent)editor).setDocument(new FixedLengthDocument(((JTextComponent)editor), row*col));
  }

  /**
   * Styles the renderer and the editor together. A null style or a null border just skips that
   * part. A single-line field is right-aligned whatever alignment the style gives.
   */
  public void setupStyle(Border border, ViewStyle style) {
    if (style != null) {
      style.applyStyle(renderer);
      style.applyStyle(editor);
    }
    if (border != null) {
      renderer.setBorder(border);
      editor.setBorder(border);
    }
    if (style != null) {
      int align = style.getAlignmentX();
      renderer.setAlignmentX(align);
      renderer.setAlignmentY(style.getAlignmentY());
      editor.setAlignmentX(align);
      editor.setAlignmentY(style.getAlignmentY());
    }
    if (editor instanceof JTextField) {
      ((JTextField)editor).setHorizontalAlignment(JTextField.RIGHT);
    }
  }

  public Dimension getMinimumSize() {
    // A visible size of zero or less falls back to the capacity in columns and rows.
    return getMinimumSize(vCol > 0 ? vCol : col, vRow > 0 ? vRow : row);
  }

  /**
   * The parameters hide the fields. For a text area the width is both scroll bar widths plus vCol
   * 'W' widths, and the height is the horizontal bar height plus vRow lines. Example: 'W' of 8 px,
   * line height 15, 20 by 2 gives 160 plus bar widths by 30 plus bar height.
   */
  public Dimension getMinimumSize(int vCol, int vRow) {
    if (editor == null) {
      return new Dimension(20,20);
    } else if (editor instanceof JTextField) {
      return editor.getMinimumSize();
    }
    Dimension hs = ((JScrollPane)editorPanel).getHorizontalScrollBar().getMinimumSize();
    Dimension vs = ((JScrollPane)editorPanel).getVerticalScrollBar().getMinimumSize();
    FontMetrics fm = editor.getFontMetrics(editor.getFont());
    return new Dimension(hs.width + vs.width + vCol * fm.charWidth('W'),
                         hs.height + vRow * fm.getHeight());
  }

  /**
   * Scroll bar room is added only when the visible size is smaller than the capacity. For example,
   * vCol 20 under col 30 adds the vertical bar width.
   */
  public Dimension getPreferredSize() {
    if (editor == null) {
      return new Dimension(20,20);
    } else if (editor instanceof JTextField) {
      return editor.getPreferredSize();
    }
    Dimension hs = ((JScrollPane)editorPanel).getHorizontalScrollBar().getMinimumSize();
    Dimension vs = ((JScrollPane)editorPanel).getVerticalScrollBar().getMinimumSize();
    FontMetrics fm = editor.getFontMetrics(editor.getFont());
    int width = vCol * fm.charWidth('W');
    int height = vRow * fm.getHeight();
    if (vCol < col) {
      width += vs.width;
    }
    if (vRow < row) {
      height += hs.height;
    }
    return new Dimension(width, height);
  }

  /**
   * Measures the cell's text against the column width, less the column margin and the renderer's
   * border insets. Multi-line cells take the bounds of the first segment returned by checkText.
   * Single-line cells measure the whole text. A failed value read, for example a null value,
   * measures the empty string.
   */
  public Dimension getCellBounds(JTable table, int rowIndex, int columnIndex) {
    FontMetrics fm = table.getFontMetrics(getFont(table));
    String text = "";
    try {
      text = table.getValueAt(rowIndex, columnIndex).toString();
    } catch (Exception et) {
    }
    int width = table.getColumnModel().getColumn(columnIndex).getWidth();
    width -= table.getColumnModel().getColumnMargin();
    Insets ins = renderer.getBorder().getBorderInsets(renderer);
    width -= ins.right + ins.left;
    if (row > 1) {
      return TextTools.segmentBounds(TextTools.checkText(text, width, fm)[0], fm);
    } else {
      return TextTools.textBounds(text, fm);
    }
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
           boolean isSelected, boolean hasFocus, int rowIndex, int columnIndex) {
    String str = (value == null) ? "" : value.toString();
    renderer.setFont(getFont(table));
    // Selection colors come from the table. Focus adds the highlight border, and also the focus
    // background when the cell is editable.
    if (isSelected) {
      renderer.setForeground(table.getSelectionForeground());
      renderer.setBackground(table.getSelectionBackground());
    } else {
      renderer.setForeground(table.getForeground());
      renderer.setBackground(table.getBackground());
    }
    if (hasFocus) {
      renderer.setBorder( UIManager.getBorder("Table.focusCellHighlightBorder"));
      if (table.isCellEditable(rowIndex, columnIndex)) {
        renderer.setBackground(UIManager.getColor("Table.focusCellBackground"));
      }
    } else {
      renderer.setBorder(noFocusBorder);
    }
    return renderer;
  }

  // ======= editor =======
  public Component getTableCellEditorComponent(JTable table, Object value,
                                boolean isSelected, int row, int column) {
    // The parameter row hides the field. The text is saved for Escape, then selected, and the
    // caret is put at the end of the selection.
    oldText = (value == null) ? "" : value.toString();
    ((JTextComponent)editor).setText(new String(oldText));
    ((JTextComponent)editor).setFont(getFont(table));
    int last = ((JTextComponent)editor).getDocument()
      .getLength() - 1;
    if (last > 0) {
      ((JTextComponent)editor).setSelectionStart(0);
      ((JTextComponent)editor).setSelectionEnd(last);
      ((JTextComponent)editor).setCaretPosition(last);
    }
    Rectangle r = table.getCellRect(row, column, false);
    Point pt = UITools.getAbsoluteLocation(table);
    pt.translate(r.x, r.y);
    return editorPanel;
  }

  public boolean isCellEditable(EventObject event) {
    // Only mouse events need the click count; any other event, or a null one, starts editing at
    // once.
    if (event instanceof MouseEvent) {
      return ((MouseEvent)event).getClickCount() >= clickCountToStart;
    }
    return true;
  }

  public Object getCellEditorValue() {
    return ((JTextComponent)editor).getText();
  }
  // ------------------------------------------------------------
  public boolean shouldSelectCell(EventObject anEvent) {
    // A null event asks for focus in the editor. The cell is always reported as selectable.
    if (anEvent == null) {
      // Ok, will be selected...
      editor.requestFocus();
    }
    return true;
  }

  public void cancelCellEditing() {
    fireEditingStoped();
  }

  /**
   * Editing is always accepted: listeners are told editingStopped and true is returned.
   */
  public boolean stopCellEditing() {
    fireEditingStoped();
    return true;
  }

  public void addCellEditorListener(CellEditorListener l) {
    // The listener class is looked up by name once, cached in the static field, and used as the
    // key for add, remove and fire.
    listenerList.add(cellEditorListenerClass == null ?
       (cellEditorListenerClass = classForName("javax.swing.event.CellEditorListener")) :
        cellEditorListenerClass, l);
  }

  public void removeCellEditorListener(CellEditorListener l) {
    listenerList.remove(cellEditorListenerClass == null ?
       (cellEditorListenerClass = classForName("javax.swing.event.CellEditorListener")) :
        cellEditorListenerClass, l);
  }

  private Font getFont(JTable table) {
    return table.getFont();
  }

  private void fireEditingStoped() {
    Object[] listeners = listenerList.getListenerList();
    // EventListenerList stores pairs of class and listener, so the loop steps by two from the end.
    // A single ChangeEvent is created lazily and reused.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ( cellEditorListenerClass == null ?
         (cellEditorListenerClass = classForName("javax.swing.event.CellEditorListener")) :
          cellEditorListenerClass)) {
        if (changeEvent == null) {
          changeEvent = new ChangeEvent(this);
        }
        ((CellEditorListener)listeners[i + 1]).editingStopped(changeEvent);
      }
    }
  }

  static Class cellEditorListenerClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class becomes an Error that carries the ClassNotFoundException as its cause.
      throw( (NoClassDefFoundError) new NoClassDefFoundError().initCause(e));
    }
  }

  //-----------------------------------------------------------
  // =================== stop edit ==============================
  private static final String STOP_ACTION = "StopEditAction";
  private static final String CANCEL_ACTION = "CancelEditAction";

  /**
   * The names bound here must equal the names given to StopAction and CancelAction, because
   * loadKeymap matches bindings to actions by Action.NAME.
   */
  static final JTextComponent.KeyBinding[] addBindings =
     new JTextComponent.KeyBinding[] {
       new JTextComponent.KeyBinding( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER,
                   java.awt.event.InputEvent.CTRL_MASK), STOP_ACTION),
       new JTextComponent.KeyBinding( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0),
                   CANCEL_ACTION)
     };
  //-----------------------------------------------------------
  class CancelAction extends AbstractAction {
    public CancelAction(){
        super(CANCEL_ACTION);
    }

    public void actionPerformed(ActionEvent e) {
      ((JTextComponent)editor).setText(oldText);
      cancelCellEditing();
    }
  }

  //-----------------------------------------------------------
  class ChangeController implements DocumentListener {
    public ChangeController() {
    }

    /**
     * Any insert, removal or attribute change in the document reports editingStopped to the
     * listeners.
     */
    public void changedUpdate(DocumentEvent e) {
      fireEditingStoped();
    }

    public void insertUpdate(DocumentEvent e) {
      fireEditingStoped();
    }

    public void removeUpdate(DocumentEvent e) {
      fireEditingStoped();
    }
  }

  //-----------------------------------------------------------
  class StopAction extends AbstractAction {
    public StopAction(){
        super(STOP_ACTION);
    }

    public void actionPerformed(ActionEvent e) {
      stopCellEditing();
    }
  }


   /**
    * Padding of 1 px at top and bottom and 2 px at the sides, used when the cell has no focus.
    */
   protected static Border noFocusBorder = new EmptyBorder(1, 2, 1, 2);
}
