package com.priretec.courier.process;

import com.priretec.courier.action.handlers.ECancelPrinting;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 *   Фабрика, которая возвращает один и тот же PrinterJob.
 * Фабрикой можно печатать как единичные документы,
 *   так и целые списки документов. В последнем случае
 *   окно настройки печати покажется только один раз.
 * 
 */
public class SinglePJobFactory extends PJobFactory
{
   /**
    * Null before the first getPrinterJob call and again after endOfJob; between those, every call
    * returns this same instance.
    */
   private PrinterJob pj;
   private boolean showDlg = true;
   /**
    * -1 means no print dialog has been confirmed yet; otherwise it holds the copy count chosen
    * there, which is applied to every later document.
    */
   private int dialogCopies = -1;
   // в рамках печати одной пачки документов значение равно true
   private boolean groupPrint = false;
    
   /**
    *  Если первый раз, то возвращается новый PrinterJob с нужным
    * именем устройства печати. При последующих вызовах
    * всегда возвращается ранее созданный PrinterJob.
    */
   public PrinterJob getPrinterJob(String printerName) throws PrinterException
   {
      // The job is kept in a local so that the pj == null test below still tells whether this is
      // the first call.
      PrinterJob _pj = pj;
      
      // если первый раз печатаем, то создаем новый PrinterJob
      if(_pj == null)
      {
         _pj = PrinterJob.getPrinterJob();
         
         // The printer name is used only when a new job is created; later calls ignore it.
         setServiceByName(_pj, printerName);
      }

      // если уже был ранее вызван диалог, то выставляем выбранное в нем число экземпляров
      if(dialogCopies != -1)   
         _pj.setCopies(dialogCopies);
      
      // если печатаем впервые или серия печати не начата, то диалог надо показать
      if(pj == null || !groupPrint)
         showDlg = true;
      
      // и переключаемся на вновь созданный PrinterJob
      pj = _pj;      
      
      return pj;
   }
   
   /**
    *  Вызывается в начале печати серии документов.
    */
   public void startJob()
   {
      groupPrint = true;
   }
   
   /**
    * Отслеживаем ход диалога в начале печатания.
    */
   public void endOfInit() throws ECancelPrinting
   {
      // если надо показываем диалог (перед первым экземпляром)
      if(showDlg)
      {
         // если нажата кнопка отмена, то значит прекращаем печатание
         if(!pj.printDialog())
            throw new ECancelPrinting();
         else
            dialogCopies = pj.getCopies();  // запоминаем в переменной сколько экземпляров нужно напечатать
      }
      else if(dialogCopies != -1)   // мы уже показывали диалог, используем сохраненное число экземпляров
         pj.setCopies(dialogCopies);  // заменяем для данного печатания
            
      // Cleared only when no cancel occurred. After a cancel the exception leaves showDlg set, so
      // the dialog is shown again. Requires a prior getPrinterJob call, since pj is dereferenced.
      showDlg = false;  // в рамках данного печатания больше не показываем диалог
   }
   
   /**
    *  Завершение печати: сбрасываем текущий PrinterJob.
    */
   void endOfJob()
   {
      // The next getPrinterJob creates a new job and shows the dialog again; dialogCopies is kept.
      pj = null;
   }
}
