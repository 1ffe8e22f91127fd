package com.priretec.courier.grouping.factory.impl;

import com.priretec.courier.grouping.Grouping;
import com.priretec.courier.grouping.IGroupingCondition;
import com.priretec.courier.grouping.IGroupingFactory;

/**
 * Базовая фабрика для создания группировки документов по атрибутам документов
 *
 * @param <T>
 */
public abstract class ByDocAttributeGroupingFactory<T extends Grouping> implements IGroupingFactory {


}
