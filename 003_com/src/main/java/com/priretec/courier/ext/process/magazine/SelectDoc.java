/*
 * Shows search results in the document result list as a modal dialog with OK and Cancel buttons.
 * OK stores the documents chosen in the list into selected; Cancel leaves it as the initial empty
 * list. The caller reads getSelected after setVisible returns.
 */
package com.priretec.courier.ext.process.magazine;

import com.priretec.courier.action.multiaction.DocProcessResultFrame;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Frame для выбора документа из списка.
 */

class SelectDoc extends DocProcessResultFrame
{
  private static final long serialVersionUID = -3881081446878212321L;

  private List<Doc> selected = new ArrayList<Doc>(0);
  
  @SuppressWarnings("unchecked")
  public SelectDoc(Dialog parent, String title, List<?> res, Folder f) throws Exception
  {
    // The raw cast lets a list of ProcessResult pass to the superclass constructor.
    super(parent, title, (List) res, f);
    init();
  }

  @SuppressWarnings("unchecked")
  public SelectDoc(Frame parent, String title, List<?> res, Folder f) throws Exception
  {
    super(parent, title, (List) res, f);
    init();
  }
  
  private void init()
  {
    // Modal, so the caller's setVisible blocks until a button closes the window.
    setModal(true);
    Container cnt = getContentPane();
    cnt.add(createButtonPanel(), BorderLayout.SOUTH);
  }
  
  public List<Doc> getSelected()
  {
    return selected;
  }

  protected JButton createOKButton()
  {
    JButton b = new JButton("OK");
    b.addActionListener(new OKButtonListener());
    return b;
  }

  protected JButton createCancelButton()
  {
    JButton b = new JButton("Отмена");
    b.addActionListener(new CancelButtonListener());
    return b;
  }

  protected JPanel createButtonPanel()
  {
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    JButton b = createOKButton();
    buttonPanel.add(b);
    // Makes Enter trigger OK.
    getRootPane().setDefaultButton(b);
    b = createCancelButton();
    buttonPanel.add(b);
    return buttonPanel;
  }

  protected class OKButtonListener implements ActionListener
  {
    @Override
    public void actionPerformed(ActionEvent evt)
    {
      // Replaces the empty default with the list's current selection.
      selected = getSelectedDocs();
      closeWindow();
    }
  }

  protected class CancelButtonListener implements ActionListener
  {
    @Override
    public void actionPerformed(ActionEvent evt)
    {
      closeWindow();
    }
  }
}
