package com.priretec.courier.admin.rule;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.rule.RuleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Для списка правил РМА по папке <BR>
 *
 */
public class RuleByFolder extends RuleAdmin {

	 /**
	 * возвращает список правил по папке
	 * @param folder - папка
	 * @return список правил 
	 * @throws Exception
	 */
	static List<RuleByFolder> getList(Folder folder) throws Exception {
		// Wraps each rule for the folder, keeping the manager's order.
		List<RuleByFolder> list = new ArrayList<>();
		List<RuleType> rules = Session.getCommonManager().getRuleManager().getRuleListByFolder(folder);
		for (RuleType rule : rules)
			list.add(new RuleByFolder(rule));
		return list;
	}

	/**
	 * Needed by RuleAdmin.clone, which creates copies through newInstance.
	 */
	public RuleByFolder(){
		super(new RuleType());
	}

	RuleByFolder(RuleType rule){
		super(rule);
	}

}
