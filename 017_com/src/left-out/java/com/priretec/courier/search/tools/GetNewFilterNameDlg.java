/*
 * Asks for a name to save a condition list under, using one labelled text field and OK/Cancel. A
 * null label becomes "Введите имя: ", and a non-null default value prefills the field. getName
 * overrides Component.getName, so it returns the typed text rather than the component's name.
 */
package com.priretec.courier.search.tools;

import com.priretec.ui.CommonConstraints;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class GetNewFilterNameDlg extends OKCancelDlg{

	private static final String TITLE = "Сохранение списка условий";
    private JTextField nameField;
    private String fieldLabel;
    private String defValue;

    public GetNewFilterNameDlg(Frame parent, String _fieldLabel, String _defValue) {
        super(parent, TITLE);
        // Both fields must be set before init, because createPasswordPanel reads them.
        fieldLabel = _fieldLabel;
        defValue = _defValue;
        init();
        pack();
	    setLocationRelativeTo(parent);
    }

    public GetNewFilterNameDlg(Dialog parent, String _fieldLabel, String _defValue) {
        super(parent, TITLE);
        fieldLabel = _fieldLabel;
        defValue = _defValue;
		init();
		pack();
	    setLocationRelativeTo(parent);
    }

    private void init(){
        Container cnt = getContentPane();
	    cnt.add(createPasswordPanel(), BorderLayout.CENTER);
	    cnt.add(createButtonPanel(), BorderLayout.SOUTH);
	    // nameField exists here because createPasswordPanel has just created it.
	    nameField.requestFocus();
    }

    public JComponent createPasswordPanel(){
	    JPanel p = new JPanel(new GridBagLayout());
	    if (fieldLabel == null)
	    	fieldLabel = "Введите имя: ";
	    p.add(new JLabel(fieldLabel), CommonConstraints.labelConstraint);
	    p.add(nameField = new JTextField(15), CommonConstraints.fieldConstraint);
	    if (defValue != null) nameField.setText(defValue);
	    // The form panel is wrapped in a scroll pane before it is added.
	    return new JScrollPane(p);
    }

    protected void close(int retStatus) {
	    super.close(retStatus);
    }

    /**
     * Returns the raw, untrimmed text, so the caller must handle blank names.
     */
    public String getName(){
	    return nameField.getText();

    }

}
