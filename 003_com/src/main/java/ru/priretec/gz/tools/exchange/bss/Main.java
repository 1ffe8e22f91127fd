/*
 * Command-line entry that runs the BSS exchange with -e, the status request with -r, or both. Each
 * runs through its Procedure with the fixed config file bssexchange.properties, read relative to
 * the working directory.
 */
package ru.priretec.gz.tools.exchange.bss;

import java.util.HashMap;
import java.util.Map;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.exchange.bss.auto.BSSExchangeProcedure;
import ru.priretec.gz.tools.exchange.bss.auto.BSSRequestProcedure;

public class Main
{
  protected static final Log LOG = Log.getLogger(Main.class.getName());

  public static void main(String[] args) 
  {
    // With no arguments only the option list is printed.
    if (args.length == 0)
    {
      printHelp();
      return;
    }
    
    boolean exchange = false;
    boolean request = false;
    // The flags may come in any order or repeat, and unknown arguments are ignored. When both are
    // given, the exchange always runs before the request.
    for (String argument : args)
    {
      if (!exchange && "-e".equals(argument))
        exchange = true;
      if (!request && "-r".equals(argument))
        request = true;
    }

    if (exchange)
    {
      // Each step has its own try, so a failed exchange is logged and the request still runs.
      try
      {
        Map<String, String> arguments = new HashMap<String, String>();

        arguments.put("config", "bssexchange.properties");
        
        BSSExchangeProcedure exchangeProcedure = new BSSExchangeProcedure();
        exchangeProcedure.initialize(arguments);
        // Both arguments are null; the execute method shown here reads neither.
        exchangeProcedure.execute(null, null);
      }
      catch (Exception ex)
      {
        LOG.severe("", ex);
      }
    }
    
    if (request)
    {
      try
      {
        Map<String, String> arguments = new HashMap<String, String>();

        arguments.put("config", "bssexchange.properties");
        
        BSSRequestProcedure requestProcedure = new BSSRequestProcedure();
        requestProcedure.initialize(arguments);
        requestProcedure.execute(null, null);
      }
      catch (Exception ex)
      {
        LOG.severe("", ex);
      }
    }
  }

  private static void printHelp()
  {
    System.out.println("options:");
    System.out.println("    -e    exchange");
    System.out.println("    -r    request");
  }
  
}
