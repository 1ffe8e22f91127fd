package com.priretec.courier.process;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import com.priretec.courier.action.handlers.ECancelPrinting;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.view.docview.form.DocPrintForm;
import com.priretec.sml.interfaces.DocLockedException;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.standard.PrinterName;

/**
 * Процесс для печати документа.
 * Каждый вызов execute печатает бланк документа и
 * расширенные бланки связанных документов. Можно использовать PrinterRoute
 * для выбора принтера по паре Пользователь - тип документа.
 */
public class PrintDoc extends DocProcess implements DocContentPrinting {
    public static PJobFactory SINGLE_PRINTER = new SinglePJobFactory();
    public static PJobFactory MULTI_PRINTER = new MultiPJobFactory();
    
    private PJobFactory jobFactory;
    private DocPrintForm.Variant formVariant;
    private boolean useRoute;
    private String printScript;
    private SMLManager smlManager;

    /**
     * @param jf фабрика принтеров для контроля за окнами печати
     * @param _formVariant вариант печатной формы
     */
    public PrintDoc(PJobFactory jf, DocPrintForm.Variant _formVariant) {
        jobFactory = jf;
        formVariant = _formVariant;
        printScript = ConfigProp.getDefaultConfig().getProperty("PrintScript"); 
    }

    public PrintDoc(PJobFactory jf) {
        this(jf, null);
    }

    /*
     * Создает процесс с фабрикой-принтером MULTI_PRINTER
     */
    public PrintDoc() {
        this(MULTI_PRINTER);
    }

    /**
     * Если true то с помощью PrinterRoute ищется принтер,
     * иначе используется принтер печатной формы.
     */
    public void setUseRoute(boolean _useRoute) {
        useRoute = _useRoute;
    }

    /**
     * Выполняет печать бланков документа doc.
     * <p>
     * @param doc
     * @return true если бланк документа напечатан
     */
    public boolean execute(Doc doc) throws Exception {
        return printDoc(doc);
    }

    /**
     * Начало заданий на печать <p>
     */
    public void startJob() {
        jobFactory.startJob();
    }

    /**
     * Конец заданий на печать <p>
     * Фабрика сбрасывает текущее задание, чтобы следующее
     * начиналось заново.<br>
     */
    public void endOfJob() {
        jobFactory.endOfJob();
    }


    /**
     * Печатает бланк и расширеный бланк документа
     */
    public boolean printDoc(Doc doc) throws Exception {
        return printDoc(doc, doc.getContent(), true);
    }


    /**
     * Печатает копию бланка и расширеный его бланк документа
     * с использованием указанного DocContent (например, историческая или локальная копия).
     * <p>
     * @param doc
     * @param dc
     * @param actualContent в случае, если переданный DocContent не является рабочим,
     * <br>необходимо указать false, чтобы флаг состояния документа printed не проставлялся
     * @return true если бланк напечатан
     */
    public boolean printDoc(Doc doc, DocContent dc, boolean actualContent) throws Exception {
        boolean printed = printDocContent(dc);
        if (printed && actualContent) {
            setPrinted(doc, true);
        }
        printDocLinks(doc);
        return printed;
    }

    /**
     * Печатает только бланк документа
     */
    public boolean printDocWithoutLinks(Doc doc) throws Exception {
        boolean printed = printDocContent(doc.getContent());
        if (printed) {
            setPrinted(doc, true);
        }
        return printed;
    }

    public boolean printDocContent(DocContent doc) throws Exception {
        return printDocContent(doc, false);
    }

    public void printDocLinks(Doc doc) throws Exception {
        List links = doc.getContent().getLinkList();
        if (links == null || links.isEmpty()) {
            doc.getContent().setLinkList(links = Link.getLinkList(doc));
        }
        printDocLinks(links);
    }

    /**
     * Печатает расширенный бланк всех документов из переданного списка связей.
     * @throws Exception
     */
    public void printDocLinks(List links) throws Exception {
        Iterator iter = links.iterator();
        while (iter.hasNext()) {
            Doc linkedDoc = ((Link)iter.next()).getLinkDoc();
            if (linkedDoc != null) {
                if (printDocContent(linkedDoc.getContent(), true)) {
                    setPrinted(linkedDoc, true);
                }
            }
        }
    }


    /**
     * @param doc DocContent документа или связи
     * @param asLink true: печатать расширенный бланк; false: печатать бланк
     */
    private boolean printDocContent(DocContent doc, boolean asLink) throws Exception {
        String printerName = null;
        if (useRoute) {
            try {
                printerName = PrinterRoute.getPrinterNameByUserAndDocType(doc.getOwnedDoc().getOwner(), doc.getType());
            }
            catch (EDBObjectNotFound ex) {
                // маршрут не задан, принтер выберется по форме
            }
        }

        DocContentPrinting dcp = this;
        if (printScript!= null && printScript.length() != 0 ) {
            dcp = getScriptInterface();
        }
        if (printerName == null)   printerName = "";
        if (formVariant == null)   formVariant = DocPrintForm.DEFAULT_VARIANT;
        try {
            return dcp.printDocContent(jobFactory, printerName, formVariant, doc, asLink);
        }
        catch (PrinterException ex) {
            if (ex.getMessage() != null && ex.getMessage().equals("No print service found.")) {
                throw new Exception("Не найден принтер по умолчанию");
            } else {
                throw ex;
            }
        }
        catch (TargetError ex) {
            Throwable cause = ex.getTarget();
            if (cause instanceof Exception) {
              throw (Exception)cause;
            }
            else if (cause instanceof Error) {
              throw (Error)cause;
            }
            throw ex;
        }
    }

    public boolean printDocContent(PJobFactory jobFactory, String printerName, DocPrintForm.Variant formVariant,            
                                   DocContent doc, boolean asLink) throws Exception {
        int copies;
        DocPrintForm form;
        if (!asLink) {
            form = DocPrintForm.getPrintForm(doc.getType(), formVariant);
            copies = form.getNumOfCopies();
        } else {
            form = DocPrintForm.getPrintForm(doc.getType());
            copies = form.getNumOfCopiesAsLink();
        }
        if (copies == 0) {
            return false;
        }

        form.setDocContent(doc);

        if (printerName == null || printerName.length() == 0) {
            printerName = form.getPrinterName();
        }

        PrinterJob pj = jobFactory.getPrinterJob(printerName);
        pj.setPageable(form.getPageable());
        pj.setCopies(copies);
        pj.setJobName(doc.getType().toString());

        jobFactory.endOfInit();
        
        pj.print();

        if (pj.isCancelled()) {
            throw new ECancelPrinting();
        }

        return true;
    }

    /**
     * Читает Java-сценарий из файла или ресурса
     */
    private Reader readScript(String scriptFile) throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = getClass().getClassLoader();
        }
        InputStream is = loader.getResourceAsStream(scriptFile);
        if (is == null) {
            is = new FileInputStream(scriptFile);
        }
        return new BufferedReader(new InputStreamReader(is, "Cp1251"));
    }

    /**
     * Выполняет сценарий printScript и возвращает
     * его реализацию DocContentPrinting.
     */
    private DocContentPrinting getScriptInterface() throws IOException, EvalError{
        Reader pfr = readScript(printScript);
        try {
          Interpreter itarpeter = new Interpreter();
          itarpeter.eval(pfr);    
          return (DocContentPrinting) itarpeter.getInterface(DocContentPrinting.class);
        }
        finally {
          pfr.close();
        }
    }

    public void setPrinted(Doc doc, boolean value) throws Exception {
        if (smlManager == null) {
            smlManager = SMLManager.getInstance();
        }
        try {
            smlManager.lockDocument(doc);
            try {
                doc.setPrinted(value);
            }
            finally {
                smlManager.unlockDocument(doc, true);
            }
        }
        catch (DocLockedException ex) {
            // документ заблокирован, флаг не проставляется
        }
    }


    /**
     * Создает новое задание печати при каждом запросе.
     */
    static class MultiPJobFactory extends PJobFactory {
        public PrinterJob getPrinterJob(String printerName) throws PrinterException {
            PrinterJob pj = PrinterJob.getPrinterJob();
            setServiceByName(pj, printerName);
            return pj;
        }
        public void endOfInit() throws ECancelPrinting {
        }
        
        void endOfJob() {
        }
    }
    
    /**
     * Использует одно задание печати с одним диалогом печати
     * для группы документов.
     */
    static class SinglePJobFactory extends PJobFactory {
        private PrinterJob pj;
        private boolean showDlg = true;
        private int dialogCopies = -1;
        private boolean groupPrint = false;

      public PrinterJob getPrinterJob(String printerName) throws PrinterException {
        PrinterJob _pj = pj;
        if (_pj == null) {
          _pj = PrinterJob.getPrinterJob();
          setServiceByName(_pj, printerName);
        }
        if (dialogCopies != -1) {
            _pj.setCopies(dialogCopies);
        }
        if (pj == null || !groupPrint) {
            showDlg = true;
        }
        pj = _pj;
        return pj;
      }
      
      @Override
      public void startJob() {
          groupPrint = true;
      }
      
      public void endOfInit() throws ECancelPrinting {
          if (showDlg) {
              if (!pj.printDialog()) {
                  throw new ECancelPrinting();
              }
              dialogCopies = pj.getCopies();
          } else if (dialogCopies != -1) {
              pj.setCopies(dialogCopies);
          }
          showDlg = false;
      }
      
        void endOfJob() {
            pj = null;
        }
    }
    
    /**
     * Фабрика заданий печати. Находит принтер с заданным именем и делает его текущим.
     */
    public static abstract class PJobFactory {
        public abstract PrinterJob getPrinterJob(String printerName) throws PrinterException;
        public void startJob() {
        }
        abstract void endOfJob();
        public abstract void endOfInit() throws ECancelPrinting;

        void setServiceByName(PrinterJob pj, String printerName) throws PrinterException {
            if (printerName != null && printerName.length() != 0) {
				// найти реально установленный принтер
                AttributeSet attributes = new HashAttributeSet();
                attributes.add(new PrinterName(printerName, null));
                PrintService[] services = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, attributes);
                if (services.length == 0) {
                    throw new PrinterException("Не найден принтер по имени: " + printerName);
                }

                pj.setPrintService(services[0]);
            }
            else { // использовать принтер по умолчанию
                Msg.message(Msg.DIAGNOSTIC, "Печать на принтер по умолчанию.");
            }
        }
    }
}
