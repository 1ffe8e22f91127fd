/*
 * Lets the user choose one of three exchange window modes from a combo box and writes the matching
 * code ("0", "1" or "2") to Courier.cfg under Common.TransportDialogType. execute preselects the
 * mode from CommonUtils.transportDialogType and maps the chosen label back to its code.
 * setProperty does the file write and then offers to exit the program, and subclasses reuse it for
 * other keys.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableHolder;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.io.File;
import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import ru.priretec.core.Log;

public class SelectNetworkMenuHandler extends Handler {
    protected StateableHolder stateableHolder = new StateableHolder();
    
    /**
     * Each label is what the combo box shows, and the code after it is what gets written to the
     * config file.
     */
    public final String TYPE0STR = "Табличное представление";
    public final String TYPE0 = "0";
    public final String TYPE1STR = "С выводом диалогового окна";
    public final String TYPE1 = "1";
    public final String TYPE2STR = "Без вывода диалогового окна";
    public final String TYPE2 = "2";
    
    public SelectNetworkMenuHandler(IActionAccess acc) {
        super(acc);
    }
    
    @Override
    public void execute() {
        JComboBox jComboBox = new JComboBox();
        jComboBox.addItem(TYPE0STR);
        jComboBox.addItem(TYPE1STR);
        jComboBox.addItem(TYPE2STR);

        // The mapped label equals one of the three items, so exactly one entry starts selected.
        jComboBox.setSelectedItem(getSelectItemFromCFG());

        Object[] options = {"ОК","Отмена"};
        int secection = JOptionPane.showOptionDialog(UITools.getComponentOwner(acc.getParentComponent()), jComboBox, "Выбор вида окна обмена",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[1]);
        // OK is at index 0 of options, which equals OK_OPTION. Cancel returns 1 and closing the
        // window returns -1, so neither one saves anything.
        if (secection == JOptionPane.OK_OPTION){
            String selectedItem = (String)jComboBox.getSelectedItem();
            // Any label other than the first two falls through to TYPE2.
            setProperty("Common.TransportDialogType", selectedItem.equals(TYPE0STR)?TYPE0:(selectedItem.equals(TYPE1STR)?TYPE1:TYPE2));
        }
    }

    private Object getSelectItemFromCFG() {
        // The int is compared as text with the codes. For example, 2 becomes "2" and then
        // TYPE2STR, while any value other than 1 or 2, such as 5, shows TYPE0STR.
        String cfgProp = Integer.toString(CommonUtils.transportDialogType);
        return cfgProp.equals(TYPE1)?TYPE1STR:(cfgProp.equals(TYPE2)?TYPE2STR:TYPE0STR);
    }

    public void setProperty(String property, String value){
        try {
            // The relative name resolves against the process working directory.
            CommonUtils.replaceCFGProperty(new File("Courier.cfg"), property, value);
            // The restart prompt appears only after a successful write. An IOException shows an
            // error and logs it instead.
            showMessage();
        } catch (IOException e) {
            String msg = "Ошибка сохранения настроек";
            MsgBox.showErrorMessage(msg,e);
            Log.error(msg,e);
        }
    }
    
    public void showMessage(){
        if(JOptionPane.showConfirmDialog(UITools.getActiveWindow(), 
                "Настройка успешно сохранена.\nДля вступления изменений в силу необходимо перезапустить программу!\nПерезапустить программу сейчас?", "Изменение настроек", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION){
           // Confirming ends the JVM at once, so no code after this call runs.
           System.exit(50);//код возврата
        }
    }
}
