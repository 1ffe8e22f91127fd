/*
 * A Swing field pairing a text box that shows a folder path with a button that opens a folder
 * selection dialog. The text is the value: getFolder parses it back through the owning
 * FolderEditor, which also formats folders as paths. Choosing in the dialog sets currFolder and
 * rewrites the text, and a folder whose type differs from the required type is rejected with a
 * prompt to choose again. The properties and prefix stored by saveState or restoreState are later
 * used to restore and save the dialog's own state, so they should be set before the button is
 * pressed.
 */
package com.priretec.courier.doc;

import com.priretec.courier.view.foldertree.FolderSelectionDlg;
import com.priretec.ui.IStateable;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class FolderCustomEditor extends JComponent implements ActionListener, IStateable {

    private ImageIcon dotDotDotImage = UITools.loadImageIcon( "com/priretec/courier/image/dotdotdot.gif" );
    
    protected JTextField text = new JTextField();
    protected JButton button = new JButton(dotDotDotImage);

    private FolderEditor editor;
    protected Folder currFolder;
    private FolderType folderType;

    private Properties prop;
    private String part;

    /**
     * init runs before the text is set; formatting the path also makes that folder the
     * FolderEditor's value when it has none.
     */
    public FolderCustomEditor(FolderEditor editor, Folder folder, FolderType type) {
        super();
        this.editor = editor;
        currFolder = folder;
        folderType = type;
        init();
        text.setText(editor.getPathFromFolder(folder));
    }
    
    private void init() {
        // A zero margin keeps the button at the icon's size.
        button.setMargin(new Insets(0, 0, 0, 0));

        button.addActionListener( this );

        setLayout( new GridBagLayout() );
        // Only the text has horizontal weight, so it takes all extra width while the button keeps
        // its size.
        add( text,   new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        add( button, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    }

    public Folder getFolder() {
        return editor.getFolderFromPath(text.getText());
    }

    /**
     * Compares by identity: passing the same instance leaves typed text alone, while a distinct
     * but equal folder rewrites it.
     */
    public void setFolder(Folder folder) {
        if (currFolder != folder) {
            currFolder = folder;
            text.setText(editor.getPathFromFolder(folder));
        }
    }

    public void actionPerformed( ActionEvent event )
    {
        try
        {
            Vector orgs = getLocalOrgList();
            Window parent = UITools.getComponentOwner( this );
            // Any owner that is not a Frame is cast to Dialog; if it is neither, the
            // ClassCastException is caught below and shown as an error.
            FolderSelectionDlg dlg = (parent instanceof Frame)
                ? new FolderSelectionDlg( (Frame)parent, orgs )
                : new FolderSelectionDlg( (Dialog)parent, orgs );
            dlg.restoreState( prop, getStatePrefix() );
            if (currFolder != null) dlg.setSelectedFolder( currFolder );
            boolean folderSelected = false;
            // The dialog is shown again until the user cancels it, confirms an acceptable folder,
            // or presses Cancel in the type prompt. A null folder, no required type, or a matching
            // type is accepted; accepting null clears the value.
            while (! folderSelected) {
                dlg.setVisible( true );
                if (dlg.getReturnStatus() == FolderSelectionDlg.RET_OK) { // выбор подтверждён
                    Folder folder = dlg.getSelectedFolder();
                    if (folder == null || folderType == null || folder.getType().equals(folderType)) {
                        currFolder = folder;
                        folderSelected = true;
                    } else { // попытка выбрать не ту папку
                        // Cancel ends the loop with currFolder unchanged; OK, or closing the
                        // prompt, reopens the selection dialog.
                        if (JOptionPane.showConfirmDialog(FolderCustomEditor.this,
                                "\u0412\u044b \u0432\u044b\u0431\u0440\u0430\u043b\u0438 \u043f\u0430\u043f\u043a\u0443 \u0434\u0440\u0443\u0433\u043e\u0433\u043e \u0442\u0438\u043f\u0430.\n\u0412\u044b\u0431\u0440\u0430\u0442\u044c \u0434\u0440\u0443\u0433\u0443\u044e \u043f\u0430\u043f\u043a\u0443?",
                                "\u0412\u044b\u0431\u043e\u0440 \u043f\u0430\u043f\u043a\u0438", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE)==JOptionPane.CANCEL_OPTION)
                        folderSelected = true;
                    }
                } else {
                    folderSelected = true;
                }
            }            
            // The dialog's state is saved after every use, under the same prefix it was restored
            // from.
            dlg.saveState( prop, getStatePrefix() );

            // Runs on cancel too, so any path typed into the text box is replaced by currFolder's
            // path.
            text.setText(editor.getPathFromFolder(currFolder));

            
        }
        catch (Exception ex)
        {
            MsgBox.showErrorMessage( this, "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0432\u044b\u0431\u043e\u0440\u0435 \u043f\u0430\u043f\u043a\u0438", ex );
        }
    }

    /**
     * Prefix is part followed by FolderSelectionDlg; with part "doc." it is
     * "doc.FolderSelectionDlg", and with part null it starts with "null".
     */
    private String getStatePrefix() {
        return new StringBuffer()
            .append( part )
            .append( "FolderSelectionDlg" )
            .toString();
    }

    /**
     * Subclasses may override this to offer other organisations in the dialog.
     */
    protected Vector getLocalOrgList() throws Exception {
        return LocalOrg.getLocalOrgsByUser( User.getCurrentUser() );
    }

    /**
     * Only records where state goes; the dialog's state is written later in actionPerformed.
     */
    public void saveState( Properties prop, String part )
    {
        this.prop = prop;
        this.part = part;
    }

    public void restoreState( Properties prop, String part )
    {
        this.prop = prop;
        this.part = part;
    }

}
