/*
 * Base for factories that supply PrinterJob objects: subclasses create the job and can bind it
 * with setServiceByName, while startJob, endOfInit and endOfJob are hooks; endOfInit may stop
 * printing by throwing ECancelPrinting.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.handlers.ECancelPrinting;
import com.priretec.util.Msg;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.standard.PrinterName;

public abstract class PJobFactory
{
    protected void setServiceByName(PrinterJob pj, String printerName) throws PrinterException
    {
        // A null or empty name leaves the job's service unchanged, so it prints on the default
        // printer.
        if (printerName == null || printerName.length() == 0)
        {
            Msg.message(Msg.DIAGNOSTIC, "Печать на принтер по умолчанию.");
        }
        else
        {
            AttributeSet attributes = new HashAttributeSet();
            attributes.add(new PrinterName(printerName, null));

            // Only services that can print Pageable content and match the PrinterName attribute
            // are returned; when several match, the first wins.
            PrintService[] services = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE,
                attributes);
            if (services.length == 0)
            {
                // An unknown name fails the request instead of silently falling back to the
                // default printer.
                throw new PrinterException("Не найден принтер по имени: " + printerName);
            }
            pj.setPrintService(services[0]);
        }
    }

    public abstract PrinterJob getPrinterJob(String printerName) throws PrinterException;

    public void startJob()
    {}

    public abstract void endOfInit() throws ECancelPrinting;

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract void endOfJob();

}
