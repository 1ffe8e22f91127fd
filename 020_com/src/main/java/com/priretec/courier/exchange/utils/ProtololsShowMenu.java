/*
 * Shows a modal dialog that lists the names of a given list of protocol files and lets the user
 * open one of them. The constructor builds the table from the file names and shows the dialog. It
 * does not return until close() runs, either from the cancel button or from closing the window.
 * The view button's handler matches the selected row back to its File by name, copies that file to
 * a temporary file and runs a batch script from the working directory on the copy. The constructor
 * and the inner listeners share the fileList, table and cycle fields.
 */
package com.priretec.courier.exchange.utils;

import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.Executor;
import com.priretec.util.Msg;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import ru.priretec.clf.Log;

public class ProtololsShowMenu {
	public static Log logger = Log.getLogger(ProtololsShowMenu.class.getName());

	public List importDocsId;

	private JDialog dlg;
	
	public ListSelectionModel lsm;
	/**
	 * Stays true while the dialog is open and close() clears it. The constructor spins on it after
	 * showing the dialog, and it is volatile so a write made from the event-handling thread is
	 * seen by that loop.
	 */
	public volatile boolean cycle;

	/**
	 * Holds java.io.File objects; row i of the table shows the name of element i.
	 */
	private List fileList;
	
	/**
	 * Обеспечивает отображение таблицы файлов 
	 */
	private JTable table;
	
	/**
	 * Receives the parent component of dialog(i.e. window) and creates a modal
	 * dialog box listing the protocol files; blocks until the dialog is closed.
	 * 
	 */
	public ProtololsShowMenu(IProgressIndicator pi,List fileList) {		
		this.fileList=fileList;
		this.cycle=true;
		
		// The progress indicator's parent must be a Frame or a Dialog, since anything else fails
		// the cast to Dialog below with a ClassCastException.
		Window window = (Window) pi.getParentComponent();
		//создание диалога
		
		if(window instanceof Frame)
			dlg = new JDialog((Frame)window, "\u0412\u043d\u0438\u043c\u0430\u043d\u0438\u0435 ",true);
		else			
			dlg = new JDialog((Dialog)window, "\u0412\u043d\u0438\u043c\u0430\u043d\u0438\u0435 ",true);
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		JPanel pane1Text = new JPanel(new GridBagLayout());
		JPanel panelEnd = new JPanel(new FlowLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0d;
		// REMAINDER puts every component added with these constraints on a row of its own, so the
		// labels and the table stack vertically.
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		
		//формирование надписей на диалоге
		JLabel headingLabel = new JLabel("\u041f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u043e\u0439 CheckXML \u043e\u0431\u043d\u0430\u0440\u0443\u0436\u0435\u043d\u044b \u043e\u0448\u0438\u0431\u043a\u0438"  );// $NON-NLS-1$
		headingLabel.setBorder(new EmptyBorder(10, 10, 10, 10));
		JLabel protocolListLabel = new JLabel("\u0421\u043f\u0438\u0441\u043e\u043a \u043f\u0440\u043e\u0442\u043e\u043a\u043e\u043b\u043e\u0432: ");// $NON-NLS-1$
		protocolListLabel.setBorder(new EmptyBorder(0, 10, 10, 10));
		//таблица данных
		
		Object[][] data=new Object[fileList.size()][1];
		// The table model holds only file names in one column; the File objects stay in fileList,
		// and ButtonAction finds them again by name.
		for(int i=0; i<fileList.size(); i++) {
			data[i][0]=((File)fileList.get(i)).getName();
		}
		Object[] columnNames={"\u0418\u043c\u044f \u0444\u0430\u0439\u043b\u0430"};
		
		table=new JTable(data,columnNames);
		table.setBorder(new LineBorder(Color.black));
		
		pane1Text.setBorder(new EmptyBorder(10, 10, 10, 10));
		gbc.weightx=1.d;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		pane1Text.add(headingLabel, gbc);
		
		gbc.weightx=1.d;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		pane1Text.add(protocolListLabel, gbc);
			
		
		//создание кнопки просмотра
		JButton buttonYes =new JButton("\u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0435\u0442\u044c");// $NON-NLS-1$
		buttonYes.addActionListener(new ProtololsShowMenu.ButtonAction());
			
		JScrollPane jsp = new JScrollPane(table,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jsp.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),""));// $NON-NLS-1$
        
        gbc.weightx=0.d;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        pane1Text.add(jsp, gbc);
		
		//создание кнопки отмены 
		JButton cancelButton = new JButton("\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c");// $NON-NLS-1$
		
		dlg.addWindowListener(new ProtololsShowMenu.WindowsListener());
		
		cancelButton.addActionListener(new ProtololsShowMenu.ExitAction());
		
		// FlowLayout ignores these name strings, so the two buttons simply sit side by side in the
		// order they were added.
		panelEnd.add("Center",buttonYes);// $NON-NLS-1$
		panelEnd.add("South",cancelButton);// $NON-NLS-1$
		panelEnd.setBorder(new EmptyBorder(10, 30, 10, 30));
		
		
		//панели добавляем к диалогу
		dlg.getContentPane().add("North",pane1Text);// $NON-NLS-1$
		
		dlg.getContentPane().add("South",panelEnd);// $NON-NLS-1$
		
		dlg.pack();
		
		int width = 600;
		int heigh = 600;
		// The fixed size replaces the packed one, and the location centres it; on a 1920x1080
		// screen the top-left corner lands at 660,240.
		dlg.setSize(width, heigh);
		dlg.setLocation(screenSize.width / 2 - width / 2, screenSize.height
				/ 2 - heigh / 2);
		// The dialog is modal, so this call does not return until the dialog is hidden.
		dlg.setVisible(true);
		
		// Keeps the constructor from returning until close() has set cycle to false.
		while(cycle) {}
		
	}
	
	private void close() {
		dlg.setVisible(false);
		dlg.dispose();
		cycle=false;
	}
	
	private class WindowsListener implements WindowListener{
		public void windowIconified(WindowEvent e) {
			
		}
		public void windowDeiconified(WindowEvent e) {
			
		}
		public void windowActivated(WindowEvent e) {
			
		}
		public void windowDeactivated(WindowEvent e) {
			
		}
		public void windowOpened(WindowEvent e) {
			
		}
		public void windowClosed(WindowEvent e) {
			
		}
		/**
		 * Closing the window from its frame ends the dialog the same way the cancel button does.
		 */
		public void windowClosing(WindowEvent e) {
		 	close(); 
		}
	}
	
	private class ExitAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// A JButton's action command defaults to its text, so this matches only the cancel
			// button, whose label is this same string.
			if (e.getActionCommand().equals("\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c")){// $NON-NLS-1$
				close();
			}
		}
	}
	/**
	 * Обрабатывает кнопку просмотра выбранного в таблице файла
	 */
    public class ButtonAction implements ActionListener {	
    	/**
    	 * Launches every file in fileList whose name equals the selected row's value, so files
    	 * with duplicate names open more than once.
    	 */
    	public void actionPerformed(ActionEvent pEvent) {
    		int n=0;
    		//если ничего не выделено, ничего не делаем
    		if(table.getSelectedRow()==-1) return;
    		
    		// The iterator only counts steps. Each element is fetched by index n, which stays
    		// equal to the number of next() calls.
    		Iterator iter=fileList.iterator();
    		while(iter.hasNext()) {
    			if(table.getValueAt(table.getSelectedRow(),0).equals(((File)fileList.get(n)).getName())) {
    				
    				File ff=(File)fileList.get(n);
    				File tempFile=null;
    				
					try {
						// The copy gets a generated name that starts with tmp and ends with the
						// original file name, so the script receives the copy and not the original
						// file.
						tempFile = File.createTempFile("tmp",ff.getName());
					} catch (IOException e1) {
						Msg.logStackTrace(e1);
					};
					try {
						CFile.copyFile(ff,tempFile);
					} catch (IOException e1) {
						Msg.logStackTrace(e1);
					};
     				
					try {
            			Executor ex = new Executor(System.out,System.err);
             			// MessageFormat replaces {0} with the temporary file's path inside quotes,
             			// giving a command that runs cstart.bat from the working directory with
             			// that path as its only argument.
             			String sexec="\""+System.getProperty("user.dir")+"\\" + "cstart.bat\" \"{0}\"";
                        
                        String sarg=tempFile.getAbsolutePath();
                        
                        ex.exec(MessageFormat.format(sexec,new String[] { sarg }));
                    }catch (Exception e) {
                    	Msg.logStackTrace(e);
                    }
     				
    			}
    			n++;
    			iter.next();
        	}
    	}
    }
}
