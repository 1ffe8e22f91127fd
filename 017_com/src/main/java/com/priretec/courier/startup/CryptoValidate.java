/*
 * Sets up cryptography settings and then checks the keys. It reports invalid keys as one warning
 * made of HTML lines, one per problem category, and ends with a hint that depends on whether the
 * current user is an admin. Setting the warning-days value to -1 skips the key check.
 */
package com.priretec.courier.startup;

import com.priretec.courier.crypto.CryptoKeyValidator;
import com.priretec.courier.crypto.CryptoSettings;
import com.priretec.courier.doc.User;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

public class CryptoValidate
    extends AbstractStint
{
    /**
     * This newline separates the lines of the warning. Each line is its own HTML fragment.
     */
    public static final char CARET_RETURN_CHAR = '\n';

    private ConfigProp prop;

    /** Creates a new instance of CryptoValidate */
    public CryptoValidate( ConfigProp prop )
    {
        this.prop = prop;
    }

    private static final int TOTAL_STAGES = 2;

    public int totalStages() { return TOTAL_STAGES; }

    public void execute() throws Exception
    {
        nextStage( "Настройка параметров криптографии...", 0 );
        // Существующие настройки
        CryptoSettings.getSettings().init(prop);
        nextStage( "Проверка валидности ключей...", 1 );
        // With a value of -1 the check stage is still counted, but no validator runs and no
        // warning is shown.
        if ( CryptoSettings.getSettings().getWarnExpirationDays()==-1 ) return;
        CryptoKeyValidator validator = new CryptoKeyValidator();
        validator.execute();

        // The result array is read by index: 0 is locked keys, 1 is not yet valid, 2 is expired,
        // and 3 and 4 are added together as unused. At least three entries are needed.
        int[] res = validator.getResult();
        if ( validator.isAllValid() ) return;

        StringBuffer issuesMsg = new StringBuffer( "<html>Обнаружены невалидные ключи:</html>" ).append( CARET_RETURN_CHAR );

        // The lines appear in this order: not yet valid, expired, locked, unused. For example, a
        // result of {1,0,2,0,3} gives "expired: 2", then "locked: 1", then "unused: 3".
        if ( res[1]!=0 ) appendNoBegining( issuesMsg, res[1] );
        if ( res[2]!=0 ) appendBeFinished( issuesMsg, res[2] );
        if ( res[0]!=0 ) appendIsLocked( issuesMsg, res[0] );
        appendNoUsed( res, issuesMsg );

        appendDetailMessage( issuesMsg );
        if ( issuesMsg.length()>0 ) warning( issuesMsg.toString() );
    }

    private void appendNoUsed( int[] res, StringBuffer issuesMsg )
    {
        int count = 0;
        // Unused keys are counted only when the result has a fifth entry. A shorter array gives a
        // count of 0, and then no line is added.
        if ( res.length > 4 ) count = res[3] + res[4];
        if ( count>0 )
        {
            issuesMsg.append( "<html><font color=gray>" ).append( "    " )
                .append( "- не используемых: " ).append( count ).append( "</font></html>" ).append( CARET_RETURN_CHAR );
        }
    }

    private void appendIsLocked(StringBuffer issuesMsg, int re)
    {
        issuesMsg.append( "<html><font color=blue>" ).append( "    " )
            .append( "- блокированных: " ).append( re ).append( "</font></html>" ).append( CARET_RETURN_CHAR );
    }

    private void appendNoBegining(StringBuffer issuesMsg, int re)
    {
        issuesMsg.append( "<html><font color=green>" ).append( "    " )
            .append( "- с ненаступившей датой использования: " ).append( re ).append( "</font></html>" ).append( CARET_RETURN_CHAR );
    }

    private void appendBeFinished(StringBuffer issuesMsg, int re)
    {
        issuesMsg.append( "<html><font color=red>" ).append( "    " )
            .append( "- с просроченной датой использования: " ).append( re ).append( "</font></html>" ).append( CARET_RETURN_CHAR );
    }

    private void appendDetailMessage( StringBuffer issuesMsg )
    {
        // This needs a logged-in current user, so the login stage must run before this stint.
        User user = User.getCurrentUser();
        issuesMsg.append( CARET_RETURN_CHAR );
        // Admins are sent to the keys page under Settings > Administrator. Other users are told to
        // contact the administrator.
        if ( user.isAdmin() )
            issuesMsg.append( "Подробнее смотрите \"Настройки\" > \"Администратор\" > \"Ключи\"" );
        else
            issuesMsg.append( "Подробнее - обратитесь к админитратору" );
        issuesMsg.append( CARET_RETURN_CHAR );
    }
}
