/*
 * Startup step in two stages: it initialises the document comparator factory, then the filter
 * factory. Both singletons receive the same configuration.
 */
package com.priretec.courier.startup;

import com.priretec.courier.filter.ComparatorFactory;
import com.priretec.courier.filter.FilterFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

public class ComparatorAndFilterInit extends AbstractStint
{
    /**
     * Equals the number of nextStage calls in execute, 0 and 1.
     */
    private static final int TOTAL_STAGES = 2;
    private ConfigProp       prop;
    
    public ComparatorAndFilterInit(ConfigProp _prop)
    {
        prop = _prop;
    }
    
    @Override
    public int totalStages() 
    { 
        return TOTAL_STAGES; 
    }

    @Override
    public void execute() throws Exception
    {
        nextStage("Инициализация механизма сравнения документов...", 0);
        ComparatorFactory.getInstance().init(prop);
        
        // This second stage runs only if comparator initialisation did not throw.
        nextStage("Инициализация механизма фильтрации документов...", 1);
        FilterFactory.getInstance().init(prop);
    }

}
