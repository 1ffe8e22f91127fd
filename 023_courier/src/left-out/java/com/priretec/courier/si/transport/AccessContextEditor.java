/*
 * Keeps an access-context value in step with the access-network editor it listens to. On each
 * network change the current context is stored under the network being left, and the context
 * remembered for the new network is restored; if none is remembered, the default context for that
 * network's type name is used, and a null network clears the value.
 */
package com.priretec.courier.si.transport;

import com.priretec.beans.EditAction;
import com.priretec.beans.editors.ActionButtonEditor;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.pd.transport.TransportTypeManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * Редактор контекста доступа. Слушает изменения редактора сети доступа.
 *
 */

public class AccessContextEditor extends ActionButtonEditor implements
		PropertyChangeListener
{
	// при смене сети доступа запоминаем контекст и восстанавливаем его
	// в случае возврата к этой сети
	private TransportNetwork prevNetwork;
	private Object firstValue;
	private Map<TransportNetwork, Object> values = new HashMap<TransportNetwork, Object>(
			2);

	public void propertyChange(PropertyChangeEvent evt)
	{
		PropertyEditor editor = (PropertyEditor) evt.getSource();
		TransportNetwork network = (TransportNetwork) editor.getValue();
		try
		{
			// Saving comes before switching, so returning to a network later brings back what was
			// edited there; a null value is never stored.
			if (getValue() != null)
			{
				if (prevNetwork == null)
					firstValue = getValue();
				else
					values.put(prevNetwork, getValue());
			}
			if (network == null)
				setValue(null);
			else if (!network.equals(prevNetwork))
			{
				// With no previous network, the context kept in firstValue is reused instead of a
				// map lookup.
				Object context = prevNetwork == null ? firstValue : values
						.get(network);
				if (context == null)
				{
					context = TransportTypeManager.getInstance().getDefaultContext(
							network.getTypeName());
				}
				setValue(context);
			}
			prevNetwork = network;
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex.toString(), ex);
		}
	}

	@Override
	protected Action createAction()
	{
		return new EditAction(this, true);
	}

}
