/*
 * Turns an incoming document-change message into a TimerTask that refreshes the matching local
 * Doc. createDocUpdateTask chooses the task by message type. A state message passes its lock flag
 * into a state task. Content, links and signs messages all get a content task. Any other type,
 * such as a deletion, yields null, so callers must check the result before scheduling it. Each
 * task keeps the Doc it was built for, and run catches every exception and logs it at debug level.
 */
package com.priretec.courier.sml;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.sml.jms.DocChangedMessage;
import com.priretec.courier.sml.jms.DocContentChangedMessage;
import com.priretec.courier.sml.jms.DocLinksChangedMessage;
import com.priretec.courier.sml.jms.DocSignsChangedMessage;
import com.priretec.courier.sml.jms.DocStateChangedMessage;
import com.priretec.util.Msg;

import java.util.TimerTask;

public class TaskFactory
{
    /**
     * Returns null when msg is null or of an unhandled type, because instanceof is false for null.
     */
    public static TimerTask createDocUpdateTask( DocChangedMessage msg, Doc doc )
    {
        AbstractDocUpdateTask result = null;
        if ( msg instanceof DocStateChangedMessage )
            result = new DocStateUpdateTask( doc, ((DocStateChangedMessage)msg).isDocumentLocked() );
        else if ( msg instanceof DocContentChangedMessage || 
                  msg instanceof DocLinksChangedMessage   || 
                  msg instanceof DocSignsChangedMessage     )
            result = new DocContentUpdateTask( doc );
        
        return result;
    }


    // AbstractDocUpdateTask

    private static abstract class AbstractDocUpdateTask extends TimerTask
    {
        /**
         * The document that every subclass refreshes; it is final, so a task always works on the
         * Doc it was created with.
         */
        protected final Doc doc;

        protected AbstractDocUpdateTask( Doc doc )
        {
            this.doc = doc;
        }
    }

    // DocContentUpdateTask

    // This is a task to update the content
    // of the associated document(s).
    private static class DocContentUpdateTask extends AbstractDocUpdateTask
    {
        DocContentUpdateTask( Doc doc )
        {
            super( doc );
        }

        public void run()
        {
            try
            {
                // Refreshes the document info first, then replaces the cached content with a new
                // DocContent built from the document's type.
                doc.refreshDocInfo();
                doc.setContent( new DocContent( doc.getType() ) );
                // Listeners are told of the change only when an edit frame for this document is
                // open; otherwise the new content is just stored.
                if ( null != DocEditController.findFrameForDoc( doc ) )
                    doc.fireDocContentChanged( false );
            }
            catch ( Exception ignore )
            {
                // Catching everything keeps the exception inside run, since an exception escaping
                // a TimerTask ends the Timer thread and cancels its other tasks.
                Msg.printStackTrace( Msg.DEBUG, ignore );
            }
        }
    }

    // DocSignsUpdateTask

    // This is a task to update the
    //  signs of the associated document(s).
    private static class DocSignsUpdateTask extends AbstractDocUpdateTask
    {
        DocSignsUpdateTask( Doc doc )
        {
            super( doc );
        }

        public void run()
        {
            try
            {
                // A null content or signs object makes this chain throw, and the exception is
                // logged below rather than passed on.
                doc.getContent().getSigns().refreshSignInfo();
            }
            catch ( Exception ignore )
            {
                Msg.printStackTrace( Msg.DEBUG, ignore );
            }
        }
    }

    // DocStateUpdateTask

    // This is a task to update the
    // state of the associated document(s).
    private static class DocStateUpdateTask extends AbstractDocUpdateTask
    {
        private boolean docLocked;

        DocStateUpdateTask( Doc doc, boolean docLocked )
        {
            super( doc );
            this.docLocked = docLocked;
        }

        public void run()
        {
            try
            {
                doc.refreshDocInfo();
                // The lock flag comes from the message, not from the refreshed info, and it is
                // applied only when an edit frame shows this document.
                if ( null != DocEditController.findFrameForDoc( doc ) )
                    doc.setLocked( docLocked, false );
            }
            catch ( Exception ignore )
            {
                Msg.printStackTrace( Msg.DEBUG, ignore );
            }
        }
    }

}
