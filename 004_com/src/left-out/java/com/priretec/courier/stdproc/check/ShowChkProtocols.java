/*
 * Modal dialog that lists check protocol files by name and opens a chosen one in an external
 * viewer. The constructor builds the layout and an empty one-column table. showWindow must then be
 * called with the file list; it fills the table and a parallel File array, then packs and shows
 * the dialog. Selecting a row and pressing the view button runs cstart.bat with that file's
 * absolute path, while the cancel button hides and disposes the dialog.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.ui.StateableJDlg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.pens.table.PFRTableModel;

public class ShowChkProtocols extends StateableJDlg 
	implements ActionListener, ListSelectionListener {
	
	/**
	 * Split on spaces before {0} is filled in, so a path containing spaces stays one argument.
	 */
	private static final String ATTR_RUN = "cstart.bat {0}";
	private static final MessageFormat runFormat = 
		new MessageFormat(ATTR_RUN);
	private PFRTableModel tableModel;
	public JTable jTable;
	private ListSelectionModel lsm;
	protected JButton buttonShowFile;
	private JButton buttonExit;
	public static final int WIDTH = 300;
	public static final int HEIGHT = 300;
	/**
	 * Holds the files behind the table rows, with row i mapping to listFiles[i]; until setValues
	 * replaces it, it is a one-element placeholder.
	 */
	private File[] listFiles = new File[] {new File("Нет файла")};
	private List returnListFiles = new ArrayList();
	
	public ShowChkProtocols(Window parent, String caption) {
		super(parent, caption, true);
		init();
	}
	
	public void init() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		GridBagConstraints constraints = new GridBagConstraints();
		
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 1.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		JPanel jPanel = new JPanel(new GridBagLayout());
		JPanel button_panel = new JPanel();
				
		jPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
	    		    		
		buttonShowFile = new JButton("Просмотреть файл");
		buttonExit = new JButton("Отмена");

		buttonShowFile.addActionListener( this );
		buttonExit.addActionListener( this );
		
	    tableModel = new PFRTableModel(new Object[][]{}, 
	    		getColumnName());
	    
	    jTable = new JTable(tableModel); 

	    lsm = jTable.getSelectionModel();
	    
	    lsm.addListSelectionListener(this);
	    
	    
	    // These synthetic events are built with a zero timestamp, so actionPerformed returns at
	    // its guard and neither button action runs during setup.
	    actionPerformed(new ActionEvent(buttonShowFile, 
	    		1, ""));
	    actionPerformed(new ActionEvent(buttonExit, 
	    		1, ""));
		
		button_panel.add(BorderLayout.WEST, 
				buttonShowFile);
		button_panel.add(BorderLayout.WEST, 
				buttonExit);
		
        int v = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
        int h = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
		JScrollPane jsp = new JScrollPane(jTable, v, h);
		
		TitledBorder titleBorder = new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED), 
				" Выбранные файлы: ");
		JLabel labelPath = new JLabel(" Файлы отчетов проверки: ");
		
		jsp.setBorder(titleBorder);
		
		labelPath.setFont(labelPath.getFont().deriveFont(Font.BOLD));
		jPanel.add(labelPath);
		
		getContentPane().add(BorderLayout.NORTH, 
				jPanel);
		getContentPane().add(BorderLayout.CENTER, 
				jsp);
		getContentPane().add(BorderLayout.SOUTH, 
				button_panel);
		
		// Centers a 300 by 300 window on the screen, for example at (810, 390) on a 1920 by 1080
		// display; showWindow later packs it and recenters it on the parent.
		setSize(WIDTH, HEIGHT);
		setLocation(screenSize.width/2 - WIDTH/2,
				screenSize.height/2 - HEIGHT/2);

		buttonShowFile.setEnabled(true);
		buttonExit.setEnabled(true);		
	}
	
	public void showWindow(List _listFiles) {
		setValues(_listFiles);
		pack();
		setLocationRelativeTo(super.getParent());
		show();
	}
	
	private String[] getColumnName() {
		return new String[]{"Имя файла"};
	}
	/**
	 * Установка значений
	 * @param listProtocols - список файлов протоколов
	 */
	private void setValues(List<File> listProtocols) {
		// An empty list leaves the table empty and the placeholder array in place.
		if(listProtocols.isEmpty()) return;
		
		List newList = new ArrayList();
		int n = listFiles.length;
		for(File file : listProtocols) {
			Log.info("ошибочные:" + file.getName());
			// Directories get neither a row nor an array slot, so row indices and array indices
			// stay aligned.
			if(file.isDirectory()) continue;
			tableModel.addRow(new Object[]{file.getName()});
			newList.add(file);
		}
		n = newList.size();
		File[] files = new File[n];
		for (int i = 0; i < n; i++) {
			files[i]=(File)newList.get(i);
		}
		listFiles = files;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// события без отметки времени игнорируются
		if (event.getWhen() <= 0) return;
		if (buttonExit.equals(event.getSource())) {
			closeWindow();
		}
		if (buttonShowFile.equals(event.getSource())) {
			runViewer();
		}
	}
	
	private void runViewer() {
		// Returns when nothing is selected, since the lead selection index is negative then.
		if (listFiles.length <= 0 || lsm == null || lsm.getLeadSelectionIndex() < 0) 
			return;
		File fileToView = (listFiles[lsm.getLeadSelectionIndex()]).getAbsoluteFile();
		try {
			// Gives ["cstart.bat", "{0}"]; formatting each piece leaves the first unchanged and
			// turns the second into the absolute path, so C:\out\report 1.xml stays a single array
			// element.
			String[] cmd = ATTR_RUN.split(" ");
			for (int i = 0; i < cmd.length; i++)
				cmd[i] = new MessageFormat(cmd[i]).format(new Object[] {fileToView});
			Process proc = Runtime.getRuntime().exec(cmd);
			// Blocks the calling thread until the viewer process exits; a failure to start it is
			// only logged.
			proc.waitFor();
		} catch (Exception ex) {
			Log.error("Ошибка при запуске View", ex);
		}
	}
	/**
	 * Закрытие окна
	 */
	public void closeWindow() {
		setVisible(false);
		dispose();
	}

	@Override
	public void valueChanged(ListSelectionEvent ex) {
	}
	
	public List getReturnListFiles() {
		return returnListFiles;
	}
}
