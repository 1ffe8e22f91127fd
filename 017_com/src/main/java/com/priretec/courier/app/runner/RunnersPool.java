package com.priretec.courier.app.runner;

import com.priretec.util.Msg;

import javax.swing.SwingUtilities;

import org.apache.commons.pool.impl.StackKeyedObjectPool;
import org.apache.commons.pool.impl.StackObjectPool;

/**
 * Singleton holding two pools: runners keyed by EnumRunner, and starters that execute a runner on
 * the Swing event thread.
 */
public class RunnersPool
{
	private static RunnersPool instance;
	
	/**
	 * @return экземпляр по шаблону <i>Singleton</i>.
	 */
	public static RunnersPool getInstance()
    {
        if (instance == null)
        {
        	instance = new RunnersPool();
        }
        return instance;
    }
	
	/** Фабрика стартеров */
	private StarterFactory starterFactory; 
	/** Фабрика исполнителей */
	private RunnersFactory runnersFactory;
	
	/** Пул стартеров */
	private StackObjectPool poolStarters;
	/** Пул исполнителей */
	private StackKeyedObjectPool poolRunners;
	
	private RunnersPool()
	{
		starterFactory = new StarterFactory();
		runnersFactory = new RunnersFactory();
		
		poolStarters = new StackObjectPool(starterFactory);
		poolRunners = new StackKeyedObjectPool(runnersFactory);
		
		// Starters need the runner pool to give back their runner after running. This wiring must
		// be done before the first starter is created.
		starterFactory.initPools(poolRunners, poolStarters);
	}
	
	/**
	 * Получить исполнителя из пула.
	 * @param type - тип исполнителя
	 * @return исполнитель (NULL в случае если не удаось получить из пула)
	 */
	public <T extends IPoolableRunner> T getRunner(EnumRunner type)
	{
		T runner;
		try
		{
			// Unchecked cast: the caller's T must match the class the factory builds for this
			// type, or a ClassCastException occurs at the call site.
			runner = (T)poolRunners.borrowObject(type);
		}
		catch(Exception e)
		{
			runner = null;
			Msg.logStackTrace(e);
		}
		return runner;
	}
	
	/**
	 * Получить стартер из пула.
	 * @param runner - исполнитель, который будет выполняться
	 * @return стартер (NULL в случае если не удаось получить из пула)
	 */
	public Runnable getStarter(IPoolableRunner runner)
	{
		Starter starter;
		
		try
		{
			starter = (Starter)poolStarters.borrowObject();
			starter.setRunner(runner);
		}
		catch(Exception e)
		{
			starter = null;
			Msg.logStackTrace(e);
		}
		return starter;
	}
	
	/**
	 * Запуск исполнителя.
	 * @param runner - исполнитель
	 */
	public void run(IPoolableRunner runner)
	{
		// The runner executes later, on the event thread, not within this call. Afterwards it
		// belongs to the pool: it is cleared and may be handed out again, so callers must not keep
		// it. If no starter is obtained, nothing runs.
		Runnable starter = getStarter(runner);
		if (starter != null)
		{
			// Асинхронраная очередь Event Dispatcher Thread'a 
			SwingUtilities.invokeLater(starter);
		}
	}
}
