/*
 * Hands out a fresh PrinterJob for each call, bound to the named printer or left on the default
 * one, with empty end-of-init and end-of-job hooks.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.handlers.ECancelPrinting;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public class MultiPJobFactory extends PJobFactory
{
    @Override
    public PrinterJob getPrinterJob(String printerName) throws PrinterException
    {
        PrinterJob pj = PrinterJob.getPrinterJob();
        setServiceByName(pj, printerName);
        return pj;
    }

    @Override
    public void endOfInit() throws ECancelPrinting
    {}

    @Override
    void endOfJob()
    {}
}
