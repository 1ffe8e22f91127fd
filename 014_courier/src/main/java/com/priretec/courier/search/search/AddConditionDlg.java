/*
 * Reuses the condition edit dialog to create a new condition under an "add" title and its own help
 * ID. It starts from a blank SearchCondition and offers, in the field combo box, the fields that
 * SearchFieldFactory returns for the given document types.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.doc.DocType;

import java.awt.Window;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JComboBox;

public class AddConditionDlg extends EditConditionDlg
{

	private static final long serialVersionUID = 2182414785005682845L;
	public static final String ADD_CONDITION_HELP_ID =
		"com.priretec.courier.search.search." + "AddConditionDlg.helpID"; 
	
	private List<DocType> types;

	/**
	 * @param parent
	 * @param helpID
	 */
	public AddConditionDlg(Window parent, List<DocType> _types,String helpID, HelpBroker HB)
	{
		super(parent, "Добавить условие", helpID, HB);
		types = _types;
		init();
		pack();
		setLocationRelativeTo(parent);
	}

	public AddConditionDlg(Window parent, List<DocType> _types, HelpBroker HB)
	{
		// Uses the default help ID constant declared above.
		this(parent, _types, ADD_CONDITION_HELP_ID, HB);
	}

	protected void setupFields()
	{
		cond = new SearchCondition();

		java.util.List<SearchField> fieldList = (SearchFieldFactory.getInstance())
				.getFieldList(types);
		Object items[] = fieldList.toArray();
		// Combo items keep the order of the factory's field list.
		fields = new JComboBox<>(items);

	}

}
