/*
 * Shows the attributes of the selected document in a scrollable two-column form, with fixed
 * captions on the left, value labels on the right and a list of state reasons below. A selection
 * event records the document as current and queues an InfoUpdater on the Swing event thread. A
 * change event whose source is that same document queues a fresh InfoUpdater. Each updater clears
 * every field, then refills them from the document, from the receive-batch manager reached through
 * Session, and from a DocComment row; docContentChanged and docStateChanged both end in
 * docChanged.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.app.Session;
import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.courier.model.CommonUtils;
import com.priretec.util.EDBObjectNotFound;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ru.priretec.core.Log;

/**
 * Панель параметров документа
 */
public class CommonDocAttribPanel
        extends JPanel
        implements DocChangeListener, DocSelectionListener
{
    /**
     * Holds one label per non-blank line of the state reason; it is emptied and rebuilt on every
     * update.
     */
    protected final JPanel reasonPanel = new JPanel(new GridLayout(0,1));
    protected final JLabel orgLabel = new JLabel();
    protected final JLabel ownerLabel = new JLabel();
    protected final JLabel stateLabel = new JLabel();
    protected final JLabel createDate = new JLabel();
    protected final JLabel lastModifyDate = new JLabel();
    protected final JLabel receivePacket = new JLabel();
    protected final JLabel commentLabel = new JLabel();

    /**
     * docChanged compares event sources against this, so changes to other documents are ignored;
     * each updater copies the document when it is queued, so a later selection does not alter an
     * update already pending.
     */
    private Doc currentDoc; //для контроля входа в документ

    public CommonDocAttribPanel()
    {
        // The single grid cell has weight 1.0 both ways and fills BOTH, so the scroll pane takes
        // all the space the panel gets.
        super(new GridBagLayout());
	    
        JPanel contentPanel = createContentPanel();

        JPanel p = new JPanel(new BorderLayout());
        // The strut shifts the reason list 100 pixels right of the left edge of the content.
        p.add(Box.createHorizontalStrut(100), BorderLayout.WEST);
        p.add(reasonPanel, BorderLayout.CENTER);
        contentPanel.add(p, BorderLayout.SOUTH);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

        JPanel wrapperPanel = new JPanel(new BorderLayout(6, 6));
        // Placing the content in NORTH keeps it at its preferred height at the top of the viewport
        // instead of stretching it.
        wrapperPanel.add(contentPanel, BorderLayout.NORTH);
        add(
            new JScrollPane(wrapperPanel),
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
    }

    private JPanel createContentPanel()
    {
        JPanel contentPanel = new JPanel(new BorderLayout(6,6));
        // Captions and values sit in two separate single-column grids, so rows line up only
        // because both get seven entries in the same order; a new field must be added to both at
        // the same position.
        JPanel labelsPanel = new JPanel(new GridLayout(0,1));
        labelsPanel.add(new JLabel("Организация (создатель) :"));
        labelsPanel.add(new JLabel("Владелец :"));
        labelsPanel.add(new JLabel("Создан :"));
        labelsPanel.add(new JLabel("Изменён :"));
        labelsPanel.add(new JLabel("Входящий пакет :"));
        labelsPanel.add(new JLabel("Комментарий :"));
        labelsPanel.add(new JLabel("Статус :"));
        contentPanel.add(labelsPanel, BorderLayout.WEST);

        JPanel valuesPanel = new JPanel(new GridLayout(0,1));
        valuesPanel.add(orgLabel);
        valuesPanel.add(ownerLabel);
        valuesPanel.add(createDate);
        valuesPanel.add(lastModifyDate);
        valuesPanel.add(receivePacket);
        valuesPanel.add(commentLabel);
        valuesPanel.add(stateLabel);
        contentPanel.add(valuesPanel, BorderLayout.CENTER);

        return contentPanel;
    }

    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////// Info Updater ///////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////
    public void docSelectionChanged(DocSelectionEvent evt)
    {
	    // A null selection is stored as well, and its updater just clears every field.
	    currentDoc = evt.getDoc();
	    EventQueue.invokeLater(new InfoUpdater(currentDoc));
    }

    public void docChanged(DocChangeEvent evt)
    {
	    // While currentDoc is null, equals on a non-null source is false, so nothing is queued.
	    if (evt.getSource().equals(currentDoc))
	    {
		    EventQueue.invokeLater(new InfoUpdater(currentDoc));
	    }
    }

    class InfoUpdater implements Runnable
    {
        private final Doc newDoc;

        InfoUpdater(Doc newDoc)
        {
            this.newDoc = newDoc;
        }

        public void run()
        {
            // Clearing first means fields that are not refilled (no batch found, null state, no
            // comment) show blank rather than the previous document's values.
            clearFields();

            if (newDoc != null)
            {
                Org org = newDoc.getOrg();
                orgLabel.setText(org != null ? org.toString() : "");

                User owner = newDoc.getOwner();
                ownerLabel.setText(owner != null ? owner.toString() : "");

                createDate.setText(date2str(newDoc.getCreateDate()));
                lastModifyDate.setText(date2str(newDoc.getLastModifyDate()));

                try
                {
                    // If no batch is found, EDBObjectNotFound is swallowed; an SQLException is
                    // logged. In both cases the label stays blank from clearFields.
                    String receivePacketName = Session.getCoreManager()
                                                    .getReceiveBatchManager()
                                                    .getReceiveBatchByDoc(newDoc)
                                                    .toString();
                    receivePacket.setText(receivePacketName);
                }
                catch(EDBObjectNotFound ignore){}
                catch(SQLException ex)
                {
                    Log.error("Ошибка чтения входящего пакета: ", ex);
                }

                DocState state = newDoc.getState();
                // With a null state, both the status label and the reason list stay empty.
                if (state != null)
                {
                    stateLabel.setText(state.getName());
                    insertReasons(newDoc.getStateReason());
                }

                // A null result leaves the comment label blank.
                String message = CommonUtils.getRowValue("SELECT comment FROM DocComment WHERE Doc=" + newDoc.getDBID());
                if (message != null)
                {
                    commentLabel.setText(message);
                }
            }
        }

        private void clearFields()
        {
            orgLabel.setText("");
            ownerLabel.setText("");
            stateLabel.setText("");
            createDate.setText("");
            lastModifyDate.setText("");
            receivePacket.setText("");
            commentLabel.setText("");
            reasonPanel.removeAll();
        }

        private void insertReasons(String s)
        {
			//Add reasons list to the docpanel
			reasonPanel.removeAll();
			// Revalidating right after removal updates the layout even when the method returns
			// early on an empty reason.
			reasonPanel.revalidate();
            if (s == null || s.length() == 0) return;

            // For "a\n \n b" this yields labels "a" and "b": the tokenizer skips empty tokens
            // between consecutive newlines, and trim plus the length check drops whitespace-only
            // lines.
            for (StringTokenizer st = new StringTokenizer(s, "\n"); st.hasMoreTokens(); )
            {
                    String line = (st.nextToken()).trim();
                    if (line.length() != 0) reasonPanel.add(new JLabel(line));
            }
	        // Lays out the labels just added.
	        reasonPanel.validate();
        }

        private String date2str(Date date)
        {
            // Uses the default locale's date-time format; a null date gives an empty string.
            return date != null ? DateFormat.
                getDateTimeInstance().format(date) : "";
        }
    }

    /**
     * Content changes and state changes both end in docChanged.
     */
    public void docContentChanged(DocChangeEvent evt)
    {
        docStateChanged(evt);
    }

    public void docStateChanged(DocChangeEvent evt)
    {
        docChanged(evt);
    }

}
