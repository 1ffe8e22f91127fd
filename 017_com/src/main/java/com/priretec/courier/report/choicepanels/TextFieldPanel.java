/*
 * Builds a titled Swing panel with one labelled text field for each visible parameter definition,
 * and keeps two maps filled together: parameter name to field, and field document to a filled
 * flag. A document listener on each field updates that flag and fires text-change events to
 * listeners kept in the inherited listenerList. getState reports true only when no tracked field
 * is empty. Entered values are read back either as a name-to-text table or written into a matching
 * ReportParameter.
 */
package com.priretec.courier.report.choicepanels;

import com.priretec.report.ReportParameter;
import com.priretec.report.definitions.parameter.ParameterDefinition;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

public class TextFieldPanel extends JComponent implements IState, IPanelParameters {

    /**
     * Parameter name to its JTextField; a repeated name replaces the earlier field here, but both
     * fields stay on screen.
     */
    private HashMap fieldsList = new HashMap();
    /**
     * Field document to Boolean.TRUE when it holds text and Boolean.FALSE when it is empty.
     */
    private HashMap fieldsChanges = new HashMap();
    /**
     * Becomes true as soon as one visible definition has produced a field.
     */
    private boolean showParams = false;

    public TextFieldPanel(List textDefinitions) {

        setLayout(new GridBagLayout());
        setBorder(new TitledBorder(new EtchedBorder(), "Ввод текстовых значений"));

        JPanel fieldPanel = new JPanel(new GridBagLayout());

        Insets insets = new Insets(5,5,5,5);

        GridBagConstraints gbc,gbc1;

        // gbc places labels; gbc1 ends each row with REMAINDER and stretches the field, so every
        // definition takes its own label-and-field row.
        gbc = new GridBagConstraints();
        gbc.insets = insets;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weighty = 1.0;
        gbc1 = new GridBagConstraints();
        gbc1.insets = insets;
        gbc1.gridwidth = GridBagConstraints.REMAINDER;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        gbc1.anchor = GridBagConstraints.WEST;
        gbc1.weightx = 1.0;
        gbc1.weighty = 1.0;
        gbc1.ipadx = 5;

        Iterator it = textDefinitions.iterator();
        while (it.hasNext()) {

            ParameterDefinition parameterDefinition = (ParameterDefinition)it.next();
            // Hidden definitions get no field and no entry in either map, so they never affect
            // getState.
            if (!parameterDefinition.isVisible()) continue;

            String defValue = parameterDefinition.getDefaultDefinition();
            JTextField textField = new JTextField();
            textField.getDocument().addDocumentListener(new KeyInputListener());
            // The FALSE entry must come before setText: a non-empty default then triggers
            // insertUpdate, which flips it to TRUE and fires an event. An empty default leaves it
            // FALSE until the user types.
            fieldsChanges.put(textField.getDocument(), Boolean.FALSE);
            if (defValue != null && defValue.length() != 0) {
                textField.setText(defValue);
            }

            fieldsList.put(parameterDefinition.getParameterName(), textField);

            fieldPanel.add(new JLabel(parameterDefinition.getLabel()),gbc);
            fieldPanel.add(textField,gbc1);

            showParams = true;
        }

        // gbc1 is reused for the inner panel, now filling both directions.
        gbc1.fill = GridBagConstraints.BOTH;
        add(fieldPanel,gbc1);
    }

    public Object[] getParametersList() {
        return null;
    }

    public String getPanelNameValue() {
        return getName();
    }

    public boolean isShowParams() {
        return showParams;
    }

    public void setShowParams(boolean show) {
        this.showParams = show;
    }

    public boolean getState() {
        // With no visible fields the map is empty, so the state is true.
        return !(fieldsChanges.values().contains(Boolean.FALSE));
    }

    public Hashtable getTextFieldsValues() {
        Hashtable valuesList = new Hashtable();

        Iterator it = fieldsList.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            try{
                // A failing entry is skipped instead of aborting the whole table.
                valuesList.put(entry.getKey(), ((JTextField)entry.getValue()).getText());
            }catch(Exception e){}
        }
        return valuesList;
    }

    class KeyInputListener implements DocumentListener {

        public void removeUpdate(DocumentEvent e) {
            // Only a deletion that empties the field changes the flag and fires; partial deletions
            // stay silent.
            if(e.getDocument().getLength()==0) {
                fieldsChanges.put(e.getDocument(), Boolean.FALSE);
                fireTextChanged();
            }
        }

        public void insertUpdate(DocumentEvent e) {
            // Every insert leaves text behind, so each keystroke fires an event.
            if(e.getDocument().getLength()!=0) {
                fieldsChanges.put(e.getDocument(), Boolean.TRUE);
                fireTextChanged();
            }
        }

        /**
         * Attribute changes do not affect whether a field is filled.
         */
        public void changedUpdate(DocumentEvent e) {
        }
    }
    
    //********************************************* event support **********************************************************
     public void addTextChangeListener(com.priretec.report.event.TextChangeListener l) {
        if (listenerList == null ) {
            listenerList = new EventListenerList();
        }
        listenerList.add((textChangeListenerClass==null?(textChangeListenerClass=TextFieldPanel.classForName("com.priretec.report.event.TextChangeListener")):textChangeListenerClass), l);
        // If all fields are already filled, one event is fired so the new listener learns the
        // state; it reaches every registered listener, not only the new one.
        if(getState()) {
            //fire event only for initialize listener.
            fireTextChanged();
        }
    }

    public void removeTextChangeListener(com.priretec.report.event.TextChangeListener l) {
        listenerList.remove((textChangeListenerClass==null?(textChangeListenerClass=TextFieldPanel.classForName("com.priretec.report.event.TextChangeListener")):textChangeListenerClass), l);
    }

    public void fireTextChanged() {
        fireTextChanged(new com.priretec.report.event.TextChangeEvent(this));
    }

    public void fireTextChanged(com.priretec.report.event.TextChangeEvent e) {
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList stores class-and-listener pairs, so the loop steps back two at a time;
        // listeners are notified in reverse order of registration.
        for(int i = listeners.length-2; i >= 0; i -= 2) {
            if(listeners[i] == (textChangeListenerClass==null?(textChangeListenerClass=TextFieldPanel.classForName("com.priretec.report.event.TextChangeListener")):textChangeListenerClass)) {
                ((com.priretec.report.event.TextChangeListener)listeners[i+1]).textChanged(e);
            }
        }
    }
    /**
     * Listener class resolved by name on first use and cached here.
     */
    static Class textChangeListenerClass;

    /**
     * Returns false and leaves the parameter untouched when no field has its name; otherwise the
     * value becomes a one-element array holding the text.
     */
    public boolean updateParameterValue(ReportParameter reportParameter){
        String parameterName = reportParameter.getName();
        boolean result;
        if(result = this.fieldsList.containsKey(parameterName)){
            JTextField textField = (JTextField)this.fieldsList.get(parameterName);
            Object value[] = new Object[]{textField.getText()};
            reportParameter.setValue(value);
        }
        return result;
    }
    static Class classForName(String className){
         try{
              return Class.forName(className);
         }catch(ClassNotFoundException ex){
              // A missing class surfaces as NoClassDefFoundError with the original exception as
              // its cause.
              throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(ex));
         }
    }
}
