package com.priretec.ui;

import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Представляет собой диалог с двумя кнопками.
 * Если нажата кнопка "Продолжить" то метод getReturnStatus()
 * возвращает константу RET_OK, если нажата кнопка "Oтмена" - RET_CANCEL.
 * Если диалог закрыт с помощью кнопки "Закрыть" на заголовке окна или 
 * с помощью нажатия кнопки Escape, метод getReturnStatus() возвращает RET_CANCEL.
 */
public class ContinueCancelDlg extends StateableJDlg {
    /** Return value if the OK is chosen. */
    public static final int RET_OK = 1;

    /** Return value if the CANCEL is chosen or the dialog is closed. */
    public static final int RET_CANCEL = 0;

    /** A return status code - returned if Cancel button has been pressed */
    private int returnStatus = RET_CANCEL;
    
    
    /**
     * Количество кнопок 2 - "Продолжить" и "Отмена".
     * @param title Заголовок диалога.
     */
    public ContinueCancelDlg(Window parent, String title) {
        // The dialog is modal, so setVisible(true) blocks until close hides it. The caller then
        // reads getReturnStatus.
        super(parent, title, true);
        // The frame's close button does not hide or dispose the window itself. Closing is left to
        // code calling close(), which records the status first. Left unset, the status stays
        // RET_CANCEL.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    }

     
	/** Возвращает код выбора. 
	 * Если нажата кнопка "Продолжить" то метод возвращает
	 * константу RET_OK, если нажата кнопка "Oтмена" или
	 * закрыта с помощью заголовоа - RET_CANCEL. */
	public int getReturnStatus() {
		return returnStatus;
	}
    
    /**
     * Закрывает диалог.
     * @param retStatus определяет код который будет возвраться getReturnStatus() методом.
     */
    protected void close(int retStatus) {
        // The status must be set before hiding. Hiding releases the modal caller, which then reads
        // it.
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }
    
    public void closeWindow() {
    	close(RET_CANCEL);
    }
    
    protected class OKButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            close(RET_OK);
        }
    }
    
    protected class CancelButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
        	close(RET_CANCEL);
        }
    }
    
    /**
     * JDialog calls this while it is being built. The Escape binding is set on the root pane with
     * WHEN_IN_FOCUSED_WINDOW, so it works whichever child has focus. It reports RET_CANCEL, like
     * the "Отмена" button.
     */
    protected JRootPane createRootPane() {
		JRootPane rootPane = super.createRootPane();
		    
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rootPane.registerKeyboardAction(new CancelButtonListener(), stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rootPane;
    }

    /**
     * Subclasses may override this to change the button but must keep a listener that calls
     * close(RET_OK).
     */
    protected JButton createOKButton() {
        JButton b = new JButton("Продолжить");
        b.addActionListener(new OKButtonListener());
        return b;
    }
    
    protected JButton createCancelButton() {
    	JButton b = new JButton("Отмена");
    	b.addActionListener(new CancelButtonListener());
    	return b;
    }
    
    protected  JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton b = createOKButton();
		buttonPanel.add(b);
		// Enter presses "Продолжить". Call this only after the root pane exists.
		getRootPane().setDefaultButton(b);
		
		b = createCancelButton();
		buttonPanel.add(b);
		
		return buttonPanel;
	}
}
