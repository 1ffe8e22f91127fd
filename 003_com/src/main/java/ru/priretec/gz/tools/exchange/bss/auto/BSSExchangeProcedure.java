/*
 * Adapts BSSExchange to the Procedure interface. initialize builds it from the properties file
 * named by the "config" argument, and each execute runs one doExchange. initialize must come
 * first, or execute finds bssExchange null and throws NullPointerException.
 */
package ru.priretec.gz.tools.exchange.bss.auto;

import com.priretec.util.ConfigProp;

import java.util.Map;

import ru.priretec.clf.Log;
import ru.priretec.courier.auto.common.Procedure;
import ru.priretec.courier.auto.common.ProcedureInitializationException;
import ru.priretec.courier.auto.server.ExecutionContext;
import ru.priretec.gz.tools.exchange.bss.BSSExchange;

public class BSSExchangeProcedure
  implements Procedure
{
  private static final Log LOG = Log.getLogger(BSSExchangeProcedure.class.getName());

  private BSSExchange bssExchange;
  
  public void initialize(Map arguments)
    throws ProcedureInitializationException
  {
    LOG.finest("initializing BSSExchangeProcedure");
    
    try
    {
      String config = (String) arguments.get("config");
      LOG.config("config file: '" + config + "'");
      
      bssExchange = new BSSExchange(new ConfigProp(config));
    }
    catch(Exception ex)
    {
      // Any failure, such as an unreadable file or a rejected config, reaches the caller only as
      // ProcedureInitializationException.
      throw new ProcedureInitializationException(ex);
    }
  }
  
  public Object execute(ExecutionContext context, Object[] userArgs)
      throws Exception
  {
    bssExchange.doExchange();
    
    return null;
  }
  
}
