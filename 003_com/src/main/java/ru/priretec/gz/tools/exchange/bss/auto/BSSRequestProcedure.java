/*
 * Adapts BSSRequest to the Procedure interface. initialize builds it from the properties file
 * named by the "config" argument, and each execute runs one doRequest. initialize must come first,
 * or bssRequest is null.
 */
package ru.priretec.gz.tools.exchange.bss.auto;

import com.priretec.util.ConfigProp;

import java.util.Map;

import ru.priretec.clf.Log;
import ru.priretec.courier.auto.common.Procedure;
import ru.priretec.courier.auto.common.ProcedureInitializationException;
import ru.priretec.courier.auto.server.ExecutionContext;
import ru.priretec.gz.tools.exchange.bss.BSSRequest;

public class BSSRequestProcedure 
  implements Procedure
{
  private static final Log LOG = Log.getLogger(BSSRequestProcedure.class.getName());
  
  private BSSRequest bssRequest;
  
  public void initialize(Map arguments) 
    throws ProcedureInitializationException
  {
    LOG.finest("initializing BSSExchangeProcedure");
    
    try
    {
      String config = (String) arguments.get("config");
      LOG.config("config file: '" + config + "'");
      
      // Directory checks in the BSSRequest constructor run only for the first config in the
      // process; later ones are ignored.
      bssRequest = new BSSRequest(new ConfigProp(config));
    }
    catch(Exception ex)
    {
      throw new ProcedureInitializationException(ex);
    }
  }  

  public Object execute(ExecutionContext context, Object[] userArgs) 
    throws Exception
  {
    // doRequest logs its own errors and does not rethrow them, so this returns null even when the
    // request fails.
    bssRequest.doRequest();
    
    return null;
  }

}
