/*
 * Lets the user pick a saved condition-list file from a combo box, which shows each name without
 * its ".search" ending. The inherited save button is replaced by a delete button that removes the
 * file from disk and from the list. OK and delete are enabled only while the list has entries: the
 * enable state is set once in init and updated by a model listener after each removal.
 */
package com.priretec.courier.search.tools;

import com.priretec.ui.OKSaveCancelDlg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class GetFilterFileDlg extends OKSaveCancelDlg{

  private static String TITLE = "Выбор списка условий";
  private JComboBox filesComboBox;
  private JButton okButton;
  private JButton deleteButton;

  public GetFilterFileDlg(Frame parent, File[] _fList) {
    super(parent, TITLE);
    init(_fList);
  }

  public GetFilterFileDlg(Dialog parent, File[] _fList) {
    super(parent, TITLE);
    init(_fList);
  }

  private void init(File[] fList){
    Container cnt = getContentPane();
    JPanel p1;
    p1 = new JPanel(new BorderLayout());
	p1.setBorder(new TitledBorder(new EtchedBorder(),""));
    // The combo is filled straight from the given array.
    p1.add(filesComboBox = new JComboBox(fList));
    // The listener is added to the model so that removals re-check the buttons.
    filesComboBox.getModel().addListDataListener(new ComboBoxListener());
    filesComboBox.setRenderer(new ComboBoxRenderer());
    cnt.add(p1, BorderLayout.NORTH);
    cnt.add(createButtonPanel(), BorderLayout.SOUTH);
    // The initial content fires no list event, so an empty array must disable the combo and
    // buttons here.
    boolean enable = (fList.length > 0);
    filesComboBox.setEnabled(enable);
    // Must come after createButtonPanel, which creates okButton and deleteButton; called earlier
    // it would hit null fields.
    checkButtons(enable);
    pack();
  }

  protected JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    okButton = createOKButton();
    buttonPanel.add(okButton);
    // Enter triggers OK.
    getRootPane().setDefaultButton(okButton);
    // createSaveButton is overridden below to return the delete button, so the inherited save slot
    // becomes delete and the field keeps it for enabling.
    buttonPanel.add(deleteButton = createSaveButton());
    buttonPanel.add(createCancelButton());
    return buttonPanel;
  }

  /**
   * Returns a delete button rather than a save button, wired to DeleteButtonListener.
   */
  protected JButton createSaveButton() {
    JButton b = new JButton("Удалить");
    b.addActionListener(new DeleteButtonListener());
    return b;
  }

  protected class DeleteButtonListener implements ActionListener{
  	public void actionPerformed(ActionEvent evt){
  		// The button is enabled only while entries exist, so a file is selected here.
  		File selectedFilter = getSelectedFilter();
  		String message = "Вы действительно хотите удалить \"" + extractNameOnly(selectedFilter.getName())+"\"?";
  		int result = JOptionPane.showConfirmDialog(GetFilterFileDlg.this, message, "Подтверждение", JOptionPane.YES_NO_OPTION);
		if(result == JOptionPane.YES_OPTION){
			// The entry leaves the list only if the file was really deleted; otherwise the list
			// stays as it was and an error is shown.
			if(selectedFilter.delete()){
				// The removal fires intervalRemoved, which disables the buttons once the list
				// becomes empty.
				filesComboBox.removeItemAt(filesComboBox.getSelectedIndex());
			}else{
				JOptionPane.showMessageDialog(GetFilterFileDlg.this, "Не удалось удалить файл", "Ошибка", JOptionPane.ERROR_MESSAGE);
			}
		}
  	}
  }

  public File getSelectedFilter(){
    return (File)filesComboBox.getSelectedItem();
  }

  private class ComboBoxListener implements ListDataListener{
    public void intervalRemoved(ListDataEvent e){
      checkButtons(filesComboBox.getModel().getSize() != 0);
    }

    public void contentsChanged(ListDataEvent e){
    }

    public void intervalAdded(ListDataEvent e){
    }
  }

  private void checkButtons(boolean enable){
    okButton.setEnabled(enable);
    deleteButton.setEnabled(enable);
  }
  
  private static String extractNameOnly(String fileNameWithExtention){
  	// Keeps the text before the first ".search", so "report.search" gives "report". The name must
  	// contain ".search", or substring(0, -1) throws.
  	String result = fileNameWithExtention.substring(0, fileNameWithExtention.indexOf(".search"));
  	return result;
  }

  private class ComboBoxRenderer extends DefaultListCellRenderer{
  	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
  		// The super call applies selection colours, and then the text is swapped for the short
  		// name; a null value, as in an empty combo, keeps the default text.
  		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if(value != null){		
			String s = ((File)value).getName();
			setText(extractNameOnly(s));
		}
		return this;
  	}
  }	

}
