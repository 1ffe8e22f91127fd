/*
 * Holds one chat message: its text, its creation time, whether it was received or sent, and the
 * sender or the recipients. Instances come only from the two factories. toString formats them for
 * both the list renderer and the history file: a bracketed time stamp, a direction marker, a
 * header line, then the text, with each line ending in a newline.
 */
package com.priretec.courier.sml;

import com.priretec.courier.Messages;
import com.priretec.courier.doc.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

final class JTextAreaListElement  {

    private JTextAreaListElement() {
        super();
    }

    /**
     * Set when the element is built, so the shown time is the moment the element was created.
     */
    private final Date time = new Date();

    private volatile boolean income = false;

    private String text = ("");

    private Collection toUsers = new ArrayList();

    /**
     * Field initializers run before either constructor body, so the current user is looked up for
     * incoming elements too and then replaced by the given sender; outgoing elements keep the
     * current user here.
     */
    private String fromUser = getDefaultSender();

    public synchronized boolean isIncome() {
        return this.income;
    }

    public String toString() {
        if (this.income) {
            return getFormatedIncomeMsg();
        }
        return getFormatedOutcomeMsg();
    }

    /**
     * @param _text
     * @param _fromUser
     * @return
     */
    public synchronized static JTextAreaListElement createIncomeElement(String _text,
            String _fromUser) {
        return new JTextAreaListElement(_text, _fromUser);
    }

    /**
     * @param _text
     * @param _toUsers
     * @return
     */
    public synchronized static JTextAreaListElement createOutcomeElement(String _text,
            Collection _toUsers) {
        return new JTextAreaListElement(_text, _toUsers);
    }

    /**
     * @param _text
     * @param _fromUser
     */
    private JTextAreaListElement(String _text, String _fromUser) {
        super();
        this.text = _text;
        this.income = true;
        this.fromUser = _fromUser;
    }

    /**
     * @param _text
     * @param _toUsers
     */
    private JTextAreaListElement(String _text, Collection _toUsers) {
        super();
        this.income = false;
        this.text = _text;
        this.toUsers = _toUsers;
    }

    private synchronized String getFormatedIncomeMsg() {
        StringBuffer sb = new StringBuffer(getFormatedTime(time)).append(
                " >> ").append(Messages.getString("JTextAreaListElement.Income")).append(//$NON-NLS-1$
                        this.fromUser).append('\n').append(text)
                .append('\n');

        return sb.toString();
    }

    private synchronized String getFormatedOutcomeMsg() {
        StringBuffer sb = new StringBuffer(getFormatedTime(time)).append(
                " << "); //$NON-NLS-1$
        sb
                .append(Messages.getString("JTextAreaListElement.OutcomeTitle")); //$NON-NLS-1$
        
        String str;
        // Recipients are joined by their toString with ", " and no trailing separator; an empty
        // collection leaves only the title, and a null one throws NullPointerException.
        for ( Iterator itr = this.toUsers.iterator (); itr.hasNext (); ) {
            str = itr.next().toString ();
            sb.append(str);
            if ( itr.hasNext () ) sb.append(", ");
        }
        sb.append('\n').append(text).append('\n');
        return sb.toString();
    }

    private static String getDefaultSender() {
        return User.getCurrentUser().toString();
    }

    /**
     * @param time
     * @return
     */
    private static String getFormatedTime(Date time) {
        // Three y letters print the full year, so the stamp has the shape [dd.MM.yyyy HH:mm:ss],
        // 21 characters; the buffer grows past 20 as needed.
        return new StringBuffer(20).append('[').append(
                new SimpleDateFormat("dd.MM.yyy HH:mm:ss", Locale.getDefault())//$NON-NLS-1$
                        .format(time)).append(']').toString();
    }

}
