/*
 * Edits an access context whose kind depends on a transport network chosen in another property
 * editor, which this editor listens to. It remembers the context entered for each network, so
 * switching away and back restores it, and otherwise falls back to the network's default context.
 */
package com.priretec.courier.si.transport;

import com.priretec.beans.EditAction;
import com.priretec.beans.editors.ActionButtonEditor;
import com.priretec.courier.pd.transport.TransportNetwork;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
* Редактор для объектов типа 
* {@link com.priretec.courier.si.transport.AccessContext}
*/
public class AccessContextEditor extends ActionButtonEditor
	implements PropertyChangeListener
{
	private TransportNetwork prevNetwork;
	private Object firstValue;
	private Map values = new HashMap();

	public AccessContextEditor()
	{}

	/**
	* Обновляет редактор по смене сети передачи.
	*/
	public void propertyChange(PropertyChangeEvent evt)
	{
		PropertyEditor editor = (PropertyEditor)evt.getSource();
		TransportNetwork network = (TransportNetwork)editor.getValue();

		try {
			// Example: value X under network A, then a switch to B stores X under A and gives B
			// its default; switching back to A restores X.
			if(getValue() != null) {
				if(prevNetwork == null)
					firstValue = getValue();
				else
					values.put(prevNetwork, getValue());
			}

			if(network == null)
				setValue(null);
			else if(!network.equals(prevNetwork)) {
				Object context =
					prevNetwork == null ?
					firstValue : values.get(network);
				if(context == null)
					context = network.getDefaultContext();
				setValue(context);
			}

			prevNetwork = network;
		} catch(Exception ex) {
			// propertyChange cannot throw checked exceptions, so they are wrapped.
			throw new RuntimeException(ex.toString(), ex);
		}
	}

	protected Action createAction()
	{
		return new EditAction(this, true);
	}

}
