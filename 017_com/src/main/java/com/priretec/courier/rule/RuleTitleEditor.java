package com.priretec.courier.rule;

import com.priretec.beans.editors.SelectEditor;

	/**
	 * Редактор списка операций над документами
	 * использующихся в бизнес правилах.
	 */
public class RuleTitleEditor extends SelectEditor
{
	/**
	 * The choices are read from RuleTitle.getListRules() once, when the editor is built.
	 */
	public RuleTitleEditor()
	{
		super( RuleTitle.getListRules() );
	}
}
