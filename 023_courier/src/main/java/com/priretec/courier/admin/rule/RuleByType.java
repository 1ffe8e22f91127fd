package com.priretec.courier.admin.rule;

import com.priretec.courier.app.Session;
import com.priretec.courier.rule.RuleTitle;
import com.priretec.courier.rule.RuleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Для списка правил РМА по типу
 * 
 *
 */
public class RuleByType extends RuleAdmin {

	 /**
	 * возвращает список правил по типу
	 * @param type - типа
	 * @return список правил 
	 * @throws Exception
	 */
	static List<RuleByType> getList(RuleTitle type) throws Exception {
		// Wraps each rule of the given title, keeping the manager's order.
		List<RuleByType> list = new ArrayList<>();
		List<RuleType> rules = Session.getCommonManager().getRuleManager().getRuleListByRule(type);
		for (RuleType rule : rules)
			list.add(new RuleByType(rule));
		return list;
	}

	/**
	 * Needed by RuleAdmin.clone, which creates copies through newInstance.
	 */
	public RuleByType(){
		super(new RuleType());
	}

	RuleByType(RuleType rule) {
		super(rule);
	}

}
