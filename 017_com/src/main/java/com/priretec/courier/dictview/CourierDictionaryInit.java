/*
 * Runs the base dictionary initialization, then registers CourierDictActionFactory as the custom
 * dictionary action factory class.
 */
package com.priretec.courier.dictview;

import com.priretec.dictionary.model.DictionaryInit;
import com.priretec.dictionary.view.DictActionFactory;
import com.priretec.util.ConfigProp;

public class CourierDictionaryInit extends DictionaryInit
{
	public CourierDictionaryInit(ConfigProp _prop)
	{
		super(_prop);
	}
	
	//---------------------------------------------------------------------
	public void execute() throws Exception
	{
		super.execute();
		// Registration comes after super.execute(), so it happens only when base initialization
		// did not throw.
		DictActionFactory.setCustomFactoryClass(CourierDictActionFactory.class);
	}
}
