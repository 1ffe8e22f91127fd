/*
 * Lays out a year calendar for editing an Agenda. A control bar at the top holds a weekly schedule
 * chooser and a year editor. Below it, twelve month grids of day buttons use text color to show
 * whether each day is an edited workday, a holiday or a regular workday. Edits are announced as
 * this panel's own property change events ("agenda", "year", "weekly", "daily", "day"), which the
 * panel also listens to, answering by rebuilding the chooser and the month grids or by recoloring
 * one day. The weekly and daily actions open editor dialogs and write OK results into the cloned
 * agenda; a popup menu shared by all day buttons makes one day a workday, a holiday, a custom work
 * time or the default again. Load and save only forward their event to registered listeners, and
 * the shown year and each dialog's state live in the Properties handed to restoreState.
 */
package com.priretec.ui.agenda;

import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.agenda.model.Agenda;
import com.priretec.ui.agenda.model.DailySchedule;
import com.priretec.ui.agenda.model.EditedDailySchedule;
import com.priretec.ui.agenda.model.WeeklySchedule;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.help.HelpBroker;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

public class AgendaEditor extends JPanel implements IStateable, IReactionContent, ActionListener, PropertyChangeListener {
    /**
     * Read from the look and feel once, when the class loads; regular workdays use this color, so
     * they look like plain buttons.
     */
    public static final Color DEFAULT_FOREGROUND = UIManager.getColor("Button.foreground"); //$NON-NLS-1$
    /**
     * Colors chosen by getColor: blue marks a day with an edited workday schedule, and red marks
     * any day that is not a workday.
     */
    public static final Color EDITED_FOREGROUND = Color.BLUE;
    public static final Color HOLIDAY_FOREGROUND = Color.RED;
    public static final Color WORKDAY_FOREGROUND = DEFAULT_FOREGROUND;
    private static final long serialVersionUID = -968436737634914700L;
    private static final Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);
    private static final Insets FIVE_INSETS = new Insets(5, 5, 5, 5);
    /**
     * Shared by the day button tooltips and the work time dialog title; gives the day, the full
     * month name and a four-digit year.
     */
    private static final DateFormat ddMMMMMyyyyFormat = new SimpleDateFormat("dd MMMMM yyyy"); //$NON-NLS-1$
    /**
     * Always a clone of the agenda given to setAgenda; every edit made in this panel changes this
     * copy.
     */
    private Agenda agenda;
    private ActionList actionList, popupActionList;
    private Action weeklyAction, dailyAction, loadAction, saveAction;
    /**
     * Kept apart from the actions, so load and save only notify outside listeners registered
     * through the add methods below.
     */
    private EventListenerList loadListenerList, saveListenerList;
    private YearEditor yearEditor;
    private JComboBox chooserComboBox;
    /**
     * Indexed by Calendar month constant, 0 for January to 11 for December, which updateDayButton
     * relies on.
     */
    private DaysOfMonthPanel[] monthPanels;
    /**
     * Set by restoreState; each dialog stores its own state in the same Properties under stateName
     * plus "." plus the dialog class name.
     */
    private Properties state;
    private String stateName;
    /**
     * Passed to every dialog, together with a help ID made of the dialog class name plus "helpID".
     */
    private final HelpBroker helpBroker;

    public AgendaEditor(final Agenda agenda, final HelpBroker helpBroker) {
        super(new GridBagLayout());
        this.helpBroker = helpBroker;
        // Registered before anything fires, so the "agenda" event sent by setAgenda at the end of
        // the constructor already refreshes the chooser and the month grids.
        addPropertyChangeListener(this);
        // Initialize
        weeklyAction = new WeeklyAction();
        dailyAction = new DailyAction();
        loadAction = new LoadAction();
        saveAction = new SaveAction();
        loadListenerList = new EventListenerList();
        saveListenerList = new EventListenerList();
        // Create action lists
        actionList = createActionList(weeklyAction, dailyAction, loadAction, saveAction);
        popupActionList = createPopupActionList();
        // One popup menu serves all 504 day buttons (12 panels of 42); popupActionPerformed finds
        // the clicked day through the menu's invoker.
        JPopupMenu popupMenu = createPopupMenu(popupActionList);
        // Create widgets
        chooserComboBox = createChooserComboBoxComboBox();
        yearEditor = createYearEditor();
        JLabel[] monthLabels = createMonthLabels();
        monthPanels = createDayOfMonthPanels(popupMenu);
        // Create panels
        JPanel controlPanel = createControlPanel(chooserComboBox, yearEditor);
        JPanel monthsPanel = createMonthsPanel(monthLabels, monthPanels);
        // Add controls
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 2;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        // Row 0 holds the control bar, stretched horizontally only; row 1 holds the scrolled month
        // grid, which also takes all extra height.
        add(controlPanel, c);
        c.fill = GridBagConstraints.BOTH;
        c.gridy = 1;
        c.weighty = 1.0;
        add(new JScrollPane(monthsPanel), c);
        // Must come after the widgets exist, since the "agenda" event it fires rebuilds
        // chooserComboBox and monthPanels.
        setAgenda(agenda);
        // Starts on the current year. This panel listens to the year editor, and propertyChange
        // rebuilds the month panels on a "year" event; restoreState may later move the editor to a
        // stored year.
        yearEditor.setYear(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        // Overridden only to make the inherited protected method public; the behavior is
        // unchanged.
        super.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Disables the toolbar and popup actions as well as the widgets, so neither the menus nor
        // the calendar can start an edit while the panel is disabled.
        actionList.setEnabled(enabled);
        popupActionList.setEnabled(enabled);
        yearEditor.setEnabled(enabled);
        chooserComboBox.setEnabled(enabled);
        // Enable/disable child components too
        for (DaysOfMonthPanel p : monthPanels) {
            p.setEnabled(enabled);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreState(final Properties prop, final String part) {
        // Keeps the Properties object and prefix for dialogs opened later, which read and write
        // their state there.
        state = prop;
        stateName = part;
        try {
            // The key is part plus ".year". A missing key or a value that is not a number throws;
            // the exception is caught and the year stays as it was.
            yearEditor.setYear(Integer.valueOf(prop.getProperty(part + ".year"))); //$NON-NLS-1$
        } catch (Exception e) {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveState(final Properties prop, final String part) {
        // Only the year is written here; dialog states go into the stored Properties as each
        // dialog closes.
        prop.setProperty(part + ".year", String.valueOf(yearEditor.getYear())); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionList getActionList() {
        return actionList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        String action = e.getActionCommand();
        // Main panel
        if ("comboBoxChanged".equals(action)) { //$NON-NLS-1$
            updateMonthPanels();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Receives every property change of this panel, including those it fires after its own
        // edits. "agenda" and "weekly" change the schedule list, so the chooser labels are rebuilt
        // before recoloring. "year" and "daily" only need the grids, and "day" recolors one
        // button, taking the changed Calendar from the event's new value.
        String action = evt.getPropertyName();
        if ("agenda".equals(action)) { //$NON-NLS-1$
            updateChooserComboBox();
            updateMonthPanels();
        } else if ("year".equals(action)) { //$NON-NLS-1$
            updateMonthPanels();
        } else if ("day".equals(action)) { //$NON-NLS-1$
            updateDayButton((Calendar) evt.getNewValue());
        } else if ("daily".equals(action)) { //$NON-NLS-1$
            updateMonthPanels();
        } else if ("weekly".equals(action)) { //$NON-NLS-1$
            updateChooserComboBox();
            updateMonthPanels();
        }
    }

    public Agenda getAgenda() {
        return agenda;
    }

    public void setAgenda(final Agenda agenda) {
        // Stores a clone, so later edits here go to the panel's own copy; getAgenda returns that
        // copy.
        this.agenda = (Agenda) agenda.clone();
        firePropertyChange("agenda", null, this.agenda); //$NON-NLS-1$
    }

    /**
     * Holds the same weekly and daily actions as the main list, without load and save, in a new
     * list on each call.
     */
    public ActionList getActionListWithoutStorageActions() {
        ActionList actionList = new ActionList();
        actionList.addAction(weeklyAction);
        actionList.addAction(dailyAction);
        return actionList;
    }

    public YearEditor getYearEditor() {
        return yearEditor;
    }

    public JComboBox getChooserComboBox() {
        return chooserComboBox;
    }

    /**
     * Load listeners receive the load action's event when it fires; the editor itself performs no
     * loading.
     */
    public void addLoadActionListener(final ActionListener l) {
        loadListenerList.add(ActionListener.class, l);
    }

    public void removeLoadActionListener(final ActionListener l) {
        loadListenerList.remove(ActionListener.class, l);
    }

    public ActionListener[] getLoadActionListeners() {
        return loadListenerList.getListeners(ActionListener.class);
    }

    /**
     * Save listeners receive the save action's event; the editor itself writes nothing.
     */
    public void addSaveActionListener(final ActionListener l) {
        saveListenerList.add(ActionListener.class, l);
    }

    public void removeSaveActionListener(final ActionListener l) {
        saveListenerList.remove(ActionListener.class, l);
    }

    public ActionListener[] getSaveActionListeners() {
        return saveListenerList.getListeners(ActionListener.class);
    }

    private WeeklySchedule getSelectedSchedule() {
        // Chooser entries are built in the order of agenda.getSchedules, so the selected index
        // names the matching schedule.
        return agenda.getSchedule(chooserComboBox.getSelectedIndex());
    }

    /**
     * Resolves a day's color in three steps. An edited daily schedule wins: blue for a workday,
     * red otherwise. Next comes the selected weekly schedule's entry for that weekday, giving the
     * default color or red. Last comes the agenda's default weekly schedule, where a missing entry
     * also counts as a holiday. For example, a Saturday with no edit and no entry in the selected
     * schedule takes the default schedule's Saturday, and is red if that is null or not a workday.
     */
    private Color getColor(final Calendar calendar) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; it is the key passed to
        // getDailySchedule here.
        int dow = calendar.get(Calendar.DAY_OF_WEEK);
        DailySchedule editedDaily = agenda.getEdited(calendar);
        if (editedDaily != null) {
            return editedDaily.isWorkday() ? EDITED_FOREGROUND : HOLIDAY_FOREGROUND;
        }
        WeeklySchedule weekly = getSelectedSchedule();
        if (weekly != null) {
            DailySchedule daily = weekly.getDailySchedule(dow);
            if (daily != null) {
                return daily.isWorkday() ? WORKDAY_FOREGROUND : HOLIDAY_FOREGROUND;
            }
        }
        DailySchedule daily = agenda.getDefaultWeeklySchedule().getDailySchedule(dow);
        return daily == null || !daily.isWorkday() ? HOLIDAY_FOREGROUND : WORKDAY_FOREGROUND;
    }

    private void weeklyActionPerformed() {
        WeeklySchedule defaultSchedule = agenda.getDefaultWeeklySchedule();
        // The schedules are copied into a new list before being handed to the dialog.
        List<WeeklySchedule> schedules = new ArrayList<WeeklySchedule>(agenda.getSchedules());
        Window w = UITools.getComponentOwner(this);
        String title = Messages.getString("WeeklySchedulesEditorJDialog.title"); //$NON-NLS-1$
        WeeklySchedulesEditorJDialog dialog = new WeeklySchedulesEditorJDialog(w, title,
                WeeklySchedulesEditorJDialog.class.getName() + "helpID", helpBroker, //$NON-NLS-1$
                defaultSchedule, schedules);
        dialog.pack();
        dialog.setLocationRelativeTo(w);
        // Dialog state is restored before showing and saved after setVisible(true) returns, under
        // a key for each dialog class.
        dialog.restoreState(state, stateName + "." + dialog.getClass().getName()); //$NON-NLS-1$
        dialog.setVisible(true);
        dialog.saveState(state, stateName + "." + dialog.getClass().getName()); //$NON-NLS-1$
        // The edited schedules are taken over only on OK, and the "weekly" event then relabels the
        // chooser and recolors every month; on cancel the agenda is untouched.
        if (dialog.getReturnStatus() == OKCancelDlg.RET_OK) {
            agenda.setSchedules(dialog.getEditor().getSchedules());
            firePropertyChange("weekly", null, agenda); //$NON-NLS-1$
        }
    }

    private void dailyActionPerformed() {
        // The default weekly schedule's Monday serves as the dialog's template daily schedule, as
        // in the workday and work time popup actions.
        DailySchedule defaultSchedule = agenda.getDefaultWeeklySchedule().getDailySchedule(Calendar.MONDAY);
        Map<Calendar, DailySchedule> edited = agenda.getEdited();
        // The agenda's edited map is turned into a list of date and schedule pairs, the form the
        // dialog edits.
        List<EditedDailySchedule> schedules = new ArrayList<EditedDailySchedule>(edited.size());
        for (Calendar calendar : edited.keySet()) {
            schedules.add(new EditedDailySchedule(calendar, edited.get(calendar)));
        }
        Window w = UITools.getComponentOwner(this);
        String title = Messages.getString("EditedDailySchedulesEditorJDialog.title"); //$NON-NLS-1$
        EditedDailySchedulesEditorJDialog dialog = new EditedDailySchedulesEditorJDialog(w, title,
                EditedDailySchedulesEditorJDialog.class.getName() + "helpID", helpBroker, //$NON-NLS-1$
                defaultSchedule, schedules);
        dialog.pack();
        dialog.setLocationRelativeTo(w);
        dialog.restoreState(state, stateName + "." + dialog.getClass().getName()); //$NON-NLS-1$
        dialog.setVisible(true);
        dialog.saveState(state, stateName + "." + dialog.getClass().getName()); //$NON-NLS-1$
        // Apply ?
        if (dialog.getReturnStatus() == OKCancelDlg.RET_OK) {
            schedules = dialog.getEditor().getSchedules();
            // Save edited daily schedules
            edited = new TreeMap<Calendar, DailySchedule>();
            for (EditedDailySchedule s : schedules) {
                edited.put(s.getCalendar(), s.getSchedule());
            }
            agenda.setEdited(edited);
            // "daily" rebuilds all month grids, since any number of days may have changed.
            firePropertyChange("daily", null, agenda); //$NON-NLS-1$
        }
    }

    private void loadActionPerformed(final ActionEvent e) {
        Object[] listeners = loadListenerList.getListenerList();
        // Process the listeners last to first, notifying those that are
        // interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(e);
            }
        }
    }

    private void saveActionPerformed(final ActionEvent e) {
        Object[] listeners = saveListenerList.getListenerList();
        // Process the listeners last to first, notifying those that are
        // interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(e);
            }
        }
    }

    private void popupActionPerformed(final ActionEvent e, final String command) {
        // The source is the popup menu item. Its parent is the shared popup menu, and the menu's
        // invoker is the right-clicked day button, which supplies the day to edit.
        JMenuItem item = (JMenuItem) e.getSource();
        JPopupMenu popupMenu = (JPopupMenu) item.getParent();
        DayButton button = (DayButton) popupMenu.getInvoker();
        Calendar calendar = button.getCalendar();
        // command is fixed for each PopupAction when the popup action list is built.
        if (PopupAction.WORKDAY_ACTION.equals(command)) {
            workdayActionPerformed(calendar);
        } else if (PopupAction.HOLIDAY_ACTION.equals(command)) {
            holidayActionPerformed(calendar);
        } else if (PopupAction.WORKTIME_ACTION.equals(command)) {
            worktimeActionPerformed(calendar);
        } else if (PopupAction.DEFAULTS_ACTION.equals(command)) {
            defaultsActionPerformed(calendar);
        }
    }

    private void workdayActionPerformed(final Calendar calendar) {
        WeeklySchedule defaultWeekly = agenda.getDefaultWeeklySchedule();
        // The default Monday is the workday template; when the default week has none, a new
        // DailySchedule(true) is used.
        DailySchedule daily = defaultWeekly.getDailySchedule(Calendar.MONDAY);
        if (daily == null) {
            daily = new DailySchedule(true);
        }
        // A clone is stored, so the edited day does not share its object with the default weekly
        // schedule.
        agenda.setEdited(calendar, (DailySchedule) daily.clone());
        // "day" recolors only the matching button, inside the month panel of that date.
        firePropertyChange("day", null, calendar); //$NON-NLS-1$
    }

    private void holidayActionPerformed(final Calendar calendar) {
        // Stores a newly constructed DailySchedule for the day, in place of any earlier edit.
        agenda.setEdited(calendar, new DailySchedule());
        firePropertyChange("day", null, calendar); //$NON-NLS-1$
    }

    private void worktimeActionPerformed(final Calendar calendar) {
        int dow = calendar.get(Calendar.DAY_OF_WEEK);
        WeeklySchedule defaultWeekly = agenda.getDefaultWeeklySchedule();
        // As in workdayActionPerformed, the default Monday is the template, here falling back to
        // new DailySchedule() when absent; the dialog receives it as its default.
        DailySchedule defaultDaily = defaultWeekly.getDailySchedule(Calendar.MONDAY);
        if (defaultDaily == null) {
            defaultDaily = new DailySchedule();
        }
        DailySchedule daily = agenda.getEdited(calendar);
        // An existing edited workday is the starting point; no edit, or an edited holiday, starts
        // from a clone of the template. Either way it is marked as a workday before the dialog
        // opens.
        if (daily == null || !daily.isWorkday()) {
            daily = (DailySchedule) defaultDaily.clone();
        }
        daily.setWorkday(true);
        // The title is the formatted date, then ", " and the full weekday name; getWeekdays is
        // indexed by DAY_OF_WEEK values 1 to 7, so dow picks the right entry.
        String title = ddMMMMMyyyyFormat.format(calendar.getTime()) + ", " //$NON-NLS-1$
                + DateFormatSymbols.getInstance().getWeekdays()[dow];
        // Edit daily schedule dialog
        Window w = UITools.getComponentOwner(this);
        DailyScheduleEditorJDialog dialog = new DailyScheduleEditorJDialog(w, title,
                DailyScheduleEditorJDialog.class.getName() + "helpID", helpBroker, //$NON-NLS-1$
                defaultDaily, daily);
        dialog.pack();
        dialog.setLocationRelativeTo(w);
        dialog.restoreState(state, stateName + "." + dialog.getClass().getName()); //$NON-NLS-1$
        dialog.setVisible(true);
        dialog.saveState(state, stateName + "." + dialog.getClass().getName()); //$NON-NLS-1$
        // Apply ?
        if (dialog.getReturnStatus() == OKCancelDlg.RET_OK) {
            daily = dialog.getEditor().getSchedule();
            agenda.setEdited(calendar, daily);
            firePropertyChange("day", null, calendar); //$NON-NLS-1$
        }
    }

    private void defaultsActionPerformed(final Calendar calendar) {
        // Removing the edit lets getColor fall back to the weekly schedules for this day.
        agenda.removeEdited(calendar);
        firePropertyChange("day", null, calendar); //$NON-NLS-1$
    }

    private void updateChooserComboBox() {
        DefaultComboBoxModel model = (DefaultComboBoxModel) chooserComboBox.getModel();
        // Clearing and refilling the model keeps one entry per schedule in getSchedules order,
        // which getSelectedSchedule depends on.
        model.removeAllElements();
        String pattern = Messages.getString("AgendaEditor.WeekSchedule.name"); //$NON-NLS-1$
        Collection<WeeklySchedule> schedules = agenda.getSchedules();
        for (WeeklySchedule s : schedules) {
            Date beginning = s.getBeginningDate();
            Date ending = agenda.getScheduleEndingDate(s);
            // Unknown beginning or ending dates show as "?". Both dates use
            // WeeklySchedule.BEGINNING_FORMAT and go into the message pattern as arguments 0 and
            // 1.
            String b = beginning == null ? "?" : WeeklySchedule.BEGINNING_FORMAT.format(beginning);
            String e = ending == null ? "?" : WeeklySchedule.BEGINNING_FORMAT.format(ending);
            String name = MessageFormat.format(pattern, b, e);
            model.addElement(name);
        }
    }

    private void updateMonthPanels() {
        for (DaysOfMonthPanel p : monthPanels) {
            // Setting the year on each panel rebuilds its 42 buttons and recolors every day from
            // the current agenda and chooser selection.
            p.setYear(yearEditor.getYear());
        }
    }

    private void updateDayButton(final Calendar calendar) {
        // Calendar.MONTH is 0 to 11, matching the monthPanels index.
        monthPanels[calendar.get(Calendar.MONTH)].updateDayButton(calendar);
    }

    private ActionList createActionList(final Action weeklyAction, final Action dailyAction, final Action loadAction,
            final Action saveAction) {
        ActionList actionList = new ActionList();
        actionList.addAction(weeklyAction);
        actionList.addAction(dailyAction);
        actionList.addAction(loadAction);
        actionList.addAction(saveAction);
        return actionList;
    }

    private ActionList createPopupActionList() {
        ActionList actionList = new ActionList();
        actionList.addAction(new PopupAction(PopupAction.WORKDAY_ACTION, Messages
                .getString("AgendaEditor.WorkdayAction.title"), //$NON-NLS-1$
                Messages.getString("AgendaEditor.WorkdayAction.tooltip"))); //$NON-NLS-1$
        actionList.addAction(new PopupAction(PopupAction.HOLIDAY_ACTION, Messages
                .getString("AgendaEditor.HolidayAction.title"), //$NON-NLS-1$
                Messages.getString("AgendaEditor.HolidayAction.tooltip"))); //$NON-NLS-1$
        actionList.addAction(new PopupAction(PopupAction.WORKTIME_ACTION, Messages
                .getString("AgendaEditor.WorktimeAction.title"), //$NON-NLS-1$
                Messages.getString("AgendaEditor.WorktimeAction.tooltip"))); //$NON-NLS-1$
        actionList.addAction(new PopupAction(PopupAction.DEFAULTS_ACTION, Messages
                .getString("AgendaEditor.DefaultsAction.title"), //$NON-NLS-1$
                Messages.getString("AgendaEditor.DefaultsAction.tooltip"))); //$NON-NLS-1$
        return actionList;
    }

    private JPopupMenu createPopupMenu(final ActionList popupActions) {
        JPopupMenu popupMenu = new JPopupMenu();
        popupActions.addToPopupMenu(popupMenu);
        return popupMenu;
    }

    private JComboBox createChooserComboBoxComboBox() {
        JComboBox comboBox = new JComboBox();
        // The chooser's action events reach this editor's actionPerformed.
        comboBox.addActionListener(this);
        return comboBox;
    }

    private YearEditor createYearEditor() {
        YearEditor yearEditor = new YearEditor();
        // The year editor's property changes reach this editor's propertyChange.
        yearEditor.addPropertyChangeListener(this);
        return yearEditor;
    }

    private JLabel[] createMonthLabels() {
        // getMonths can hold a thirteenth entry for calendars with thirteen months; only the first
        // twelve are used, with index 0 as January.
        String[] monthNames = DateFormatSymbols.getInstance().getMonths();
        JLabel[] monthLabels = new JLabel[12];
        for (int i = 0; i < monthLabels.length; i++) {
            monthLabels[i] = new JLabel(monthNames[i]);
            monthLabels[i].setHorizontalAlignment(SwingConstants.CENTER);
        }
        return monthLabels;
    }

    private DaysOfMonthPanel[] createDayOfMonthPanels(final JPopupMenu popupMenu) {
        // Each panel is stored at its Calendar month constant, so index and month agree.
        DaysOfMonthPanel[] panels = new DaysOfMonthPanel[12];
        panels[Calendar.JANUARY] = new DaysOfMonthPanel(Calendar.JANUARY, popupMenu);
        panels[Calendar.FEBRUARY] = new DaysOfMonthPanel(Calendar.FEBRUARY, popupMenu);
        panels[Calendar.MARCH] = new DaysOfMonthPanel(Calendar.MARCH, popupMenu);
        panels[Calendar.APRIL] = new DaysOfMonthPanel(Calendar.APRIL, popupMenu);
        panels[Calendar.MAY] = new DaysOfMonthPanel(Calendar.MAY, popupMenu);
        panels[Calendar.JUNE] = new DaysOfMonthPanel(Calendar.JUNE, popupMenu);
        panels[Calendar.JULY] = new DaysOfMonthPanel(Calendar.JULY, popupMenu);
        panels[Calendar.AUGUST] = new DaysOfMonthPanel(Calendar.AUGUST, popupMenu);
        panels[Calendar.SEPTEMBER] = new DaysOfMonthPanel(Calendar.SEPTEMBER, popupMenu);
        panels[Calendar.OCTOBER] = new DaysOfMonthPanel(Calendar.OCTOBER, popupMenu);
        panels[Calendar.NOVEMBER] = new DaysOfMonthPanel(Calendar.NOVEMBER, popupMenu);
        panels[Calendar.DECEMBER] = new DaysOfMonthPanel(Calendar.DECEMBER, popupMenu);
        return panels;
    }

    private JPanel createControlPanel(final JComboBox chooserComboBox, final YearEditor yearEditor) {
        JPanel controlPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = FIVE_INSETS;
        controlPanel.add(chooserComboBox, c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        // An empty panel with weightx 1 takes all spare width, pushing the chooser to the west
        // edge and the year editor to the east; REMAINDER then ends the row.
        controlPanel.add(new JPanel(), c);
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0.0;
        controlPanel.add(yearEditor, c);
        return controlPanel;
    }

    private JPanel createMonthsPanel(final JLabel[] monthLabels, final DaysOfMonthPanel[] monthPanels) {
        GridBagConstraints c = new GridBagConstraints();
        // Create months panel
        JPanel monthsPanel = new JPanel(new GridBagLayout());
        // Cloned because the loop below changes top and bottom in place, which would otherwise
        // alter the shared static FIVE_INSETS.
        c.insets = (Insets) FIVE_INSETS.clone();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        int y = 0;
        for (int i = 0; i < monthPanels.length; i++) {
            // Four months per row, each taking two grid rows: the name above and the days below. y
            // grows by two at the start of each row, so i = 0 puts January's name in row 1 and its
            // days in row 2, i = 4 uses rows 3 and 4, and i = 8 uses rows 5 and 6.
            int x = i % 4;
            y = x == 0 ? y + 2 : y;
            c.gridx = x;
            c.gridy = y - 1;
            // The name gets no gap below and the day grid no gap above, so each name sits against
            // its month.
            c.insets.bottom = 0;
            c.insets.top = 5;
            monthsPanel.add(monthLabels[i], c);
            c.gridy = y;
            c.insets.bottom = 5;
            c.insets.top = 0;
            monthsPanel.add(monthPanels[i], c);
        }
        return monthsPanel;
    }

    /**
     * Toolbar action that opens the weekly schedules dialog through weeklyActionPerformed.
     */
    private class WeeklyAction extends IconAction {
        private static final long serialVersionUID = 200075352998158327L;

        private WeeklyAction() {
            super(Messages.getString("AgendaEditor.WeeklyAction.title"), Messages.getString("AgendaEditor.WeeklyAction.tooltip"), //$NON-NLS-1$ //$NON-NLS-2$
                    "com/priretec/ui/image/", "property.gif");
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            weeklyActionPerformed();
        }
    }

    /**
     * Toolbar action that opens the dialog of edited days through dailyActionPerformed.
     */
    private class DailyAction extends IconAction {
        private static final long serialVersionUID = 1525615891213633278L;

        private DailyAction() {
            super(Messages.getString("AgendaEditor.DailyAction.title"), Messages.getString("AgendaEditor.DailyAction.tooltip"), //$NON-NLS-1$ //$NON-NLS-2$
                    "com/priretec/ui/image/", "property.gif");
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            dailyActionPerformed();
        }
    }

    /**
     * Toolbar action that hands its event to the load listeners.
     */
    private class LoadAction extends IconAction {
        private static final long serialVersionUID = 781248003253403023L;

        private LoadAction() {
            super(Messages.getString("AgendaEditor.LoadAction.title"), Messages.getString("AgendaEditor.LoadAction.tooltip"), //$NON-NLS-1$ //$NON-NLS-2$
                    "com/priretec/ui/image/", "reload.gif");
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            loadActionPerformed(e);
        }
    }

    /**
     * Toolbar action that hands its event to the save listeners.
     */
    private class SaveAction extends IconAction {
        private static final long serialVersionUID = 3801586865425478916L;

        private SaveAction() {
            super(Messages.getString("AgendaEditor.SaveAction.title"), Messages.getString("AgendaEditor.SaveAction.tooltip"), //$NON-NLS-1$ //$NON-NLS-2$
                    "com/priretec/ui/image/", "save.gif");
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            saveActionPerformed(e);
        }
    }

    /**
     * A day cell in a month grid; holds the calendar of its date, or null when the cell is unused
     * padding.
     */
    private class DayButton extends JButton {
        private Calendar calendar;

        public Calendar getCalendar() {
            return calendar;
        }

        public void setCalendar(final Calendar calendar) {
            // A null calendar clears the text and tooltip; otherwise the text is the day of month
            // and the tooltip is the full date.
            setText(calendar == null ? "" : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))); //$NON-NLS-1$
            setToolTipText(calendar == null ? "" : ddMMMMMyyyyFormat.format(calendar.getTime())); //$NON-NLS-1$
            this.calendar = calendar;
        }
    }

    /**
     * One month shown as a 7 by 7 grid: a row of seven weekday names, then 42 day buttons, enough
     * for six weeks. Its calendar stays on day 1 of its month between updates, and the year comes
     * from outside through setYear.
     */
    private class DaysOfMonthPanel extends JPanel {
        /**
         * Starts from the current date; the constructor moves it to the given month, day 1, at
         * midnight, and the year stays current until setYear.
         */
        private Calendar calendar = Calendar.getInstance();
        private DayButton[] dayButtons;

        private DaysOfMonthPanel(final int month, final JPopupMenu popupMenu) {
            super(new GridLayout(7, 7, 3, 3));
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Zeroing the time puts each button's calendar clone at midnight of its day.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            JLabel[] dayLabels = createDayLabels();
            dayButtons = createDayButtons(popupMenu);
            // Labels are added first and fill the first row of the GridLayout; the buttons follow,
            // row by row.
            for (JLabel dayNameLabel : dayLabels) {
                add(dayNameLabel);
            }
            for (DayButton dayButton : dayButtons) {
                add(dayButton);
            }
        }

        @Override
        public void setEnabled(final boolean enabled) {
            super.setEnabled(enabled);
            for (DayButton b : dayButtons) {
                b.setEnabled(enabled);
            }
        }

        /**
         * Changes only the year; the month and day 1 stay, so updateDayButtons sees the first of
         * this month in the new year.
         */
        public void setYear(final int year) {
            calendar.set(Calendar.YEAR, year);
            updateDayButtons();
        }

        private void updateDayButtons() {
            // Update day buttons
            int firstDay = getFirstDay();
            int daysCount = getDaysCount();
            int day = 1;
            for (int i = 0; i < dayButtons.length; i++) {
                DayButton dayButton = dayButtons[i];
                // Example: with firstDay 2 and a 30-day month, buttons 2 to 31 show days 1 to 30,
                // while buttons 0, 1 and 32 to 41 are hidden.
                if (i >= firstDay && day <= daysCount) {
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    // Each button gets its own clone, because the panel calendar moves on to the
                    // next day; the color is computed from the panel calendar while it still
                    // points at this day.
                    dayButton.setCalendar((Calendar) calendar.clone());
                    dayButton.setForeground(getColor(calendar));
                    dayButton.setVisible(true);
                    day++;
                } else {
                    dayButton.setCalendar(null);
                    dayButton.setVisible(false);
                }
            }
            // Resets to day 1, so getFirstDay and the next update again read the first of the
            // month.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }

        /**
         * Matches on day of month alone, since the caller already picked the panel for the event's
         * month; hidden cells have a null calendar and are skipped.
         */
        private void updateDayButton(final Calendar calendar) {
            for (DayButton dayButton : dayButtons) {
                if (dayButton.getCalendar() != null
                        && dayButton.getCalendar().get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                    dayButton.setForeground(getColor(calendar));
                }
            }
        }

        /**
         * Counts the cells between the locale's first weekday and the weekday of day 1, adding 7
         * when negative. With Monday first (2) and day 1 on a Sunday (1), the result is -1 + 7 =
         * 6, the last column.
         */
        private int getFirstDay() {
            int firstDayOfWeek = calendar.getFirstDayOfWeek();
            int firstDay = calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek;
            if (firstDay < 0) {
                firstDay += 7;
            }
            return firstDay;
        }

        private int getDaysCount() {
            // The length of the month in the panel's year, for example 29 for February in a leap
            // year.
            return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        private JLabel[] createDayLabels() {
            // getShortWeekdays is indexed by DAY_OF_WEEK 1 to 7, with index 0 unused.
            String[] dayNames = DateFormatSymbols.getInstance().getShortWeekdays();
            JLabel[] dayLabels = new JLabel[7];
            int firstDayOfWeek = calendar.getFirstDayOfWeek();
            for (int i = 0; i < dayLabels.length; i++) {
                // Rotates the names to start at the locale's first weekday, wrapping past SATURDAY
                // (7) back to SUNDAY (1): with Monday first, i = 0 gives 2 and i = 6 gives 8 - 7 =
                // 1.
                int j = i + firstDayOfWeek;
                j = j > Calendar.SATURDAY ? j - Calendar.SATURDAY : j;
                dayLabels[i] = new JLabel(dayNames[j]);
                dayLabels[i].setHorizontalAlignment(SwingConstants.CENTER);
            }
            return dayLabels;
        }

        private DayButton[] createDayButtons(final JPopupMenu popupMenu) {
            // 42 cells fit any month: at most 6 blank cells plus 31 days makes 37, within six rows
            // of seven.
            DayButton[] dayButtons = new DayButton[42];
            for (int i = 0; i < dayButtons.length; i++) {
                dayButtons[i] = createDayButton();
                // Every button shares the same popup menu, which records the button it was shown
                // on as its invoker.
                dayButtons[i].setComponentPopupMenu(popupMenu);
            }
            return dayButtons;
        }

        private DayButton createDayButton() {
            DayButton button = new DayButton();
            button.setHorizontalAlignment(SwingConstants.RIGHT);
            button.setMargin(EMPTY_INSETS);
            return button;
        }
    }

    /**
     * Popup menu action for one day; its command picks the branch taken in popupActionPerformed.
     */
    private class PopupAction extends IconAction {
        private static final long serialVersionUID = 3842048223168142102L;
        private static final String WORKDAY_ACTION = "workday", HOLIDAY_ACTION = "holiday", WORKTIME_ACTION = "worktime", DEFAULTS_ACTION = "defaults";
        private String command;

        private PopupAction(final String command, final String name, final String tooltip) {
            // Built with a name and tooltip only, without an icon image.
            super(name, tooltip);
            this.command = command;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            popupActionPerformed(e, command);
        }
    }
}
