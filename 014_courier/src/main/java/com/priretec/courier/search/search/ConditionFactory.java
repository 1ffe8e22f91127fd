/*
 * Finds a condition factory for a field type name among the IConditionFactory providers that
 * ServiceLoader discovers, taking the first one that says it applies. That factory builds either
 * the editing panel for a condition or the type-specific condition logic. New conditions are
 * created already marked as used and bound to their field.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.search.search.type.factory.IConditionFactory;
import com.priretec.courier.search.search.view.EmptyPanel;

import java.util.ServiceLoader;

import ru.priretec.clf.Log;

/**
 * Фабрика условий поиска
 *
 */
public class ConditionFactory {

	public ConditionPanel getConditionPanel(SearchCondition cond, String fieldTypeName) {
		ConditionPanel result = null;
		try  {
			// Any failure while finding a factory or building the panel is logged. In that case,
			// or when no factory matches, an EmptyPanel is returned, so the result is never null.
			IConditionFactory conditionFactory = findFactoryByName(fieldTypeName);
			if (conditionFactory!=null)
				result = conditionFactory.getConditionPanel(cond);
		}
		catch (Throwable e) {
			Log logger = Log.getLogger(getClass());
			logger.severe("Ошибка создания панели условия отбора",e);
		}
		if (result == null) {
			result = new EmptyPanel(cond);
		}
		return result;
	}
	
	public IFieldTypeCondition getFieldTypeCondition(String fieldTypeName) {
		IFieldTypeCondition result = null;
		// Returns null when no factory matches; unlike getConditionPanel, errors are not caught
		// here.
		IConditionFactory conditionFactory = findFactoryByName(fieldTypeName);
		if (conditionFactory!=null)
			result = conditionFactory.getFieldTypeCondition();
		return result;
	}


	/**
	 * Создание нового условия поиска
	 * @param field свойство откоторого строится условие
	 * @param fieldTypeName имя класса свойства
	 * @return новое условие
	 */
	public SearchCondition createSearchCondition(SearchField field, String fieldTypeName) {
		SearchCondition result = null;
		// A null field yields null. Otherwise the type condition may still be null if no factory
		// matches.
		if (field!=null) {
			result = new SearchCondition();
			result.setUsed(true);
			result.setField(field);
		    IFieldTypeCondition fieldTypeCondition = getFieldTypeCondition(fieldTypeName);
		    result.setFieldTypeCondition(fieldTypeCondition);
		}

		return result;
	}

	private IConditionFactory findFactoryByName(String fieldTypeName) {
		// A new loader is created on every call; the first applicable provider in loader order
		// wins.
		ServiceLoader<IConditionFactory> serviceLoader = ServiceLoader.load(IConditionFactory.class);
		for (IConditionFactory conditionFactory : serviceLoader) {
			if (conditionFactory.isApplicable(fieldTypeName))
				return conditionFactory;
		}
		return null;
	}
	
}
