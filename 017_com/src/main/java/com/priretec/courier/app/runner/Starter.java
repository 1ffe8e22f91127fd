/*
 * A Runnable that the event dispatch thread runs for one pooled runner; afterwards the Starter
 * hands itself back to the starter pool.
 */
package com.priretec.courier.app.runner;

import com.priretec.util.Msg;

import org.apache.commons.pool.impl.StackObjectPool;

class Starter implements Runnable
{
	/** Исполнитель */
	private IPoolableRunner runner;

	/** Пул стартеров */
	private StackObjectPool poolStarters;
	
    IPoolableRunner getRunner()
    {
        return runner;
    }
    
    void setRunner(IPoolableRunner runner)
    {
        this.runner = runner;
    }
    
    void setPoolStarters(StackObjectPool poolStarters)
    {
        this.poolStarters = poolStarters;
    }
    
	@Override
	public void run()
	{
		try 
		{
			if (runner != null) 
			{
				runner.execute();
			}
		}
		finally 
		{
			// Because the return sits in finally, the starter is recycled even when execute
			// throws. The pool's passivation then detaches the runner and returns it to the runner
			// pool.
			pasivate();
		}
	}
	
	/**
	 * Деактивировать стартер (вернуть в пул и сбросить исполнителя).
	 */
	private void pasivate()
    {
        try
        {
            poolStarters.returnObject(this);
        }
        catch (Exception e)
        {
        	Msg.logStackTrace(e);
        }
    }
}
