/*
 * Shows the results of a batch document operation as a table in a non-modal dialog, with a
 * toolbar, a menu bar and popup menus whose actions act on the selected documents. Construction
 * runs init, which first builds the actions through the shared menu holder and then builds the
 * table; only one frame is reachable through getInstance at a time. Selection changes enable or
 * disable the single- and multi-document action lists and the show-message action, then notify
 * DocSelectionListeners such as the DocActionController added in init. Window placement and table
 * layout are stored in the Properties object handed to restoreState and written back on
 * closeWindow.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.action.event.ComponentCreationRegistration;
import com.priretec.courier.app.ActionListFiller;
import com.priretec.courier.app.DocActionController;
import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.view.docview.ditable.DocInfoTable;
import com.priretec.courier.view.docview.ditable.DocProcessResultTableModel;
import com.priretec.ui.AdvancedPopupMenu;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.xmlmenu.action.HandledAction;
import com.priretec.ui.xmlmenu.action.HandledMultiAction;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;
import com.priretec.ui.xmlmenu.main.MenuCreator;
import com.priretec.util.EDBException;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DocProcessResultFrame extends StateableJDlg implements IMultiDocActionAccess, IDocProcessResultsAccess
{
 public static String PROCESS_RESULT_FRAME_ID = "DocProcessResultFrame";
 public static String TOOL_TIP_TEXT = "Результат обработки документов";

 /**
  * Set at the end of init and cleared in dispose, so getInstance succeeds only while a frame is
  * open.
  */
 private static DocProcessResultFrame instance;

 private MenuComponentsHolder menuComponentsHolder;
 private Folder currFolder;

 private DocProcessResultTableModel tableData;
 private DocInfoTable table;

 /**
  * Holder and key prefix recorded by restoreState, reused by closeWindow to save state back to the
  * same place.
  */
 private Properties state;
 private String statePart;

 protected EventListenerList listenerList = new EventListenerList();
 /**
  * Created on the first notification and reused for all later ones, since it carries only this
  * frame as its source.
  */
 private DocSelectionEvent docEvent;


 public DocProcessResultFrame (Dialog parent, String title, List res,
                                       Folder folder) throws Exception {
  super (parent, title, false);
  setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
  currFolder = folder;
  init (res);
  pack();
 }

 public DocProcessResultFrame (Frame parent,
                               String title,
                               List res,
                               Folder folder) throws Exception {
  super (parent, title, false);
  setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
  currFolder = folder;
  init (res);
  pack();
 }

 /**
  * Throws instead of returning null when no frame has been built yet or the last one was disposed.
  */
 public static DocProcessResultFrame getInstance () throws Exception {
  if (instance == null) throw new Exception ("Окно не существует.");
  return instance;
 }

 /**
  * With several rows selected, the selection is kept and the multi-document actions are offered.
  * Otherwise the row under the pointer becomes the selection first, so the current-document
  * actions act on the row that was clicked.
  */
 private void showDocListPopup (int x, int y) {
  JPopupMenu menu = new AdvancedPopupMenu ();
  if (isMultiSelectedDocs ()) {
   getActionList ("DocProcessMultiDocActionList").addToPopupMenu (menu);
  }
  else {
   int row = table.rowAtPoint (new Point (x, y));
   if (row >= 0) table.setRowSelectionInterval (row, row);
   getActionList ("DocProcessCurrDocActionList").addToPopupMenu (menu);
  }
  menu.pack();
  menu.show (table, x, y);
 }

 /**
  * initActions must run first: it fills menuComponentsHolder, which the toolbar lookup below and
  * the DocActionController both read.
  */
 private void init (List resList) throws Exception {
  initActions();
  Container cnt = getContentPane ();
  JPanel mainPanel = new JPanel (new BorderLayout ());

  JToolBar toolBar = menuComponentsHolder.getToolBar ("DocProcessToolBar");
  if (toolBar != null) mainPanel.add (toolBar, "North");
  tableData = new DocProcessResultTableModel (resList);
  // The tooltip text set here is only the fallback; InfoTable builds per-row tooltips itself.
  table = new InfoTable (tableData);
  table.setToolTipText(TOOL_TIP_TEXT);
  table.addMouseListener (new DocListMouseListener());
  ListSelectionModel smodel = table.getSelectionModel ();
  smodel.setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
  smodel.addListSelectionListener (new DocListSelectionListener());
  mainPanel.add (new JScrollPane (table), "Center");
  cnt.add (mainPanel, "Center");
  table.requestFocus ();
  addDocSelectionListener (new DocActionController (this, menuComponentsHolder));
  instance = this;
  ComponentCreationRegistration.fireComponentCreated (this);
 }
 /**
  * Every action handler gets this frame as its single argument, declared as the IActionAccess
  * interface.
  */
 private void initActions() throws EDBException {
  Class[] classes = new Class[] { iActionAccessClass != null ? iActionAccessClass : (iActionAccessClass = loadClass("com.priretec.ui.action.IActionAccess")) };
  Object[] args = new Object[] { this };

  menuComponentsHolder = MenuCreator.getInstance().getMenuComponentsHolder();
  menuComponentsHolder.initComponents(classes, args);

  HandledAction showMessageAction = (HandledAction)getAction ("DocProcessShowMessageAction");
  if (showMessageAction != null) {
   // The show-message handler receives the same frame, but declared as IDocProcessResultsAccess,
   // so it can call showMessage.
   showMessageAction.setHandlerArgs (new Class[] {iDocProcessResultsAccessClass != null ? iDocProcessResultsAccessClass : (iDocProcessResultsAccessClass = loadClass("com.priretec.courier.action.multiaction.IDocProcessResultsAccess"))}, args);
  }
  // Disabled until the selection listener finds a usable current document.
  getActionList ("DocProcessCurrDocActionList").setEnabled (false);
  List keys = SignKey.getCurrentAccessibleSignKeys();
  Action addSignAction = getAction ("DocProcessAddSignAction");
  // The add-sign action offers one choice per sign key that the current user can access.
  if (addSignAction instanceof HandledMultiAction) ((HandledMultiAction)addSignAction).setObjectList (keys);
  ActionListFiller filler = new ActionListFiller();
  Action moveAction = getAction ("DocProcessMoveAction");
  if (moveAction instanceof HandledMultiAction) filler.moveActionSetup (this, currFolder, (HandledMultiAction)moveAction);
  JMenuBar menuBar = menuComponentsHolder.getMenuBar ("DocProcessMenuBar");

  if (menuBar != null) setJMenuBar (menuBar);
 }

 public void dispose () {
  table.dispose ();
  instance = null;
  super.dispose ();
 }

 public Properties getStateHolder () {
  return state;
 }

 /**
  * Documents whose type has the system name TMP are reported as no document, so actions needing a
  * current document stay disabled on such rows.
  */
 public Doc getCurrentDoc () {
  Doc doc = tableData.getDocInfo (table.getSelectedModelRow ());
  return doc != null && doc.getType().getSystemName().equals("TMP") ? null : doc;
 }

 public boolean isContentActual () {
  return true;
 }

 public DocContent getDocContent () {
  Doc doc = getCurrentDoc();
  return doc == null ? null : doc.getContent();
 }

 /**
  * Counts model rows, so a multi-selection may still hold only rows that getSelectedDocs later
  * skips.
  */
 public boolean isMultiSelectedDocs () {
  int[] indexes = table.getSelectedModelRows ();
  return indexes.length > 1;
 }

 public List getSelectedDocs () {
  int[] indexes = table.getSelectedModelRows();
  List result = new ArrayList ();
  for (int i = 0; i < indexes.length; i++) {
   Doc doc = tableData.getDocInfo (indexes[i]);
   // Rows without document info and TMP documents are skipped, so a selection made only of such
   // rows yields an empty list.
   if (doc != null && !doc.getType().getSystemName().equals("TMP")) result.add (doc);
  }
  return result;
 }

  /**
   * Both are empty, so actions that bracket their work with these calls get no extra batching from
   * this frame.
   */
  public void beginPackedAction () {
 }

 public void endPackedAction () {
 }

 public Folder getCurrentFolder () {
  return currFolder;
 }

 /**
  * The selected model row indexes the result list directly, which relies on the table model
  * keeping one row per ProcessResult in list order.
  */
 public void showMessage () {
  int row = table.getSelectedModelRow ();
  if (row >= 0) {
   List resList = tableData.getResList ();
   ProcessResult result = (ProcessResult)resList.get (row);
   DocProcessResultShowMessage.showResultMessage (this, result);
  }
 }

 public Action getPrintAction () {
  return getAction ("DocProcessPrintAction");
 }

 public void closeWindow () {
  saveState (state, statePart);
  dispose ();
 }

 /**
  * The table layout goes under a derived key, for example part "win" gives "win.DocInfoTable", so
  * it does not collide with the dialog's own entries.
  */
 public void saveState (Properties prop, String part) {
  if (table != null) {
   table.saveState (prop, getStatePart (part));
  }
  super.saveState (prop, part);
 }

 /**
  * The holder is recorded before anything else, so closeWindow can later save to the same
  * Properties and part.
  */
 public void restoreState (Properties prop, String part) {
  this.state = prop;
  statePart = part;
  super.restoreState (prop, part);
  if (table != null) {
   table.restoreState (prop, getStatePart (part));
  }
 }

 private String getStatePart (String part) {
  return new StringBuffer (part).append(".DocInfoTable").toString();
 }

 public Action getAction (String name) {
  return menuComponentsHolder.getAction (this, name);
 }

 public ActionList getActionList (String name) {
  return menuComponentsHolder.getActionList (name);
 }
 public void addDocSelectionListener (DocSelectionListener listener) {
  listenerList.add (docSelectionListenerClass != null ? docSelectionListenerClass : (docSelectionListenerClass = loadClass("com.priretec.courier.app.event.DocSelectionListener")), listener);
 }

 public void removeDocSelectionListener (DocSelectionListener listener) {
  listenerList.remove (docSelectionListenerClass != null ? docSelectionListenerClass : (docSelectionListenerClass = loadClass("com.priretec.courier.app.event.DocSelectionListener")), listener);
 }

 /**
  * Listeners are notified in the order EventListenerList returns them, all with the same shared
  * event object.
  */
 public void fireDocSelectionChanged () {
  Object[] listeners = listenerList.getListeners (docSelectionListenerClass != null ? docSelectionListenerClass : (docSelectionListenerClass = loadClass("com.priretec.courier.app.event.DocSelectionListener")));
  if (docEvent == null) docEvent = new DocSelectionEvent (this);
  for (int i = 0; i < listeners.length; i++)
   ((DocSelectionListener)listeners[i]).docSelectionChanged (docEvent);
 }

 /**
  * Table that shows the ProcessResult text of the hovered row as an HTML tooltip, limited to
  * MAXROW lines of at most MAXLEN characters.
  */
 class InfoTable extends DocInfoTable
 {
  private static final int MAXLEN = 200;
  private static final int MAXROW = 6;

  public InfoTable (DocProcessResultTableModel data) {
   super (data);
  }

  public String getToolTipText (MouseEvent event) {
   Point p = event.getPoint ();
   int hitRowIndex = rowAtPoint(p);
   String msg = null;

   if (hitRowIndex >= 0 && hitRowIndex < getRowCount()) {
    List resList = tableData.getResList ();
    // The view row is converted to a model row, so the correct result is shown even when the table
    // is sorted.
    msg = resList.get(convertRowIndexToModel(hitRowIndex)).toString();
   }
   // Outside any row the generic tooltip is shown.
   return msg == null ? TOOL_TIP_TEXT : getHtmlToolTipText (msg);
  }
  private String getHtmlToolTipText (String msg) {
   int len = msg.length();
   // Text that already has line breaks is split at those breaks; text on a single line is wrapped
   // instead.
   boolean manyRows = msg.indexOf('\n') >= 0;
   StringBuffer sb = new StringBuffer ("<html><body>");
   if (manyRows) fillMultiRows (msg, sb);
   else fillSingleRow (len, msg, sb);

   sb.append ("</body></html>");
   return sb.toString();
  }
  // Wraps long text into lines of at most MAXLEN chars, breaking before a word, up to MAXROW lines
  private void fillSingleRow (int len, String msg, StringBuffer sb) {
   String buf;
   int n, row = 0;
   for (int i = 0; i < len; i = n + 1) {
    if ((n = i + MAXLEN) > len) n = len;
    buf = msg.substring (i, n);
    if (n == len) sb.append (buf);
    else {
     for (n = buf.length () - 1; n > 0 && Character.isLetter (buf.charAt (n)); n--) ;
     if (n > 0) buf = buf.substring (0, n + 1);
     sb.append(buf).append("<p>");
     if (++row == MAXROW) {
      sb.append ("...");
      break;
     }
    }
   }
  }

  /**
   * Each newline-ended line becomes one paragraph; a line longer than MAXLEN is cut to MAXLEN
   * characters plus "...". An empty line adds only a paragraph break, so "a\n\nb" gives
   * "a<p><p>b". After MAXROW lines "..." is added and the rest is dropped. Text after the last
   * newline is appended whole, without the length limit.
   */
  private void fillMultiRows (String msg, StringBuffer sb) {
   int n;
   int row = 0;
   for (int i = 0; i < msg.length (); i = n + 1) {
    if ((n = msg.indexOf ('\n', i)) >= i) {
     if (n > i) {
      if (n - i > MAXLEN) sb.append (msg.substring (i, i + MAXLEN)).append ("...");
      else sb.append (msg.substring (i, n));
     }
     sb.append("<p>");
     if (++row == MAXROW) {
      sb.append ("...");
      break;
     }
    }
    else {
     n = msg.length();
     sb.append (msg.substring (i, n));
    }
   }
  }
 }

 /**
  * Works only on the final event of a selection change, so dragging across rows does not toggle
  * actions or notify listeners at every step.
  */
 class DocListSelectionListener implements ListSelectionListener {
  public void valueChanged (ListSelectionEvent evt) {
   if (!evt.getValueIsAdjusting ()) {
    if (isMultiSelectedDocs ()) {
     // Multi-document actions stay enabled only if at least one selected row is a real, non-TMP
     // document.
     getActionList ("DocProcessMultiDocActionList").setEnabled (!getSelectedDocs ().isEmpty ());
    }
    else {
     getActionList ("DocProcessCurrDocActionList").setEnabled (getCurrentDoc () != null);
    }
    Action action = getAction ("DocProcessShowMessageAction");
    // Showing a message needs exactly one selected row that has document info; TMP documents still
    // qualify here, unlike for the current-document actions.
    action.setEnabled(!isMultiSelectedDocs () &&
              tableData.getDocInfo (table.getSelectedModelRow ()) != null);
    fireDocSelectionChanged ();
   }
  }
 }

 class DocListMouseListener extends MousePopupAdapter {
  public void mousePopup (MouseEvent evt) {
   showDocListPopup (evt.getX (), evt.getY ());
  }
  /**
   * A double-click on a row with document info runs the show-message action, with "open" as the
   * command.
   */
  public void mouseDoubleClicked (MouseEvent evt) {
   if(tableData.getDocInfo (table.getSelectedModelRow ()) != null) {
    ActionEvent ae = new ActionEvent (evt.getSource(),
                                          ActionEvent.ACTION_PERFORMED, "open", evt.getModifiers());
    Action action = getAction ("DocProcessShowMessageAction");
    action.actionPerformed (ae);
   }
  }
 }
 /**
  * Class objects are cached in these fields on first use by loadClass.
  */
 static Class iActionAccessClass;
 static Class iDocProcessResultsAccessClass;
 static Class docSelectionListenerClass;

 /**
  * A missing class is rethrown as NoClassDefFoundError, with the ClassNotFoundException kept as
  * its cause.
  */
 static Class loadClass (String className) {
  try {
   return Class.forName (className);
  }
  catch (ClassNotFoundException e) {
   throw (NoClassDefFoundError)new NoClassDefFoundError ().initCause(e);
  }
 }
}
