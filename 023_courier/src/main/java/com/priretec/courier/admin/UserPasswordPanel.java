/*
 * A Swing panel that edits a user's password policy: whether a password is required, its minimum
 * length, whether it must be changed periodically (as a day count and an expiry date), and a
 * button that asks for a new password. The constructor builds the components, loads the starting
 * values from the User and the default SecurityParams, and only then attaches the listeners. When
 * SecurityParams are present they force the password and periodic-change boxes on and fix the
 * minimum length and maximum day count. The day spinner and the date field follow each other: a
 * new day count rewrites the date, and a date change recomputes the days. The flags passwordSet
 * and passwLengthChanged record whether a new password still has to be entered; checkPassword
 * checks that state and the package-private getters return the results.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.security.SecurityParams;
import com.priretec.ui.CalendarDialog;
import com.priretec.ui.CommonConstraints;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.SetPasswordDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.calendar.CalendarPanelEx;
import com.priretec.ui.field.IntSpinner;
import com.priretec.util.Msg;
import com.priretec.util.calendar.CalendarTools;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Панель для установки или изменения параметров пароля
 *
 */
public class UserPasswordPanel extends JPanel {
    
	private static final long serialVersionUID = 4330101449122018173L;
	/**
	 * Owner window for the SetPasswordDlg and for the error message boxes shown by
	 * SetPasswordAction.
	 */
	private final Dialog parent;
	/**
	 * Supplies the starting length, day limit and expiry date, and is passed to the server-side
	 * uniqueness check.
	 */
	private final User user;
	/**
	 * When true, isPasswordSet always returns true, checkPassword skips the login-name check, and
	 * checkPassword requires a password whenever the need box is checked.
	 */
	private final boolean creationTime;
	/**
	 * Pattern of a two-digit day, two-digit month and four-digit year separated by dots, used both
	 * to show and to parse the expiry date; it is one shared static instance.
	 */
	static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat( "dd.MM.yyyy" );
    
    /**
     * Field title, already wrapped in single quotes, inserted into the day-count error messages.
     */
    static final String PERIOD_DAYS_TITLE = "'Дней между принудительными сменами пароля'";
    
    private JCheckBox passwNeedChk;
    private JLabel pwdLengthLabel;
    private IntSpinner passwordLengthField;
    
    private JCheckBox passwChangeChk;
    private JLabel daysFieldLabel;
    private IntSpinner daysField;
    private JLabel dataFieldLabel;
    private JTextField dateField;
    
    private JButton calendarButton;
    
    private JButton bChangePassword;
    
    /**
     * Set only while setDate writes the date text, so that the document events from that write do
     * not feed back into the day spinner.
     */
    private boolean lockDateField;
    /**
     * True when the minimum length was raised or the need box was checked; checkPassword then
     * refuses to pass until a password has been entered.
     */
    private boolean passwLengthChanged;
    /**
     * True once a password has been accepted through the dialog or the need box has been cleared;
     * any change to the length spinner resets it.
     */
    private boolean passwordSet;
    /**
     * Stays null until a password is entered, and is set to an empty array when the need box is
     * cleared.
     */
    private char[] password;
    
    /**
     * Either null or a policy that forces a password and periodic change; many checks below branch
     * on whether it is null.
     */
    private SecurityParams params;


    public UserPasswordPanel( Dialog parent, User user, boolean creationTime ) throws Exception {
        passwNeedChk = new JCheckBox("Требуется пароль ");
        pwdLengthLabel = new JLabel("Минимальная длина пароля: "); 
        passwordLengthField = new IntSpinner( 0, Integer.MAX_VALUE );
        
        passwChangeChk = new JCheckBox("Принудительная периодическая смена пароля" );
        daysFieldLabel = new JLabel( "Дней между принудительными сменами " );
        daysField = new IntSpinner( 0, Integer.MAX_VALUE );
        
        dataFieldLabel = new JLabel("Дата окончания срока действия пароля ");
        dateField = new JTextField( 8 );
        
        calendarButton = new JButton( new CalendarAction() );
        
        bChangePassword = new JButton( "Сменить пароль" );
        
        this.parent = parent;
        this.user = user;
        this.creationTime = creationTime;
        // May be null, and restoreState, setFieldsEnable and the checks treat null as "no enforced
        // policy".
        params = SecurityParams.getDefaultParameters();
        
        initGUI();
        // The values set here are written before any listener is attached, so loading them neither
        // marks the length as changed nor starts the days/date sync.
        restoreState();
        
        dateField.getDocument().addDocumentListener( new ChangeDateListener() );
        daysField.addChangeListener( new LengthListener() );
        passwChangeChk.addItemListener( new PasswordChangeItemListener() );
        passwNeedChk.addItemListener( new PasswordNeedItemListener() );
        passwordLengthField.addChangeListener( new ChangePasswordLengthListener() );
        // Must run after restoreState, because the enabled state depends on the boxes that
        // restoreState has just checked.
        setFieldsEnable();
    }
    
    
    /**
     * Copies the user's settings into the components, with the SecurityParams values overriding
     * them when present.
     */
    private void restoreState() {
        // With a policy the box is always checked and locked, because the user cannot opt out of a
        // password.
        passwNeedChk.setSelected( user.getPasswordLength() > 0 || params != null );
        passwNeedChk.setEnabled( params == null );
        passwChangeChk.setEnabled( params == null );
        int passwordLength = user.getPasswordLength();
        int dayLimit = user.getDayLimit();
        if( params != null ) {
            passwordLengthField.setMinimum( params.getPassLength() );
            daysField.setMaximum( params.getDayLimit() );
            // Example: a stored length of 4 against a required 6 sets the flag, the spinner shows
            // 6, and checkPassword will demand a new password.
            passwLengthChanged = passwordLength < params.getPassLength();
            passwordLength = params.getPassLength();
            dayLimit = params.getDayLimit();
        }
        passwordLengthField.setValue( passwordLength );
        daysField.setValue( dayLimit );
        // Uses the user's own day limit, not the one overridden by the policy, so a policy forces
        // periodic change even for users who never had it.
        boolean bValue = 
            user.getDayLimit() > 0 || params != null;
        passwChangeChk.setSelected( bValue );
        if( bValue ) {
            // A stored expiry date is kept as it is; without one, the date becomes today plus the
            // effective day limit.
            Date expDate = user.getExpirePasswordDay();
            dateField.setText( 
                    expDate != null? 
                     DATE_FORMAT.format( expDate ):
                     DATE_FORMAT.format( makeExpireDate( dayLimit ) )
            );
        }
    }
    
    
	/**
	 * Stacks the rows vertically: the need box, the indented length row, the period panel and the
	 * change-password button.
	 */
	private void initGUI() {
        setLayout( new GridBagLayout() );
        
        JPanel pwdLengthPanel = new JPanel( new GridBagLayout() );
        // -- установим текст всплывающей подсказки
        passwNeedChk.setToolTipText("Необходимость пароля");
        passwordLengthField.setToolTipText("Минимальная длина пароля");
        passwChangeChk.setToolTipText("Менять пароль периодически");
        daysField.setToolTipText("Дней между принудительными сменами");
        dateField.setToolTipText("Дата окончания срока действия пароля");
        bChangePassword.setToolTipText("Сменить пароль");
        pwdLengthPanel.add( pwdLengthLabel, CommonConstraints.labelConstraint );
        pwdLengthPanel.add( passwordLengthField, CommonConstraints.fieldConstraint );
        
        bChangePassword.addActionListener( new SetPasswordAction() );
        GridBagConstraints cnstr = new GridBagConstraints();
        cnstr.insets = new Insets( 5, 5, 5, 5 );
        cnstr.anchor = GridBagConstraints.NORTHWEST;
        cnstr.fill = GridBagConstraints.NONE;
        cnstr.weightx = 1.0d;
        // REMAINDER ends the grid row after each component, so every add starts a new row.
        cnstr.gridwidth = GridBagConstraints.REMAINDER;
        add( passwNeedChk, cnstr );
        cnstr.insets = new Insets( 5, 20, 5, 5 );
        add( pwdLengthPanel, cnstr );
        cnstr.insets = new Insets( 5, 0, 5, 5 );
        add( getPeriodPanel(), cnstr );
        cnstr.fill = GridBagConstraints.NONE;
        cnstr.insets = new Insets( 5, 5, 5, 5 );
        // Only the last row gets vertical weight, so spare height goes below the button and the
        // rows above stay packed at the top.
        cnstr.weighty = 1.0d;
        add( bChangePassword, cnstr );
    }
    
    
    /**
     * Builds the periodic-change box with the indented grid of day count and expiry date below it.
     */
    private JComponent getPeriodPanel() {
        JPanel periodPanel = new JPanel( new GridBagLayout() );
        GridBagConstraints cnstr = new GridBagConstraints();
        cnstr.insets = new Insets( 5, 5, 5, 5 );
        cnstr.anchor = GridBagConstraints.NORTHWEST;
        cnstr.fill = GridBagConstraints.NONE;
        cnstr.weightx = 1.0d;
        cnstr.gridwidth = GridBagConstraints.REMAINDER;
        periodPanel.add( passwChangeChk, cnstr );
        
        JPanel p = new JPanel( new GridBagLayout() );
        p.add( daysFieldLabel, CommonConstraints.labelConstraint );
        p.add( daysField, CommonConstraints.fieldConstraint );
        p.add( dataFieldLabel, CommonConstraints.labelConstraint );
        p.add( getDatePanel(), CommonConstraints.fieldConstraint );
        // The date field is never re-enabled by setFieldsEnable, so the date can only be changed
        // through the calendar button or from the day spinner.
        dateField.setEnabled( false );
        cnstr.insets = new Insets( 5, 20, 20, 5 );
        periodPanel.add( p, cnstr );
        
        return periodPanel;
    }
    
    
    /**
     * The date text fills the center and the calendar button sits to its right.
     */
    private JPanel getDatePanel() {
        JPanel p = new JPanel( new BorderLayout() );
        p.add( dateField );
        p.add( calendarButton, "East" );
        return p;
    }
    
    
    /**
     * Начиная с текущей даты определит дату окончания срока
     */
    private Date makeExpireDate( int dayLimit ) {
        // Starts from the current moment, so the time of day is kept; for example dayLimit 30
        // gives this time of day, 30 days from now, and Calendar.add carries over month and year
        // ends.
        Calendar cal = Calendar.getInstance();
        cal.setTime( new Date() );
        cal.add( Calendar.DAY_OF_YEAR, dayLimit );
        return cal.getTime();
    }
    
    
    /**
     * Enables or disables the dependent controls from the two check boxes; it is called at the end
     * of construction and after every toggle of either box.
     */
    private void setFieldsEnable() {
        boolean passwordNeed = passwNeedChk.isSelected();
        pwdLengthLabel.setEnabled( passwordNeed );
        passwordLengthField.setEnabled( passwordNeed );
        // The periodic-change box stays locked while a policy is present, even when a password is
        // required.
        passwChangeChk.setEnabled( passwordNeed && params == null );
        bChangePassword.setEnabled( passwordNeed );
        // Periodic-change fields are live only when both boxes are checked, so clearing the need
        // box also locks them.
        boolean passwChange = passwordNeed && passwChangeChk.isSelected();
        daysFieldLabel.setEnabled( passwChange );
        daysField.setEnabled( passwChange );
        dataFieldLabel.setEnabled( passwChange );
        calendarButton.setEnabled( passwChange );
    }
    
    
    /**
     * Установить поле даты
     */
    private void setDate( int daysLimit ) {
        // Math.abs makes a negative count give the same future offset, so -10 and 10 both give
        // today plus 10 days.
        Date expPassDay = makeExpireDate( Math.abs( daysLimit ) );
        // setText fires remove and insert events on the document; the lock stops processDateSet
        // from recomputing the spinner from the date it was just derived from.
        lockDateField = true;
        dateField.setText( DATE_FORMAT.format( expPassDay ) );
        lockDateField = false;
    }
    
    
    /**
     * Runs for every date document event that setDate did not cause, and turns the date text back
     * into a day count between now and that date.
     */
    private void processDateSet() {
        if( lockDateField == false ) {
            try {
                Date expirePasswordDay = getExpirePasswordDay();
                // Parse failures and any other error are dropped, leaving the spinner unchanged;
                // partial or empty text during an edit is one such case.
                long len = CalendarTools.getDaysBetween( new Date(), expirePasswordDay );
                daysField.setValue( (int)len );
            }
            catch( Exception ignore ) {
                ;
            }
        }
    }
    
    
    /**
     * A new user counts as having a password, because the creation flow demands one separately in
     * checkPassword.
     */
    boolean isPasswordSet() {
        return creationTime || passwordSet;
    }
    
    /**
     * Дата окончания срока по предельному числу дней из параметров безопасности
     */
    private Date makeDefaultExpireDate() {
        // Calls params directly, so it is only used inside the params != null branch of
        // checkDayLimit.
        return makeExpireDate( params.getDayLimit() );
    }
    
    
    /**
     * Полная проверка компонента, включая проверку пароля
     */
    void checkPassword( String previousLoginName ) throws Exception {
    	// -- проверка на изменение пароля при изменении имени доступа
        if( creationTime == false &&
            user.getLoginName().equals( previousLoginName ) == false &&
            passwordSet == false ) {
            // Renaming the login of an existing user without entering a new password is rejected
            // before any field check is made.
            throw new BadParameterException( 
                    "Вы не установили пароль после смены имени доступа.",
                    3 
            );
        }
        // Проверка полей
        checkPasswordLength();
        checkDayLimit();
        // Runs after the field checks, so that an invalid length or day count is reported first.
        if( passwNeedChk.isSelected() &&
            passwLengthChanged && passwordSet == false ) {
            throw new BadParameterException(
                new StringBuffer( "После смены статуса 'Требуется пароль'\n" )
                .append( "или изменения ограничения на длину пароля\n" )
                .append( "необходимо установить новый пароль" )
                .toString(),
                3 
            );
        }
        // For a new user with the need box checked, a password is still required even though
        // isPasswordSet returns true.
        if( creationTime == true && 
            passwNeedChk.isSelected() &&
            passwordSet == false ) {
            throw new BadParameterException( 
                "Вы не установили пароль для нового пользователя.",
                3 
            );
        }
    }
    
    
    /**
     * Проверка длины пароля
     * @throws BadParameterException 
     */
    private void checkPasswordLength() throws BadParameterException {
        // Проверка поля длины пароля
        int pswdLen = passwordLengthField.getIntValue();
        // A negative value is reset to 0 before the error is thrown, so the spinner already shows
        // a valid value when the message appears.
        if( pswdLen < 0 ) {
            passwordLengthField.setValue( 0 );
            passwordLengthField.requestFocus();
            throw new BadParameterException( 
                new StringBuffer( "Длина пароля не может быть отрицательным числом\n" )
                .append( "Повторите, пожалуйста ввод!" )
                .toString(), 3 
            );
        }
        // Zero is allowed only when no password is required; getPasswordLength then returns 0
        // whatever the spinner shows.
        if( passwNeedChk.isSelected() && pswdLen == 0 ) {
            passwordLengthField.requestFocus();
            throw new BadParameterException( 
                new StringBuffer( "Длина пароля не может быть равна нулю\n" )
                .append( "Повторите, пожалуйста ввод!" )
                .toString(), 3 
            );
        }
        // -- проверка ограничений на длину пароля при необходимости
        if( passwNeedChk.isSelected() && 
            params != null ) {
            // Rejects a length below the policy minimum even though the spinner minimum was raised
            // in restoreState.
            int validLength = params.getPassLength();
            if( pswdLen < validLength ) {
                StringBuffer msg = new StringBuffer( "Длина пароля не может быть меньше " );
                msg.append( validLength );
                msg.append( " символ" );
                // Chooses the Russian plural ending: a minimum of 1 gives "символа", and any other
                // value, such as 6, gives "символов".
                msg.append( validLength == 1? "а": "ов" );
                throw new BadParameterException( msg.toString(), 3 );
            }
        }
    }
    
    
    /**
     * Проверка поля длительности интервала между принудительными сменами 
     * пароля
     * @throws BadParameterException 
     */
    private void checkDayLimit() throws BadParameterException {
        // -- Проверка, что количество дней в допустимых пределах
        if( passwChangeChk.isSelected() ) {
            // Assigned on every path that reaches the negative check below, because the only catch
            // rethrows.
            int dayLimit;
            try {
                dayLimit = daysField.getIntValue();
                // Zero is reported as an empty field, since the spinner has no blank state.
                if( passwChangeChk.isSelected() && dayLimit == 0 ) {
                    daysField.requestFocus();
                    throw new BadParameterException(
                        new StringBuffer( "Поле " )
                        .append( "'Дней между принудительными сменами'" )
                        .append( " не должно быть пустым!" )
                        .toString(),
                        3 
                    );
                }
                // The date text can be empty when periodic change was off at load time and
                // restoreState wrote no date.
                if( passwChangeChk.isSelected() && dateField.getText().length() == 0 ) {
                    dateField.requestFocus();
                    throw new BadParameterException(
                        new StringBuffer( "Поле " )
                        .append( "'Дата окончания срока действия пароля'" )
                        .append( " не должно быть пустым!" )
                        .toString(),
                        3 
                    );
                }
                // The maximum is the policy day limit, or Integer.MAX_VALUE when there is no
                // policy.
                if( dayLimit > daysField.getMaximum() ) {
                    throw new BadParameterException(
                        new StringBuffer( "Установлено ограничение на количество дней - " )
                        .append( daysField.getMaximum() )
                        .append( ".\n" )
                        .append( "Задаваемое количество дней не может быть больше этого значения!" )
                        .toString(),
                        3
                    );
                }
                if( dayLimit > Integer.MAX_VALUE ) {
                    throw new BadParameterException(
                        new StringBuffer( "Значение количаства дней не может быть больше " )
                        .append( Integer.MAX_VALUE )
                        .toString(),
                        3
                    );
                }
                if( params != null ) {
                	// Дата изменения пароля должна быть не позже чем через 
                	// разрешенное число дней от текущей даты.
                    try {
                        Date expirePasswordDay = getExpirePasswordDay();
                        // Example: with a policy limit of 90 days, a date 100 days ahead fails and
                        // a date 60 days ahead passes; the limit is measured from the current
                        // moment.
                        if( expirePasswordDay.after( makeDefaultExpireDate() ) ) {
                            throw new BadParameterException( 
                                    "Заданная дата выходит за разрешенные границы!", 
                                    3 );
                        }
                    }
                    catch( ParseException e ) {
                        // Keeps the parse failure as the cause while giving a readable message.
                        throw (BadParameterException)new BadParameterException( 
                                "Неверный формат даты!", 3 )
                                .initCause( e );
                    }
                }
            }
            catch( NumberFormatException e ) {
                // A NumberFormatException from reading the spinner is wrapped with the day-count
                // field title.
                throw (BadParameterException)new BadParameterException( 
                    new StringBuffer( "Неверный числовой формат в поле \n" )
                    .append( PERIOD_DAYS_TITLE )
                    .toString(),
                    3 
                )
                .initCause( e );
            }
            // Reached only after the try block succeeds.
            if( dayLimit < 0 ) {
                throw new BadParameterException( 
                    new StringBuffer( "Поле " )
                    .append( PERIOD_DAYS_TITLE )
                    .append( "\n не должно иметь отрицательное значение" )
                    .toString()
                );
            }
        }
    }
    
    
    /**
     * Returns null when periodic change is off, and throws ParseException if the text does not
     * match DATE_FORMAT.
     */
    Date getExpirePasswordDay() throws ParseException {
        return passwChangeChk.isSelected()?
                    DATE_FORMAT.parse( dateField.getText() ): null;
    }
    
    
    int getDayLimit() {
        // Yields 0 whenever a password is not required or periodic change is off, whatever the
        // spinner shows.
        return passwNeedChk.isSelected() && passwChangeChk.isSelected()? daysField.getIntValue(): 0;
    }
    
    
    /**
     * Returns the stored array itself; it is null if no password was entered and empty after the
     * need box was cleared.
     */
    char[] getPassword() {
        return password;
    }
    
    
    /**
     * Returns 0 when no password is required, whatever the spinner shows.
     */
    int getPasswordLength() {
        return passwNeedChk.isSelected()? passwordLengthField.getIntValue(): 0;
    }
    
    
    /**
     * Each day-count change rewrites the expiry date as today plus that many days.
     */
    class LengthListener implements ChangeListener {
        public void stateChanged( ChangeEvent evt ) {
            setDate( daysField.getIntValue() );
        }
    }
    
    
    /**
     * Insert, remove and attribute changes all go to processDateSet, which ignores the ones caused
     * by setDate.
     */
    class ChangeDateListener implements DocumentListener {
        
    	public void removeUpdate( DocumentEvent evt ) {
            processDateSet();
        }
    	
        public void insertUpdate( DocumentEvent evt ) {
            processDateSet();
        }
        
        public void changedUpdate( DocumentEvent evt ) {
            processDateSet();
        }
    }
    
    
    class PasswordNeedItemListener implements ItemListener {
        
        public void itemStateChanged( ItemEvent evt ) {
            // Checking the box re-enables fields and demands a new password, which
            // checkPassword then enforces.
            boolean passwNeed = evt.getStateChange() == ItemEvent.SELECTED;
            
            // Clearing the box counts as a valid password state with an empty password and turns
            // off periodic change, so checkPassword passes without opening the dialog.
            if( passwNeed == false ) {
                passwordSet = true;
                password = "".toCharArray();
                passwChangeChk.setSelected( false );
            }
            else {
                passwLengthChanged = true;
                passwordSet = false;
            }
            setFieldsEnable();
        }

    }
    
    
    /**
     * Only refreshes the enabled state; the date and day values are kept while the box is off.
     */
    class PasswordChangeItemListener implements ItemListener {

        public void itemStateChanged( ItemEvent evt ) {
            setFieldsEnable();
        }

    }
    
    
    /**
     * Any change of the minimum length invalidates a password entered earlier, since it may be
     * shorter than the new minimum.
     */
    class ChangePasswordLengthListener implements ChangeListener {

        public void stateChanged( ChangeEvent evt ) {
            passwLengthChanged = true;
            passwordSet = false;
        }
    }
    
    
    class SetPasswordAction implements ActionListener {
        
        
        public void actionPerformed( ActionEvent evt ) {
            try {
                // Checks the length first, so the dialog never opens with a zero, negative or
                // below-policy minimum.
                checkPasswordLength();
                // Passes the current spinner value to the dialog as the required length.
                SetPasswordDlg dlg = new SetPasswordDlg( parent, passwordLengthField.getIntValue(), "com.priretec.ui.SetPasswordDlg.1", null );
                dlg.setVisible( true );
                if( dlg.getReturnStatus() == OKCancelDlg.RET_OK ) {
                    // The password is stored before the uniqueness check. If the check fails, the
                    // previous value is restored and passwordSet is not changed.
                    char[] previous = password;
                    password = dlg.getPassword();
                    // Проверка на уникальность пароля
                    try {
                        checkPasswordUnique();
                    }
                    catch( Exception e ) {
                        password = previous;
                        throw e;
                    }
                    passwordSet = true;
                }
            }
            catch( Exception e ) {
                // Some exceptions have no message, so their toString is shown instead.
                String msg = e.getMessage() != null? e.getMessage(): e.toString();
                JOptionPane.showMessageDialog( 
                    parent, msg, "Ошибка", JOptionPane.ERROR_MESSAGE );
                // The stack trace is logged only at debug level; the user always sees the message
                // box.
                if( Msg.isDebugLevel() ) {
                    Msg.logStackTrace( e );
                }
            }
        }
        
        /**
         * Проверить уникальность пароля (с использованием серверного метода
         * менеджера пользователей).
         * Если пароль ранее использовался - выбросить исключение.
         */
        void checkPasswordUnique() throws Exception {
            // Asks the server-side user manager whether this password was used before for this
            // user; a false answer becomes a BadParameterException.
            if( 
                Session.getCoreManager().getUserManager()
                .isPasswordUnique( user, password ) == false ) {
                throw new BadParameterException( 
                       "Пароль ранее использовался!\n" +
                       "Необходимо переустановить пароль." );
            }                 
        }

    }
    
    
    /**
     * Opens a modal calendar and turns the chosen date into a day count; the date text is then
     * rewritten through LengthListener.
     */
    class CalendarAction extends IconAction {

        private static final long serialVersionUID = -9180995591725047676L;

        public CalendarAction() {
            super( null, "Календарь", "com/priretec/ui/image/", "calendar.gif" );
        }
    
        public void actionPerformed( ActionEvent event ) {
            Window parent = UITools.getComponentOwner( dateField );
            CalendarDialog dlg;
            // CalendarDialog needs its owner typed as Frame or Dialog, so the window that owns the
            // date field decides which constructor is used.
            if( parent instanceof Frame ) {
                dlg = new CalendarDialog( (Frame) parent, true );
            }
            else {
                dlg = new CalendarDialog( (Dialog) parent, true );
            }
            String s = dateField.getText();
            // The calendar opens on the current date text when it parses; unreadable text leaves
            // the calendar's own start date in place.
            if( s.length() != 0 ) {
                try {
                    Date date = DATE_FORMAT.parse( s );
                    dlg.setDate( date );
                }
                catch( Exception ignore ) {
                    ;
                }
            }
            dlg.setVisible( true );
            
            if( dlg.getReturnStatus() == CalendarPanelEx.RET_OK ) {
                Date date = dlg.getDate();
                // Only the day spinner is set here; its change listener then calls setDate, whose
                // Math.abs turns a negative count into a date in the future.
                int len = (int)CalendarTools.getDaysBetween( date, new Date() );                
                daysField.setValue( len );
            }
        }
    }

}
