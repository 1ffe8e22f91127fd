/*
 * Startup step with a single stage: it reports its progress message, then loads the query set from
 * the given configuration.
 */
package ru.priretec.backup.utils;

import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

public class QueryInit extends AbstractStint {
    private final static int TOTAL_STAGES = 1;
    private ConfigProp prop;

    public QueryInit(ConfigProp _prop) {
        prop = _prop;
    }
    
    public int totalStages() {
        return TOTAL_STAGES;
    }
    
    public void execute() throws Exception {
        nextStage("Загрузка списка запросов...",0);
        QueryHolder.init(prop);
    }
}
