package com.priretec.courier.admin.rule;

import com.priretec.courier.rule.RuleTypeBeanInfo;

/**
 *  Описание для класса "RuleByTypeBeanInfo"
 *  
 */
public class RuleByTypeBeanInfo extends RuleTypeBeanInfo {

	public RuleByTypeBeanInfo() {
		setBeanClass(RuleByType.class);
	}
	
    /**
     * Список полей для отображения
     * 
     * @return список полей
     */
	protected String []getOrderFields() {
		// Unlike RuleByFolderBeanInfo, this shows folderBefore and omits title.
		return new String[]{"folderBefore", "folderAfter", "docType", "stateBefore", "stateAfter", "description"};
	}
}
