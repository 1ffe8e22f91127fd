/*
 * Shows a document field as a combo box. Its items come either from a fixed list or from a
 * reference model built from a source and two column names. Content is translated through the
 * installed IComboBoxModel: getItemFor turns the selected item into the stored string, and
 * checkSelected turns a looked-up item into the index to select. Every item state change is
 * forwarded as a field change.
 */
package com.priretec.courier.view.docview.form.field;

import com.priretec.courier.view.docview.comp.FocusableComboBox;
import com.priretec.courier.view.docview.comp.models.ComboBoxListModel;
import com.priretec.courier.view.docview.comp.models.ComboBoxReferModel;
import com.priretec.courier.view.docview.comp.models.IComboBoxModel;
import com.priretec.courier.view.docview.comp.models.ReferItem;
import com.priretec.courier.view.docview.form.DocFieldView;
import com.priretec.courier.view.docview.form.ViewStyle;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;

public class FieldViewComboBox extends DocFieldView {
	
    protected FocusableComboBox comboField;
    protected ViewStyle style = null;
    protected String name = null;
    
	public FieldViewComboBox() {
		// An empty list model is installed at once, so getModel and getContent have a model to
		// work with before any source is set.
		comp = comboField = new FocusableComboBox(new ComboBoxListModel(new Vector()));
		comboField.addItemListener(new ItemListener() {
			// Swing raises an item event for the deselected item and another for the selected one,
			// so a single selection change can fire two field changes.
			public void itemStateChanged(ItemEvent e) { fireFieldViewChanged(); }
		});
	}
	
	public void setLinkAction(Action action) {
		// The same action is wrapped twice, once for the Enter key and once for the focus
		// listener.
		comboField.addEnterAction(new FieldLinkAction(action));
		comboField.addFocusListener(new FieldFocus(action));
	}
   
   public void setSource(String s) {
      Vector v = new Vector();
      // StringTokenizer drops empty tokens and does not trim, so "a,,b" gives [a, b] and "a, b"
      // gives "a" and " b".
      StringTokenizer st = new StringTokenizer(s, ",");
      while(st.hasMoreTokens())
         v.add(st.nextToken());
      setSource(v);
   }
	
	public void setSource(Vector v) {
		comboField.setModel(new ComboBoxListModel(v));
	}
	
	public void setSource(String ref, String vf, String rf) {
		comboField.setModel(new ComboBoxReferModel(ref, vf, rf));
	}
	
	public void setArguments(ArgumentSet args) {
		setSource(args);
	}
	
	public void setSource(ArgumentSet args) {
		// A list kept in the database gets a reference model with show and return columns plus the
		// linked-dictionary flag. Otherwise the source is treated as a comma-separated list.
		if (args.isListAtDB()) {
			comboField.setModel(new ComboBoxReferModel(
					args.getSource(),
					args.getListShowColumn(),
					args.getListReturnColumn(),
					args.isLinkedDictionary()));
		}
		else setSource(args.getSource());
	}
	
	public void setArguments(Vector args) {
		// Only one argument (a comma list) or three (source and two columns) are accepted, and any
		// other count throws.
		if (args.size() == 1)
			setSource((String)args.elementAt(0));
		else if (args.size() == 3)
			comboField.setModel(new ComboBoxReferModel(
				 (String)args.elementAt(0)
				,(String)args.elementAt(1)
				,(String)args.elementAt(2)
			));
		else throw new IllegalArgumentException("Неверное количество аргументов поля ComboBox: " + args.size());
	}
	
	public void setEditingEnabled(boolean enabled) {
		comboField.setEnabled(isEditable() && enabled);
	}
	
	private IComboBoxModel getModel() {
	    // The cast expects whatever model is installed to implement IComboBoxModel.
	    return (IComboBoxModel)comboField.getModel();
	}
	
	private Object getSelectedItem() {
	    return comboField.getSelectedItem();
	}
	
	public String getContent() {
	    Object item = getSelectedItem();
	    return getModel().getItemFor(item);
	}
	
	public void setContent(String val) {
	    // The value is mapped to an item, the model reports that item's index, and that index
	    // becomes the selection.
	    Object item = findItemByValue(val);
	    int index = getModel().checkSelected(item);
	    comboField.setSelectedIndex(index);
	}
	
	private Object findItemByValue(String value) {
	    Object result;
	    // With a reference model, a value it cannot find is wrapped as a ReferItem using the value
	    // for both parts. A list model uses the raw string.
	    if (getModel() instanceof ComboBoxReferModel) {
	        result = ((ComboBoxReferModel)getModel()).findItemByValue(value);
	        if (result == null)
	            result = new ReferItem(value, value);
	    } else {
	        result = value;
	    }
	    return result;
	}
	
}
