/*
 * Dialog that asks for an archive file name in one text field, filled in with the old name. When
 * it closes, it records the text the user entered.
 */
package ru.priretec.backup.utils;

import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GetNameDlg extends OKCancelDlg {
    public static final String TITLE = "Запрос имени файла архива";
    private JTextField tField;
    private String name;

    public static final String DEFAULT_HELP_ID =
            "ru.priretec.backup.utils.GetNameDlg.helpID";

    public GetNameDlg(Window parent,String oldName,String helpID,HelpBroker HB) {
        super(parent,TITLE,helpID,HB);
        init(parent,oldName);
    }
    
    /** @deprecated */
    @Deprecated
    public GetNameDlg(Window parent,String oldName) {
        this(parent,oldName,DEFAULT_HELP_ID,null);
    }

    /**
     * The field sits in a titled panel in the centre, with the inherited button panel below it.
     * pack runs before setLocationRelativeTo so that the size is known when the dialog is placed.
     */
    private void init(Window parent,String oldName) {
        final Container cnt = getContentPane();
        tField = new JTextField(oldName);
        final JPanel mainPane = new JPanel(new BorderLayout());
        mainPane.setBorder(BorderFactory.
                           createTitledBorder("Введите имя файла"));
        mainPane.add(tField,BorderLayout.CENTER);
        cnt.add(mainPane,BorderLayout.CENTER);
        cnt.add(createButtonPanel(),BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * An empty field or RET_CANCEL gives null. Otherwise the text is kept as typed, without
     * trimming, so blank input such as "  " counts as a name. The name is stored before
     * super.close runs.
     */
    protected void close(int retStatus) {
        if(tField.getText().length() == 0 || retStatus == RET_CANCEL){
            name = null;
        } else {
            name = tField.getText();
        }
        super.close(retStatus);
    }

    /**
     * Overrides Component.getName. It returns the entered file name, or null before closing, on
     * cancel, or on empty input.
     */
    public String getName() {
        return name;
    }
}
