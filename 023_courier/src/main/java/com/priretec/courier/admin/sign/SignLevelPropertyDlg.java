/*
 * Edits one SignLevel in a modal OK/Cancel dialog whose body is a single bean property panel. On
 * OK, the panel values are written into the level, an empty name is refused, and the level is
 * saved. The panel's layout state is kept under the caller's part name plus ".Attributes".
 */
package com.priretec.courier.admin.sign;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * <p>Этот класс необходим для редактирования свойств типа подписи </p>
 */
public class SignLevelPropertyDlg extends OKCancelDlg {
    static final String TITLE = "Свойства типа подписи ";
    private SignLevel level;
    /** Панель для отображения и изменения значений полей типа подписи */
    private BeanPropertyPanel attribPanel;

    public SignLevelPropertyDlg(Dialog parent, SignLevel _level) throws Exception {
        super(parent, TITLE + _level.getName());
        level = _level;
        init();
        pack();
        setLocationRelativeTo(parent);
    }

    public SignLevelPropertyDlg(Frame parent, SignLevel _level) throws Exception {
        super(parent, TITLE + _level.getName());
        level = _level;
        init();
        pack();
        setLocationRelativeTo(parent);
    }

    private void init() throws Exception {
        // Replaces a null name with an empty string, so the property panel starts from a string
        // rather than null.
        if (level.getName() == null) { level.setName(""); }
        Container cnt = getContentPane();
        cnt.add(createAttribPanel(), BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
    }

    private javax.swing.JComponent createAttribPanel() throws Exception {
        attribPanel = new BeanPropertyPanel(level);
        return attribPanel;
    }

    /**
     * RET_OK applies and saves. An empty name or a save error keeps the dialog open; any other
     * status just closes it.
     */
    protected void close(int retStatus) {
        if (retStatus == RET_OK) {
            try {
                attribPanel.applyChanges(level);
                if (level.getName().length() == 0) {
                    JOptionPane.showMessageDialog(this,
                            "Вы забыли указать Наименование!",
                            "Ошибка",
                            JOptionPane.ERROR_MESSAGE);
                    // The applied values are rolled back and the method returns before
                    // super.close, so the user can correct the name.
                    attribPanel.rollbackChanges(level);
                    return;
                }
                // If save throws, the values applied above stay in the level object, because this
                // path does no rollback.
                level.save();
            } catch (Exception ex) {
                MsgBox.showErrorMessage(this, "Ошибка при сохранении", ex);
                return;
            }
        }
        super.close(retStatus);
    }


    public void restoreState(Properties prop, String part) {
        // attribPanel is null until init has run, so the check skips the panel in that case.
        if (attribPanel != null) {
            // For part "Level" the panel state goes under "Level.Attributes".
            attribPanel.restoreState(prop, part + ".Attributes");
        }
        super.restoreState(prop, part);
    }

    public void saveState(Properties prop, String part) {
        if (attribPanel != null) {
            attribPanel.saveState(prop, part + ".Attributes");
        }
        super.saveState(prop, part);
    }

}
