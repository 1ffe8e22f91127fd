/*
 * Base class that gives each provider the shared DBMSObjectFactory instance through getFactory.
 */
package com.priretec.courier.manager.provider;

import com.priretec.util.DBMSObjectFactory;

public class Provider {
    protected DBMSObjectFactory getFactory() {
        return DBMSObjectFactory.getInstance();    
    }
}
