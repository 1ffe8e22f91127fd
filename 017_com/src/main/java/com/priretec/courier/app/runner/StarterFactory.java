/*
 * Builds and recycles Starter objects for the starter pool of RunnersPool. initPools must be
 * called before any starter is made. Each new starter receives the starter pool so it can return
 * itself, and passivation needs the runner pool.
 */
package com.priretec.courier.app.runner;

import com.priretec.util.Msg;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.KeyedObjectPool;
import org.apache.commons.pool.impl.StackObjectPool;

class StarterFactory extends BasePoolableObjectFactory
{
	/** Пул исполнителей */
	private KeyedObjectPool poolRunners;
	
	/** Пул стартеров */
	private StackObjectPool poolStarters;
	
    void initPools(KeyedObjectPool poolRunners, StackObjectPool poolStarters)
    {
        this.poolRunners = poolRunners;
        this.poolStarters = poolStarters;
    }
    
    @Override
	public Object makeObject() throws Exception
    {
        Starter starter = new Starter();
        starter.setPoolStarters(poolStarters);
        return starter;
    }
	
    @Override
	public void destroyObject(Object obj) throws Exception
    {
    	Starter starter = (Starter) obj;
    	starter.setPoolStarters(null);
    	super.destroyObject(obj);
    }
    
	@Override
	public void passivateObject(Object obj) throws Exception
    {
		Starter starter = (Starter)obj;
		IPoolableRunner runner = starter.getRunner();
        if (runner != null)
        {
        	// The runner is detached before it is returned, so a recycled starter cannot execute
        	// it again.
        	starter.setRunner(null);
	        try
	        {
	            // Runners are keyed by their own type, the same key RunnersPool uses to borrow
	            // them. A failed return is only logged.
	            poolRunners.returnObject(runner.getType(), runner);
	        }
	        catch (Exception e)
	        {
	        	Msg.logStackTrace(e);
	        }
        }
        super.passivateObject(obj);
    }
}
