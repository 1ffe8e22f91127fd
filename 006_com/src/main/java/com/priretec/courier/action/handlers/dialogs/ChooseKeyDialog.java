/*
 * Lets the user pick one signing key from a list in a modal dialog. The constructors store the
 * list and key level and call init to build the widgets. The caller then calls showWindow, which
 * fills the table, preselects the first row and blocks until the dialog closes, and reads the
 * result with getChoosedKey. valueChanged and actionPerformed share choosedKey: selecting exactly
 * one row sets it, OK keeps it, and Cancel or closing the window sets it to null.
 */
package com.priretec.courier.action.handlers.dialogs;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableJDlg;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.priretec.core.Log;

public class ChooseKeyDialog
    extends StateableJDlg
    implements ActionListener,ListSelectionListener {
    protected JButton buttonOk;
    protected JButton buttonCancel;
    protected JButton buttonViewSertificate;
    /**
     * Holds one row per key in signList order, so a table row index is also an index into
     * signList.
     */
    private ChooseKeyDialogTableModel tableModel;

    public JTable jTable;

    public static final int WIDTH = 500;
    public static final int HEIGHT = 250;

    /**
     * Each element is read as AbstractKey for its name and as SignKey for the result, so every
     * element must be both.
     */
    protected final List signList;

    protected SignKey choosedKey;
    protected final String keyLevel; 
    
    public ChooseKeyDialog ( Dialog parent, List signList, String keyLevel) throws HeadlessException {
        super( parent, "Выбор ключа", true);
        this.signList = signList;
        this.keyLevel = keyLevel;
        init();
    }

    public ChooseKeyDialog ( Frame parent, List signList, String keyLevel) throws HeadlessException {
        super( parent, "Выбор ключа", true);
        this.signList = signList;
        this.keyLevel = keyLevel;
        init();
    }

    public void init() {
        this.addWindowListener(new WindowsListener());
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1.;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        JPanel jPanel = new JPanel( new GridBagLayout());
        JPanel button_panel = new JPanel();

        jPanel.setBorder( new EmptyBorder( 10, 10, 10, 10));

        buttonOk = new JButton("ОК");
        buttonCancel = new JButton("Отмена");
        buttonViewSertificate = new JButton("Просмотреть сертификат");
        
        buttonOk.addActionListener( this);
        buttonCancel.addActionListener( this);
        buttonViewSertificate.addActionListener( this);
        
        // Starts empty with one column whose header ends with keyLevel; rows are added only by
        // setValues.
        tableModel = new ChooseKeyDialogTableModel( 0, 1);
        tableModel.setColumnIdentifiers(new String[]{"Список доступных ключей типа "+keyLevel});

        jTable = new JTable( tableModel);
        ListSelectionModel lsm = jTable.getSelectionModel();
        lsm.addListSelectionListener( this);
        
        // These synthetic events run each branch once. The table is still empty, so OK returns at
        // once; Cancel sets choosedKey to null and calls closeWindow; the certificate branch does
        // nothing because no key is chosen.
        actionPerformed(new ActionEvent(buttonOk,1,""));
        actionPerformed(new ActionEvent(buttonCancel,1,""));
        actionPerformed(new ActionEvent(buttonViewSertificate,1,""));

        // The default FlowLayout of a JPanel ignores the "West" name, so the three buttons sit
        // side by side in the order they are added.
        button_panel.add("West", buttonOk);
        button_panel.add("West", buttonCancel);
        button_panel.add("West", buttonViewSertificate);

        int v = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
        int h = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
        JScrollPane jsp = new JScrollPane( jTable, v, h);
        TitledBorder titleBorder = new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED),
                                                    " Выберите ключ для подписи");
        jsp.setBorder( titleBorder);

        getContentPane().add("North", jPanel);
        getContentPane().add("Center", jsp);
        getContentPane().add("South", button_panel);
        setSize( WIDTH, HEIGHT);
        // Centres the dialog on the screen; on a 1920x1080 screen x = 960 - 250 = 710 and y = 540
        // - 125 = 415. showWindow later recentres it on the parent.
        setLocation( screenSize.width/2 - WIDTH/2, screenSize.height/2 - HEIGHT/2);

        // Both stay disabled until valueChanged sees exactly one selected row.
        buttonOk.setEnabled( false);
        buttonViewSertificate.setEnabled( false);
    }

    public void showWindow() {
        setValues( signList);
        this.setLocationRelativeTo(getParent());
        // Selecting row 0 fires valueChanged, which makes the first key the choice and enables
        // both buttons; with an empty list only Cancel works.
        if ( signList.size() > 0) {
            jTable.setRowSelectionInterval( 0, 0);
        }           
        // The dialog was built as modal, so this call returns only after closeWindow runs or the
        // window is closed, and getChoosedKey then gives the outcome.
        this.show();
    }
    
    public SignKey getChoosedKey() {
        return choosedKey;
    }

    public void actionPerformed( ActionEvent e) {
        
        if (this.buttonViewSertificate.equals(e.getSource())) {
            if (this.getChoosedKey()!=null)
                viewCert(this.getChoosedKey());
        }
        
        if ( buttonOk.equals( e.getSource())) {
            // JTable allows multiple selection by default, so OK returns without closing unless
            // exactly one row is selected.
            int[] index = jTable.getSelectedRows();
            if ( index.length != 1)
                return;

            choosedKey = (SignKey)signList.get( index[0]);
            closeWindow();
            return;
        }
        if ( buttonCancel.equals( e.getSource())) {
            choosedKey = null;
            closeWindow();
            return;
        }
    }

    private void setValues( List listSigns) {
        if ( listSigns == null)
            return;
        int n = listSigns.size();
        for ( int i = 0; i < n; i++) {
            String signName = ((AbstractKey)listSigns.get( i)).getName();
            tableModel.addRow(new Object[]{signName});
        }
    }

    public void valueChanged( ListSelectionEvent ex) {
        int rowCount = jTable.getSelectedRowCount();
        // Zero or several selected rows disable both buttons but leave choosedKey at its previous
        // value.
        if ( rowCount != 1) {
            buttonOk.setEnabled( false);
            buttonViewSertificate.setEnabled( false);
            return;
        }
        int[] selection = jTable.getSelectedRows();
        choosedKey = (SignKey)signList.get( selection[0]);
        buttonOk.setEnabled( true);
        buttonViewSertificate.setEnabled( true);
    }

    public void closeWindow() {
        this.setVisible(false);
        dispose();
    }

    private class WindowsListener implements WindowListener {
        public void windowIconified( WindowEvent e) {}
        public void windowDeiconified( WindowEvent e) {}
        public void windowActivated( WindowEvent e) {}
        public void windowDeactivated( WindowEvent e) {}
        public void windowOpened( WindowEvent e) {}
        public void windowClosed( WindowEvent e) {}
        /**
         * Closing from the title bar counts as a cancel: the caller gets null, just as after the
         * Cancel button.
         */
        public void windowClosing( WindowEvent e) {
            choosedKey = null;
        }
    }
    
    private void viewCert ( SignKey key) {
        MSCertificate cert=null;
        try {
            // Any failure reading the certificate, including an object that is not an
            // MSCertificate, is caught by the inner block and shown to the user. The viewer opens
            // only when a certificate was obtained, and failures from the viewer itself are only
            // logged.
            try {
                cert = (MSCertificate)key.getCertificate();
            }
            catch (Exception ex) {
                MsgBox.showErrorMessage(ex.toString(), ex);
            }
            if (cert!=null)
                cert.showViewDialog();
        }
        catch ( Exception ex) {
            Log.error("Ошибка просмотра сертификата", ex);
        }
    }
}
