package com.priretec.courier.admin.rule;

import com.priretec.courier.rule.RuleTypeBeanInfo;

/**
 *  Описание для класса "RuleByFolderBeanInfo"
 *  
 */
public class RuleByFolderBeanInfo extends RuleTypeBeanInfo {

	public RuleByFolderBeanInfo() {
		setBeanClass(RuleByFolder.class);
	}
	
    /**
     * Список полей для отображения
     * 
     * @return список полей
     */
	protected String []getOrderFields() {
		// Unlike RuleByTypeBeanInfo, this shows title and omits folderBefore.
		return new String[]{"title", "folderAfter", "docType", "stateBefore", "stateAfter", "description"};
	}
}
