/*
 * Wraps one ExchangeStint as a CourierCoreTask titled by the stint's text, running its exchange
 * with a new StdTransportSendHandler and the task's indicator.
 */
package com.priretec.courier.action.multiaction.communic;

import com.priretec.courier.action.multiaction.CourierCoreTask;
import com.priretec.courier.si.transport.ITransportListener;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.task.TaskFailed;

public class ExchangeTask extends CourierCoreTask
{
   private ExchangeStint stint;
   private ITransportListener transportListener;
   
   public ExchangeTask(ExchangeStint stint)
   {
      super(stint.toString());
      this.stint = stint;
      transportListener = new StdTransportSendHandler();
   }
   
   public void run()
   {
      try {
         stint.doExchange(transportListener, indicator);
      } catch(EUserCancelled ex) {
         throw ex;
      } catch(Exception ex) {
         fireTaskError(ex.getMessage(), ex);
         throw new TaskFailed(ex);
      }
   }
}
