package com.priretec.courier.grouping.factory.impl;

import com.priretec.courier.grouping.Grouping;
import com.priretec.courier.grouping.IGroupingCondition;
import com.priretec.courier.grouping.IGroupingFactory;

/**
 * Базовая фабрика для создания группировки по архивному периоду
 * 
 *
 * @param <T>
 */
public abstract class ByArchPeriodGroupingFactory<T extends Grouping> implements IGroupingFactory {


}
