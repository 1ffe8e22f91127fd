package com.priretec.courier.doc;

import com.priretec.courier.admin.AdminSystemProperties;
import com.priretec.courier.app.Session;
import com.priretec.courier.view.foldertree.FolderSelectionDlg;
import com.priretec.ui.IStateable;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.help.HelpManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Вариант реализации редактора папки: имя текущей папки плюс кнопка "..."
 */
public class FolderCustomEditor extends JComponent implements ActionListener, IStateable
{
    private static final long serialVersionUID = 5974156076739027603L;
    /** Поле для ввода текущей выбранной папки. */
    protected JTextField text = new JTextField();
    /** Кнопка с "...". */
    protected JButton button = new JButton(Session.getImageIcon("dotdotdot.gif")); //$NON-NLS-1$
    /** Текущая редактируемая папка. */
    protected Folder currFolder;
    /** Тип папки, которую следует выбирать. */
    private FolderType folderType;
    /**
     * Passed to FolderSelectionDlg; the two-argument constructor sets it to true.
     */
    private boolean rootSelected;
    /**
     * prop and part stay null until saveState or restoreState is called; a null part gives the
     * prefix "nullFolderSelectionDlg".
     */
    private Properties prop;
    private String part;

    /**
     * Конструктор, когда должна быть дана папка.
     */
    public FolderCustomEditor(Folder folder, FolderType type) {
        this(folder, type, true);
    }

    /**
     * Конструктор с явным указанием, разрешён ли выбор корня.
     */
    public FolderCustomEditor(Folder folder, FolderType type, boolean rootSelected) {
        // currFolder starts null, so passing a null folder leaves the text empty without asking
        // the folder manager.
        setFolder(folder);
        this.folderType = type;
        this.rootSelected = rootSelected;
        init();
    }

    /** Собственно инициализация. */
    private void init() {
        // A zero margin keeps the icon button as small as its image.
        button.setMargin(new Insets(0,0,0,0));
        button.addActionListener(this);
        button.setToolTipText("Выбор папки"); //$NON-NLS-1$
        setLayout(new GridBagLayout());
        // The text field takes all extra width (weight 1.0); the button keeps its natural size.
        add(text, new GridBagConstraints(0,0, 1,1, 1.0,0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0));
        add(button, new GridBagConstraints(1,0, 1,1, 0.0,0.0, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0));
    }

    /**
     * @return the currrent folder
     */
    public Folder getFolder() {
        return currFolder;
    }

    /**
     * Установить текущую папку.
     */
    public void setFolder(Folder folder) {
        // Compares identity, so passing the same object again does not refresh the displayed path.
        if(currFolder != folder) {
            currFolder = folder;
            text.setText(Session.getCoreManager().getFolderManager().getPathFromFolder(folder));
        }
    }

    /**
     * Нажали "..." - значит выбираем папку.
     */
    public void actionPerformed(ActionEvent event) {
        try {
            List<LocalOrg> orgs = getLocalOrgList();

            Window parent = UITools.getComponentOwner(this);
            FolderSelectionDlg dlg = new FolderSelectionDlg(parent, orgs, rootSelected, "com.priretec.courier.view.foldertree.FolderSelectionDlg.1", HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name())); //$NON-NLS-1$
            // Dialog state is read and written under part + "FolderSelectionDlg" each time "..."
            // is pressed.
            dlg.restoreState(prop, getStatePrefix());
            if(currFolder != null) {
                dlg.setSelectedFolder(currFolder);
            }
            // В цикле, т.к. мб придется спрашивать то разрешение на выбор папки "другого" типа
            boolean folderSelected = false;
            while(!folderSelected) {
                dlg.setVisible(true);
                // Only return status 1 is treated as OK; any other status ends the loop and leaves
                // the folder unchanged.
                if(dlg.getReturnStatus() == 1) {
                    // нажали OK
                    Folder folder = dlg.getSelectedFolder();
                    // A null selection or a null folderType skips the type check, so OK with
                    // nothing selected sets the folder to null.
                    if(folder != null && folderType != null && !folder.getType().equals(folderType)) {
                        // OK reopens the same dialog. Closing the confirm window returns
                        // CLOSED_OPTION, not CANCEL_OPTION, so that reopens it as well.
                        if(JOptionPane.showConfirmDialog(this,
                           "Вы выбрали папку другого типа.\nВыбрать другую папку?", //$NON-NLS-1$
                           "Выбор папки", //$NON-NLS-1$
                           JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE)==JOptionPane.CANCEL_OPTION) {
                                // The previous folder is kept when the user declines to pick
                                // again.
                                folderSelected = true; // отказались выбирать другую
                        }
                    }
                    else {
                        setFolder(folder);
                        folderSelected = true;
                    }
                }
                else {
                    folderSelected = true;
                }
            }
            // Skipped if anything above threw, so dialog state is saved only after a normal exit.
            dlg.saveState(prop, getStatePrefix());
        }
        catch(Exception ex) {
            // Any failure, including the organisation lookup, leaves the current folder unchanged.
            MsgBox.showErrorMessage(this, "Ошибка при выборе папки", ex); //$NON-NLS-1$
        }
    }

    /** @return строка, используемая как префикс для записи настроек. */
    private String getStatePrefix() {
        return (part + "FolderSelectionDlg"); //$NON-NLS-1$
    }

    /**
     * @return список организаций, которые можно использовать для выбора папки.
     */
    protected List<LocalOrg> getLocalOrgList() throws Exception {
        // Only organisations of the current session user are offered for folder selection.
        List<LocalOrg> orgs = Session.getCoreManager().getOrgManager().
                getLocalOrgsByUser(Session.getSession().getCurrentUser());
        return orgs;
    }

    /** Запоминание настроек для диалога (реализация IStateable). */
    public void saveState(Properties props, String partKey) {
        // Only remembers the properties and key; the dialog itself is saved in actionPerformed.
        prop = props;
        part = partKey;
    }

    /** Запоминание настроек для диалога (реализация IStateable). */
    public void restoreState(Properties props, String partKey) {
        // Only remembers the properties and key; the dialog itself is restored in actionPerformed.
        prop = props;
        part = partKey;
    }

    /** Устанавливаем tooltip для текстового поля. */
	public void setToolTipText(String toolTipText) {
		// Sends the tooltip to the text field instead of this component, so the button keeps its
		// own tooltip.
		text.setToolTipText(toolTipText);
	}
}
