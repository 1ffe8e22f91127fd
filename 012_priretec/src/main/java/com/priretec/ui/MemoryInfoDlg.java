/*
 * Shows a MemoryMonitor panel whose sampling thread is started while the dialog is being built,
 * with a "Run GC" button beneath it. Closing the window disposes it, and dispose first saves the
 * dialog state when a state holder is set.
 */
package com.priretec.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.WindowConstants;

/**
 * Диалог информации о потреблении памяти.
 */
public class MemoryInfoDlg extends StateableJDlg {

	private static final String HELP_ID = "com.priretec.ui.MemoryInfoDlg.helpID"; //$NON-NLS-1$
	
	static final String TITLE = "Память"; //$NON-NLS-1$
	
	/**
	 * Конструктор.
	 *  
	 * @param parent Родительское окно.
	 */
	public MemoryInfoDlg(Window parent) {
		super(parent, TITLE, false, HELP_ID);
		init(parent);
	}

	private void init(Component parent) {
	    // With DISPOSE_ON_CLOSE, closing the window goes through dispose(), so the state-saving
	    // override below also runs on a plain window close.
	    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	    Container cnt = getContentPane();
	    cnt.add(createInfoPanel(), BorderLayout.CENTER);
	    
	    JButton b = new JButton("Run GC"); //$NON-NLS-1$
	    b.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// This only requests a collection; any effect shows in the monitor at its next
				// sample.
				System.gc();
			}
	    	
	    });
	    cnt.add(b, BorderLayout.SOUTH);
	    
	    pack();
	    setLocationRelativeTo(parent);
	}

	/**
	 * The monitor's thread starts here, but it polls until the panel is showing and has a width
	 * before sampling.
	 */
	private JComponent createInfoPanel() {
		MemoryMonitor memMonitor = new MemoryMonitor();
		memMonitor.start();
		return memMonitor;
	}
	
	@Override
	public void dispose() {
		if (stateHolder != null) saveState(stateHolder, stateName);
		super.dispose();
	}
}
