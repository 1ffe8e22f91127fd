/*
 * Dialog with two text fields for a new key and value, each next to its label. Pressing OK runs
 * validation first: an empty key, then an empty value, then a key already present in the owning
 * HashtableView each show an error and keep the dialog open. Any other status closes the dialog
 * without checks. Callers read getKey and getValue after the dialog returns RET_OK.
 */
package com.priretec.courier.admin.qref;

import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NewKeyValuePairDialog extends OKCancelDlg
{
    private static final long serialVersionUID = -8376280279402043952L;
    /**Ключ нового объекта*/
    private JTextField keyField = new JTextField(20);
    /**Значение нового объекта*/
    private JTextField valueField = new JTextField(20);
    private static final String KEY_FIELD_NAME = "Ключ";
    private static final String VALUE_FIELD_NAME = "Значение";
    private static final String ERROR_TITLE = "Ошибка";
    private static final String PLEASE__FILL__MESSAGE = "Заполните поле \"";
    /**Таблица, в которую добавляется пара. Используется для проверки на уникальность ключа*/
    private HashtableView hashtableView;
    public static final String DEFAULT_HELP_ID = "com.priretec.courier.admin.qref.NewKeyValuePairDialog.helpID";	
    
    /**
     * Builds the GUI, sizes the dialog to its content and centres it over parent.
     */
    public NewKeyValuePairDialog(Window parent, HashtableView hashtableView, String helpID, HelpBroker HB)
    {
        super(parent, "Новая опция", helpID, HB);
        this.hashtableView = hashtableView;
        initGUI();
        this.pack();
        this.setLocationRelativeTo(parent);
    }

    /** Инициализация GUI (интерфейса пользователя)*/
    private void initGUI()
    {
        Container cnt = this.getContentPane();
        JPanel rootPanel = new JPanel(new BorderLayout());
        rootPanel.add(createMainPanel(), BorderLayout.CENTER);
        rootPanel.add(createButtonPanel(), BorderLayout.SOUTH);
        cnt.add(rootPanel);
        keyField.requestFocus();
    }

    private Component createMainPanel()
    {
        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c1 = new GridBagConstraints();
        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 0;
        // The fields use gridx 0 while the labels keep the default relative placement; both anchor
        // north-east.
        c2.anchor = GridBagConstraints.NORTHEAST;
        c1.anchor = GridBagConstraints.NORTHEAST;
        mainPanel.add(new JLabel("Ключ :"),c1);
        mainPanel.add(keyField,c2);
        mainPanel.add(new JLabel("Значение :"),c1);
        mainPanel.add(valueField,c2);
        return mainPanel;
    }	
        
    /**
     * Returns the text as typed, without trimming, so a key of one space passes the empty check.
     */
    public String getKey()
    {
        return keyField.getText();
    }
    
    public String getValue()
    {
        return valueField.getText();
    }

    /**
     * Only RET_OK is validated. Invalid input leaves the dialog open with an error shown, while
     * any other status closes it at once.
     */
    protected void close(int retStatus)
    {
        if(retStatus == RET_OK) {
            if (dataIsValid()) {
                super.close(retStatus);
            } else {
                return;
            }
       } else {
    	   super.close(retStatus);
       }
    }
    
    /**Проверка заполненности полей и уникальности ключа */
    private boolean dataIsValid() {
        // The checks stop at the first failure, so at most one message appears: with both fields
        // empty, only the key message is shown.
        boolean result = true;
        String key = getKey();
        if(key == null || key.length() == 0) {
            showFieldNotFilledMessage(KEY_FIELD_NAME);
            result = false;
        } else if(getValue() == null || getValue().length() == 0) {
            showFieldNotFilledMessage(VALUE_FIELD_NAME);
            result = false;
        } else if(! hashtableView.keyIsUnique(key)) {
        	JOptionPane.showMessageDialog(this
        		, "Введенное значение ключа \"" + key + "\" уже используется."
        		, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
        	result = false;
        }
		return result;
	}

	private void showFieldNotFilledMessage(String keyFieldName) {
        JOptionPane.showMessageDialog(this, PLEASE__FILL__MESSAGE + keyFieldName + "\"."
        		, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
    }
}
