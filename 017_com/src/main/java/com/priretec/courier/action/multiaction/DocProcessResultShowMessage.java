/*
 * Modal dialog that shows one processing result, either as the component returned by
 * ProcessResult.getView or as a plain message in a read-only text area, with a single close
 * button. The static showResultMessage methods pick the Frame or Dialog constructor according to
 * the caller's owner window. They restore the dialog's placement from the caller's state holder
 * and show the dialog. Because the dialog is modal, setVisible returns only after it closes, and
 * the state is then saved back under the same key.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DocProcessResultShowMessage extends StateableJDlg
{
 private static final String TITLE = "Результат обработки документа";
 private static final String PART = "DocProcessResultShow";

 /**
  * Kept for the dialog's lifetime but not read again after init builds the view.
  */
 private ProcessResult processResult;
 private String message;
 private Properties state;
 private String statePart;

 public static void showResultMessage (IActionAccess acc,
                                     ProcessResult result) {
  // The cast in the else branch assumes the owner is a Dialog whenever it is not a Frame.
  Window owner = UITools.getComponentOwner (acc.getParentComponent());
  DocProcessResultShowMessage dlg;
  if (owner instanceof Frame) dlg = new DocProcessResultShowMessage ((Frame)owner, result);
  else dlg = new DocProcessResultShowMessage ((Dialog)owner, result);
  // All result dialogs share the PART key, so they open where the last one was closed.
  dlg.restoreState (acc.getStateHolder(), PART);
  dlg.setVisible (true);
  dlg.saveState (acc.getStateHolder(), PART);
 }
 /**
  * Same sequence as above, but for a plain text message instead of a ProcessResult.
  */
 public static void showResultMessage (IActionAccess acc,
                                     String message) {
  Window owner = UITools.getComponentOwner (acc.getParentComponent());
  DocProcessResultShowMessage dlg;
  if (owner instanceof Frame) dlg = new DocProcessResultShowMessage ((Frame)owner, message);
  else dlg = new DocProcessResultShowMessage ((Dialog)owner, message);
  dlg.restoreState (acc.getStateHolder(), PART);
  dlg.setVisible (true);
  dlg.saveState (acc.getStateHolder(), PART);
 }


 public DocProcessResultShowMessage (Dialog parent, ProcessResult result) {
  super (parent, TITLE, true);
  setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
  processResult = result;
  init (result.getView());
  // Placement happens after init has packed the dialog, so the centring uses the real size;
  // restored state applied later by the static methods may override it.
  setLocationRelativeTo (parent);
 }
 public DocProcessResultShowMessage (Frame parent, ProcessResult result) {
  super (parent, TITLE, true);
  setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
  processResult = result;
  init (result.getView());
  setLocationRelativeTo (parent);
 }
 public DocProcessResultShowMessage (Dialog parent, String message) {
  super (parent, TITLE, true);
  setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
  this.message = message;
  init();
  setLocationRelativeTo (parent);
 }
 public DocProcessResultShowMessage (Frame parent, String message) {
  super (parent, TITLE, true);
  setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
  this.message = message;
  init();
  setLocationRelativeTo (parent);
 }
 /**
  * Text-message variant: the message goes into a read-only text area, which init then wraps in a
  * scroll pane.
  */
 private void init () {
  JTextArea area = new JTextArea (message);
  area.setEditable(false);
  init (area);
 }

 private void init (Component area) {
  JPanel buttonPanel = new JPanel (new FlowLayout (FlowLayout.CENTER));
  buttonPanel.add (new JButton (new CloseAction()));
  Container content = getContentPane ();
  content.setLayout (new BorderLayout());
  // ErrorListView handles its own scrolling
  if (area.getClass() == (errorListViewClass != null ? errorListViewClass : (errorListViewClass = loadClass("com.priretec.courier.view.basic.ui.ErrorListView")))) {
   content.add (area, "Center");
  }
  else {
   content.add (new JScrollPane(area), "Center");
  }
  content.add (buttonPanel, "South");
  pack();
 }

 /**
  * Saves to the holder and part recorded by restoreState; the static callers save once more after
  * setVisible returns.
  */
 public void closeWindow () {
  saveState (state, statePart);
  dispose ();
 }

 public Properties getStateHolder () {
  return state;
 }

 /**
  * Records the holder so closeWindow can write state back without being given it again.
  */
 public void restoreState (Properties prop, String part) {
  this.state = prop;
  statePart = part;
  super.restoreState (prop, part);
 }

 class CloseAction extends AbstractAction
 {
  CloseAction () {
   super ("Выход");
  }

  public void actionPerformed (ActionEvent evt) {
   closeWindow ();
  }
 }

 static Class errorListViewClass;

 static Class loadClass (String className) {
  try {
   return Class.forName (className);
  }
  catch (ClassNotFoundException e) {
   throw (NoClassDefFoundError)new NoClassDefFoundError ().initCause(e);
  }
 }
}
