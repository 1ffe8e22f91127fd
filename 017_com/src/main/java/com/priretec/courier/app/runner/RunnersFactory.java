/*
 * Creates runners for the keyed pool in RunnersPool and clears each runner when it is returned.
 */
package com.priretec.courier.app.runner;

import org.apache.commons.pool.BaseKeyedPoolableObjectFactory;

class RunnersFactory extends BaseKeyedPoolableObjectFactory
{
	@Override
	public Object makeObject(Object key) throws Exception
	{
		IPoolableRunner result;
		
		EnumRunner type = (EnumRunner) key;
		// UpdateArchiveFolder is the only key with a runner; every other key produces null.
		if (type == EnumRunner.UpdateArchiveFolder)
		{
			result = new UpdateArchiveFolder();
		}
		else
		{
			result = null;
		}
		return result;
	}
	
	@Override
	public void passivateObject(Object key, Object obj) throws Exception
	{
		IPoolableRunner runner = (IPoolableRunner) obj;
		runner.clear();
	}
}
