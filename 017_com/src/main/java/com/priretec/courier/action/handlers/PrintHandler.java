/*
 * Prints either the current document or every selected document, holding SML locks around the
 * printing when that mode is on. execute takes the list path when the access supports multiple
 * documents and reports a multi-selection; both paths run a PrintWorker under a progress or wait
 * dialog. The worker locks the documents, asks whether to print anyway when locking reports
 * problems, and prints through the shared PrintDoc between startJob and endOfJob. Unlocking runs
 * in a finally. init must run after formVariant is set, which both constructors ensure.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.Messages;
import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.multiaction.CourierCoreTask;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.process.PrintDoc;
import com.priretec.courier.view.docview.form.DocPrintForm;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.waitpls.WaitPleaseDlg;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Печать документа
 */
public class PrintHandler extends Handler
{
    /**
     * One PrintDoc per handler, created by init in single-printer mode with the form variant; both
     * worker kinds print through it.
     */
    protected PrintDoc print;
    protected DocPrintForm.Variant formVariant;

    /**
     * Static factory used for locking and unlocking; isSMLOn is queried again in each finally
     * rather than cached.
     */
    private static final DocumentFactory sml = DocumentFactory.getInstance();

    private static final String DESCRIPTION = Messages.getString("PrintHandler.DLG_TITLE");//$NON-NLS-1$
    private static final String ERR_MSG_ONE = Messages.getString("PrintHandler.ERR_MSG_ONE");//$NON-NLS-1$
    private static final String LINKED_PRINT_MSG = Messages.getString("PrintHandler.LINKED_PRINT_MSG");//$NON-NLS-1$
    private static final String ERR_MSG = Messages.getString("PrintHandler.ERR_MSG");//$NON-NLS-1$
    private static final String DOC_LB = Messages.getString("PrintHandler.DOC");//$NON-NLS-1$
    private static final String WAIT_MSG = Messages.getString("PrintHandler.WAIT");//$NON-NLS-1$
    
    private static final String NOTI_MSG = Messages.getString("Notification");
    
    public PrintHandler(IActionAccess _acc)
    {
        super(_acc);
        // formVariant is still null here, so the PrintDoc gets a null variant.
        init();
    }

    public PrintHandler(IActionAccess _acc, Object obj)
    {
        super(_acc);
        formVariant = (DocPrintForm.Variant) obj;
        init();
    }

    protected void init()
    {
        print = new PrintDoc(PrintDoc.SINGLE_PRINTER, formVariant);
    }    

    public void execute()
    {
        try
        {
	        // Only an IMultiDocActionAccess that reports a multi-selection takes the list path;
	        // every other access must be an IDocActionAccess.
	        if (acc instanceof IMultiDocActionAccess)
	        {
	            IMultiDocActionAccess macc = (IMultiDocActionAccess) acc;
	            if (macc.isMultiSelectedDocs())
	            {
                    multiDocExecute(macc);
	            }
	            else
	            {
	                singleDocExecute((IDocActionAccess) acc);
	            }
	        }
	        else
	            singleDocExecute((IDocActionAccess) acc);
        }
        catch (Throwable ex)
        {
            MsgBox.showErrorMessage(acc.getParentComponent(), ERR_MSG, ex);
        }
    }

    private void multiDocExecute(IMultiDocActionAccess macc)
    {
        // Paired with endPackedAction in the finally, so packed mode ends even if building the
        // dialog or running the work throws.
        macc.beginPackedAction();
        try
        {
            List docList = macc.getSelectedDocs();
            Window owner = UITools.getComponentOwner(macc.getParentComponent());
            ProgressDialog wp;
            if (owner instanceof Frame)
            {
                // The owner must be a Frame or a Dialog; the same rule holds for the wait dialog
                // below.
                wp = new ProgressDialog((Frame) owner, DESCRIPTION, DOC_LB);
            }
            else
            {
                wp = new ProgressDialog((Dialog) owner, DESCRIPTION, DOC_LB);
            }
            wp.runWork(new PrintWorker(docList, macc.getParentComponent()));
        }
        finally
        {
            macc.endPackedAction();
        }
    }

    private void singleDocExecute(IDocActionAccess dacc)
    {
        Window owner = UITools.getComponentOwner(dacc.getParentComponent());
        WaitPleaseDlg wp;
        if (owner instanceof Frame)
        {
            wp = new WaitPleaseDlg((Frame) owner, DESCRIPTION, WAIT_MSG);
        }
        else
        {
            wp = new WaitPleaseDlg((Dialog) owner, DESCRIPTION, WAIT_MSG);
        }
        // The wait dialog itself becomes the worker's parent, so prompts and error boxes on the
        // single-document path appear over it.
        PrintWorker printing = new PrintWorker(wp, dacc);
        wp.runWork(printing);
    }

    private class PrintWorker extends CourierCoreTask
    {
        private List docList;
        private Component parent;

        private IDocActionAccess dacc;
        /**
         * True only when the single-document constructor was used; it selects the branch in run.
         */
        private boolean singProcess;

        protected PrintWorker()
        {
            super(DESCRIPTION);
        }

        public PrintWorker(List _list, Component _theParent)
        {
            this();
            docList = _list;
            parent = _theParent;
        }

        public PrintWorker(Component _parent, IDocActionAccess _dacc)
        {
            this();
            parent = _parent;
            dacc = _dacc;
            singProcess = true;
        }

        public void run()
        {
            if (singProcess)
            {
                Doc currentDoc = dacc.getCurrentDoc();
                try
                {
                    if(sml.isSMLOn())
                    {
                        DocProcessResult docProcessResult = sml.lockDocument(currentDoc);
                        // A null result means locking raised no problem, and printing goes ahead
                        // without asking.
                        if(null == docProcessResult)
                        {
                            process();
                        }
                        else
                        {
                            int iRez = JOptionPane.showConfirmDialog( parent, 
                                Messages.getString("PrintHandler.ASK_ONE"), 
                                NOTI_MSG, 
                                JOptionPane.YES_NO_OPTION );
                            if( JOptionPane.YES_OPTION == iRez )
                                process();
                            
                            // The lock problem is reported as a task error whether or not the user
                            // chose to print.
                            this.fireTaskError( docProcessResult );
                        }
                    }
                    else
                    {
                        process();
                    }
                }
                finally
                {
                    if(sml.isSMLOn())
                    {
                        // Called in the finally, so the unlock happens whether printing ran, was
                        // declined or failed.
                        sml.unlockingOnlyClosedDocument( currentDoc );
                    }
                }
            }
            else
            {
                try
                {
                    if (sml.isSMLOn())
                    {
                        // Returns the locking errors; an empty list leads straight to printing
                        // without a prompt.
                        List errors = sml.lockingDocumentList( docList );
                        if (errors.isEmpty())
                        {
                            process(indicator);
                        }
                        else
                        {
                            int iRez = JOptionPane.showConfirmDialog( parent, 
                                Messages.getString("PrintHandler.ASK"), 
                                NOTI_MSG, 
                                JOptionPane.YES_NO_OPTION );
                            if( JOptionPane.YES_OPTION == iRez )
                                process(indicator);

                            // As in the single case, the errors are reported after the prompt
                            // regardless of the answer.
                            this.fireTaskErrors( errors );
                        }
                    }
                    else
                    {
                        process(indicator);
                    }
                }
                catch( ECancelPrinting euc )
                {
                    // A cancelled print is only logged at DEBUG level; no dialog is shown.
                    Msg.printStackTrace( Msg.DEBUG, euc );
                    return;
                }
                catch (FileNotFoundException ex)
                {
                    // The file name taken from the exception is inserted into the localized
                    // missing-form message.
                    String msg = Messages.getString("PrintHandler.ERR_FRM", new String[]{ex.getMessage()});
                    JOptionPane.showMessageDialog( indicator.getParentComponent(), msg, Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                catch( Exception ex )
                {
                    // indicator, inherited from CourierCoreTask, supplies the parent for error
                    // boxes on this path instead of the parent field.
                    MsgBox.showErrorMessage(indicator.getParentComponent(),
                        ERR_MSG_ONE, ex);
                    return;
                }
                finally
                {
                    if(sml.isSMLOn())
                    {
                        // The finally also runs after the catch blocks return, so a cancelled or
                        // failed print still unlocks the whole list.
                        sml.unlockingOnlyClosedDocumentList( docList );
                    }
                }
            }
        }

        private void process(IProgressIndicator pi) throws Exception
        {
            try
            {
                print.startJob();
                int progress = 0;
                // The size is set on the inherited indicator while progress goes to pi; run always
                // passes indicator, so both are the same object.
                indicator.setSize(docList.size());
                // Cancellation is checked only before each document, so the document in progress
                // still finishes with its links. With 5 documents and a cancel during the third,
                // progress ends at 3 and endOfJob still runs.
                for (Iterator i = docList.iterator(); i.hasNext() && !pi.isCancelled();)
                {
                    Doc doc = (Doc) i.next();
                    pi.setProcessedInfo(doc.getType().getName());
                    // Each document is printed first without links and then its links separately,
                    // with the info text switched between the two steps.
                    print.printDocWithoutLinks(doc);
                    pi.setProcessedInfo(LINKED_PRINT_MSG);
                    print.printDocLinks(doc);
                    progress++;
                    pi.setProgress(progress);
                }
            }
            finally
            {
                print.endOfJob();
            }
        }

        private void process()
        {
            try
            {
                print.startJob();
                Doc currDoc = dacc.getCurrentDoc();
                // Prints with the access's content and its isContentActual flag. The current
                // document is fetched again here rather than taken from run.
                print.printDoc(currDoc, dacc.getDocContent(), dacc.isContentActual());
            }
            catch( ECancelPrinting euc )
            {
                // Every exception is handled inside this method, so the single branch of run needs
                // no catch of its own, and the finally still closes the job.
                Msg.printStackTrace( Msg.DEBUG, euc );
                return;
            }
            catch (FileNotFoundException ex)
            {
                String msg = Messages.getString("PrintHandler.ERR_FRM", new String[]{ex.getMessage()});
                JOptionPane.showMessageDialog( parent, msg, Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            catch( Exception ex )
            {
                MsgBox.showErrorMessage(parent, ERR_MSG_ONE, ex);
                return;
            }
            finally
            {
                PrintHandler.this.print.endOfJob();
            }
        }
    }

}
