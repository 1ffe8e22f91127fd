/*
 * Lets an object that is not a Task run as one, provided it has a public no-argument execute
 * method: TaskDefinition wraps such instances here, and execute looks that method up reflectively
 * on the held proxy and calls it, so setProxy must come first.
 */
package com.priretec.rupdate.pd.task;

import com.priretec.rupdate.pd.project.UpdateException;

import java.lang.reflect.Method;

/**
 * Адаптер пользовательских заданий
 * 
 *
 */
public class TaskAdapter extends Task {
    
    Object proxy;

    /* (Non-Javadoc)
     * @see com.priretec.rupdate.pd.task.Task#execute()
     */
    @Override
    public  void execute() throws UpdateException {
        Method executeMetod = null;

        try {
            Class<?> c = proxy.getClass();
            // getMethod finds only public methods, inherited ones included.
            executeMetod = c.getMethod("execute");
            if (executeMetod == null) {
              log("Нет метода 'execute' в "
                  + proxy.getClass() ,0);
              throw new UpdateException("Нет метода 'execute' в "
                  + proxy.getClass());
            }
            executeMetod.invoke(proxy);
        } catch (Exception ex) {
          // Every failure, including an exception thrown inside the proxy's own method, is logged
          // at level 0 and rethrown wrapped in UpdateException.
          log("Ошибка в "+proxy.getClass(), 0);
            throw new UpdateException(ex);
        }
    }


    /**
     * @param _proxy the proxy to set
     */
    public void setProxy(Object _proxy) {
        this.proxy = _proxy;
    }

    /**
     * @return the proxy
     */
    public Object getProxy() {
        return proxy;
    }


}
