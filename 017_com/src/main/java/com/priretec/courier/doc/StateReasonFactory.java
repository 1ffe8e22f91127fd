package com.priretec.courier.doc;

import com.priretec.util.ConfigProp;

/**
 * Фабрика для работы со стратегиями хранения причины возникновения
 * выполненной деятельности.
 */
public class StateReasonFactory {

    private static StateReasonFactory instance;

    public static final String DEFAULT_STATE_REASON_STRATEGY = "com.priretec.courier.doc.DefaultStateReasonStrategy";

    private StateReasonStrategy reasonStrategy;

    private StateReasonFactory() { }

    /**
     * Instance creation method.
     * @return the instance of class StateReasonFactory.
     */
    public static StateReasonFactory getInstance() {
        if (instance == null) {
            instance = new StateReasonFactory();
        }
        return instance;
    }

    /**
     * Get needed StateReasonStrategy specified in configuration file.
     * @return implementation of StateReasonStrategy
     * @throws Exception any exception which may occur while getting strategy.
     */
    public StateReasonStrategy getStateReasonStrategy() throws Exception {
        // Resolved once from Database.StateReasonStrategy in db.cfg, or the default class name if
        // the property is absent. Later config changes are not seen. A failure leaves the field
        // null, so the next call tries again.
        if (reasonStrategy == null) {
            ConfigProp defConf = ConfigProp.getDefaultConfig();
            ConfigProp dataProp = defConf.getProperties("Database", "db.cfg"); 
            String strategyName = dataProp.getProperty("Database.StateReasonStrategy", 
            		DEFAULT_STATE_REASON_STRATEGY);
            // The class must be a StateReasonStrategy with an accessible no-arg constructor.
            reasonStrategy = (StateReasonStrategy) Class.forName(strategyName).newInstance();
        }
        return reasonStrategy;
    }

}
