/*
 * Builds a Swing panel where a date and time pattern for SimpleDateFormat is assembled from
 * free-text fields (prefix, delimiters, postfix) and combo boxes (day, month, year, hour, minute,
 * second). A single ExampleCalculator listens to every control; each edit recomposes the pattern
 * into formatPattern and shows the current time formatted with it, or shows an error and empties
 * the pattern. setFormatPattern goes the other way: it splits a pattern with a regular expression
 * into twelve groups and pushes them into the controls. Because pushing values into the controls
 * can fire the listener, the stored pattern then becomes whatever the controls recompose.
 */
package com.priretec.ui.format;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Панель редактирования формата для дат
 * 
 */
public class DateFormatEditPanel extends AbstractFormatEditPanel {

  // регулярное выражение для разбора формата даты:
  //    1-ая группа (0 или более не dMykms символов)
  //    2-ая группа (0 или более символов 'd')
  //    3-я группа (0 или более не dMykms символов)
  //    4-ая группа (0 или более символов 'M')
  //    5-я группа (0 или более не dMykms символов)
  //    6-ая группа (0 или более символов 'y')
  //    7-я группа (0 или более не dMykms символов)
  //    8-ая группа (0 или более символов 'k')
  //    9-я группа (0 или более не dMykms символов)
  //   10-ая группа (0 или более символов 'm')
  //   11-я группа (0 или более не dMykms символов)
  //   12-ая группа (0 или более символов 's')
  private static final String REGULAR_EXPRESSION = "([^dMykms]*)(d*)([^dMykms]*)(M*)([^dMykms]*)(y*)([^dMykms]*)(k*)([^dMykms]*)(m*)([^dMykms]*)(s*)";
  /**
   * Every group can match empty, so find() always succeeds at offset 0 and only a leading part in
   * the fixed order d, M, y, k, m, s is taken. For "dd.MM.yyyy kk:mm" the groups are "", "dd",
   * ".", "MM", ".", "yyyy", " ", "kk", ":", "mm", "", "". For "yyyy-MM" the year group gets
   * "yyyy", the next gap gets "-", and the trailing "MM" is never reached.
   */
  private static final Pattern REGULAR_PATTERN = Pattern.compile(REGULAR_EXPRESSION);

  /**
   * Declared in the same left-to-right order as the regex groups and as composeFormatPattern
   * appends them.
   */
  private JPanel mainPanel;
  private JTextField datePrefix;
  private JComboBox dayComboBox;
  private JTextField dayMonthDelimiter;
  private JComboBox monthCombobox;
  private JTextField monthYearDelimiter;
  private JComboBox yearCombobox;
  private JTextField datePostfix;
  private JComboBox hourComboBox;
  private JTextField hourMinuteDelimiter;
  private JComboBox minuteCombobox;
  private JTextField minuteSecondDelimiter;
  private JComboBox secondCombobox;
  private JTextField exampleField;

  /**
   * Shared by all combo boxes (as ActionListener) and all text documents (as DocumentListener); it
   * must exist before the fields are built, which is why init creates it first.
   */
  private ExampleCalculator listener;

  /**
   * Null until the first listener event or setFormatPattern call; set to "" when the composed
   * pattern fails to format.
   */
  private String formatPattern;

  public DateFormatEditPanel() {
    init();
  }

  private void init() {
    mainPanel = new JPanel();
    listener = new ExampleCalculator();

    mainPanel.setLayout(new GridBagLayout());

    JPanel datePanel = createDatePanel();
    mainPanel.add(datePanel, createRemainderConstraints());

    JPanel timePanel = createTimePanel();
    mainPanel.add(timePanel, createRemainderConstraints());

    // Read-only preview, not registered with the listener, so writing the example into it triggers
    // no recomposition.
    exampleField = new JTextField(45);
    exampleField.setFont(exampleField.getFont().deriveFont(Font.BOLD));
    exampleField.setHorizontalAlignment(SwingConstants.CENTER);
    exampleField.setBorder(BorderFactory.createEmptyBorder());
    exampleField.setEditable(false);
    mainPanel.add(exampleField, createExampleConstraints());
  }

  private JPanel createDatePanel() {
    JPanel result = new JPanel();
    result.setBorder(BorderFactory.createTitledBorder("Настройка формата для даты"));
    result.setLayout(new GridBagLayout());

    addDateLabels(result);

    addDateFields(result);

    return result;
  }

  /**
   * Labels use one-column cells and the last one ends the row, so the field row added next lines
   * up under them column by column.
   */
  private void addDateLabels(JPanel datePanel) {

    JLabel datePrefixLabel = new JLabel("префикс", SwingConstants.CENTER);
    datePanel.add(datePrefixLabel, createConstraints());

    JLabel dayLabel = new JLabel("число", SwingConstants.CENTER);
    datePanel.add(dayLabel, createConstraints());

    JLabel dayMonthDelimiterLabel = new JLabel("разделитель", SwingConstants.CENTER);
    datePanel.add(dayMonthDelimiterLabel, createConstraints());

    JLabel monthLabel = new JLabel("месяц", SwingConstants.CENTER);
    datePanel.add(monthLabel, createConstraints());

    JLabel monthYearDelimiterLabel = new JLabel("разделитель", SwingConstants.CENTER);
    datePanel.add(monthYearDelimiterLabel, createConstraints());

    JLabel yearLabel = new JLabel("год", SwingConstants.CENTER);
    datePanel.add(yearLabel, createConstraints());

    JLabel datePostfixLabel = new JLabel("постфикс", SwingConstants.CENTER);
    datePanel.add(datePostfixLabel, createRemainderConstraints());
  }

  private void addDateFields(JPanel datePanel) {

    datePrefix = new JTextField(4);
    datePrefix.getDocument().addDocumentListener(listener);
    datePanel.add(datePrefix, createConstraints());

    dayComboBox = new JComboBox(getDayPatterns());
    dayComboBox.addActionListener(listener);
    datePanel.add(dayComboBox, createConstraints());

    dayMonthDelimiter = new JTextField(2);
    dayMonthDelimiter.getDocument().addDocumentListener(listener);
    datePanel.add(dayMonthDelimiter, createConstraints());

    monthCombobox = new JComboBox(getMonthPatterns());
    monthCombobox.addActionListener(listener);
    datePanel.add(monthCombobox, createConstraints());

    monthYearDelimiter = new JTextField(2);
    monthYearDelimiter.getDocument().addDocumentListener(listener);
    datePanel.add(monthYearDelimiter, createConstraints());

    yearCombobox = new JComboBox(getYearPatterns());
    yearCombobox.addActionListener(listener);
    datePanel.add(yearCombobox, createConstraints());

    datePostfix = new JTextField(4);
    datePostfix.getDocument().addDocumentListener(listener);
    datePanel.add(datePostfix, createConstraints());
  }

  private JPanel createTimePanel() {
    JPanel result = new JPanel();
    result.setBorder(BorderFactory.createTitledBorder("Настройка формата для времени"));
    result.setLayout(new GridBagLayout());

    addTimeLabels(result);

    addTimeFields(result);

    return result;
  }

  private void addTimeFields(JPanel timePanel) {

    hourComboBox = new JComboBox(getHourPatterns());
    hourComboBox.addActionListener(listener);
    timePanel.add(hourComboBox, createConstraints());

    hourMinuteDelimiter = new JTextField(2);
    hourMinuteDelimiter.getDocument().addDocumentListener(listener);
    timePanel.add(hourMinuteDelimiter, createConstraints());

    minuteCombobox = new JComboBox(getMinutePatterns());
    minuteCombobox.addActionListener(listener);
    timePanel.add(minuteCombobox, createConstraints());

    minuteSecondDelimiter = new JTextField(2);
    minuteSecondDelimiter.getDocument().addDocumentListener(listener);
    timePanel.add(minuteSecondDelimiter, createConstraints());

    secondCombobox = new JComboBox(getSecondPatterns());
    secondCombobox.addActionListener(listener);
    timePanel.add(secondCombobox, createConstraints());
  }

  /**
   * The seconds label ends the label row, so the time fields start on a new row beneath their
   * labels.
   */
  private void addTimeLabels(JPanel timePanel) {
    JLabel hourLabel = new JLabel("часы", SwingConstants.CENTER);
    timePanel.add(hourLabel, createConstraints());

    JLabel hourMinuteDelimiterLabel = new JLabel("разделитель", SwingConstants.CENTER);
    timePanel.add(hourMinuteDelimiterLabel, createConstraints());

    JLabel minuteLabel = new JLabel("минуты", SwingConstants.CENTER);
    timePanel.add(minuteLabel, createConstraints());

    JLabel minuteSecondDelimiterLabel = new JLabel("разделитель", SwingConstants.CENTER);
    timePanel.add(minuteSecondDelimiterLabel, createConstraints());

    JLabel secondLabel = new JLabel("секунды", SwingConstants.CENTER);
    timePanel.add(secondLabel, createRemainderConstraints());
  }

  /**
   * Base cell: one column, equal horizontal weight, no vertical growth, 5-pixel insets on all
   * sides.
   */
  private GridBagConstraints createConstraints() {
    GridBagConstraints result = new GridBagConstraints();
    result.anchor = GridBagConstraints.CENTER;
    result.weightx = 1;
    result.weighty = 0;
    result.gridwidth = 1;
    result.insets = new Insets(5,5,5,5);
    return result;
  }

  /**
   * Same cell but stretched horizontally and closing the current grid row.
   */
  private GridBagConstraints createRemainderConstraints() {
    GridBagConstraints result = createConstraints();
    result.fill = GridBagConstraints.HORIZONTAL;
    result.weighty = 0;
    result.gridwidth = GridBagConstraints.REMAINDER;
    return result;
  }

  /**
   * The only cell with weighty 1, so it takes all spare vertical space while the anchor keeps the
   * example text at the top.
   */
  private GridBagConstraints createExampleConstraints() {
    GridBagConstraints result = createRemainderConstraints();
    result.anchor = GridBagConstraints.NORTH;
    result.weighty = 1;
    return result;
  }

  public Component getFormatEditComponent() {
    return mainPanel;
  }

  /**
   * Returns the last composed or set pattern; may be null if nothing has been edited or set yet.
   */
  public String getFormatPattern() {
    return formatPattern;
  }

  /**
   * Parts are joined with no extra separator: the date postfix is the only text between the year
   * and the hour. For example, "", "dd", ".", "MM", ".", "yyyy", " ", "kk", ":", "mm", "", ""
   * gives "dd.MM.yyyy kk:mm". Delimiter text is appended unquoted, so SimpleDateFormat reads any
   * letters in it as pattern letters.
   */
  private void composeFormatPattern() {
    StringBuffer buffer = new StringBuffer();

    buffer.append(datePrefix.getText());
    appendSelectedPattern(buffer, dayComboBox);
    buffer.append(dayMonthDelimiter.getText());
    appendSelectedPattern(buffer, monthCombobox);
    buffer.append(monthYearDelimiter.getText());
    appendSelectedPattern(buffer, yearCombobox);
    buffer.append(datePostfix.getText());

    appendSelectedPattern(buffer, hourComboBox);
    buffer.append(hourMinuteDelimiter.getText());
    appendSelectedPattern(buffer, minuteCombobox);
    buffer.append(minuteSecondDelimiter.getText());
    appendSelectedPattern(buffer, secondCombobox);

    formatPattern = buffer.toString();
  }

  /**
   * The cast holds because every combo model is built from ComboBoxPattern items; the blank item
   * contributes an empty string.
   */
  private void appendSelectedPattern(StringBuffer buffer, JComboBox comboBox) {
    ComboBoxPattern pattern = (ComboBoxPattern)comboBox.getSelectedItem();
    String result = pattern.getPattern();
    buffer.append(result);
  }

  /**
   * The argument must be non-null, since Pattern.matcher throws NullPointerException on null.
   * Groups 1, 3, 5, 7, 9 and 11 go to text fields and the even groups select combo items.
   */
  public void setFormatPattern(String _formatPattern) {
    this.formatPattern = _formatPattern;
    Matcher matcher = REGULAR_PATTERN.matcher(_formatPattern);
    if(matcher.find()) {
      datePrefix.setText(matcher.group(1));
      setPatternToComboBox(dayComboBox, matcher.group(2));
      dayMonthDelimiter.setText(matcher.group(3));
      setPatternToComboBox(monthCombobox, matcher.group(4));
      monthYearDelimiter.setText(matcher.group(5));
      setPatternToComboBox(yearCombobox, matcher.group(6));
      datePostfix.setText(matcher.group(7));

      setPatternToComboBox(hourComboBox, matcher.group(8));
      hourMinuteDelimiter.setText(matcher.group(9));
      setPatternToComboBox(minuteCombobox, matcher.group(10));
      minuteSecondDelimiter.setText(matcher.group(11));
      setPatternToComboBox(secondCombobox, matcher.group(12));
    }
  }

  /**
   * Matches on the pattern string, not the label. A group with no equal item, such as "MMM",
   * leaves the previous selection, and an empty group selects the blank first item. Groups are
   * never null here because all of them take part in every match.
   */
  private void setPatternToComboBox(JComboBox comboBox, String pattern) {
    for(int i = 0; i < comboBox.getItemCount(); i++) {
      ComboBoxPattern comboBoxItem = (ComboBoxPattern)comboBox.getItemAt(i);
      if(pattern.equals(comboBoxItem.getPattern())) {
        comboBox.setSelectedIndex(i);
      }
    }
  }

  /**
   * Each item pairs a sample rendering, shown in the list through toString, with the pattern
   * letters; the leading blank item lets this part be left out.
   */
  private Vector getDayPatterns() {
    Vector result = new Vector();
    result.add(new ComboBoxPattern("", ""));
    result.add(new ComboBoxPattern("2", "d"));
    result.add(new ComboBoxPattern("02", "dd"));
    return result;
  }

  /**
   * Four or more 'M' letters make SimpleDateFormat print the full month name, which the label's
   * sample shows.
   */
  private Vector getMonthPatterns() {
    Vector result = new Vector();
    result.add(new ComboBoxPattern("", ""));
    result.add(new ComboBoxPattern("4", "M"));
    result.add(new ComboBoxPattern("04", "MM"));
    result.add(new ComboBoxPattern("Апрель", "MMMMMMM"));
    return result;
  }

  private Vector getYearPatterns() {
    Vector result = new Vector();
    result.add(new ComboBoxPattern("", ""));
    result.add(new ComboBoxPattern("74", "yy"));
    result.add(new ComboBoxPattern("1974", "yyyy"));
    return result;
  }

  /**
   * 'k' is SimpleDateFormat's hour-of-day in the range 1 to 24.
   */
  private Vector getHourPatterns() {
    Vector result = new Vector();
    result.add(new ComboBoxPattern("", ""));
    result.add(new ComboBoxPattern("7", "k"));
    result.add(new ComboBoxPattern("07", "kk"));
    return result;
  }

  private Vector getMinutePatterns() {
    Vector result = new Vector();
    result.add(new ComboBoxPattern("", ""));
    result.add(new ComboBoxPattern("5", "m"));
    result.add(new ComboBoxPattern("05", "mm"));
    return result;
  }

  private Vector getSecondPatterns() {
    Vector result = new Vector();
    result.add(new ComboBoxPattern("", ""));
    result.add(new ComboBoxPattern("2", "s"));
    result.add(new ComboBoxPattern("02", "ss"));
    return result;
  }

  /**
   * JComboBox renders items through toString, so the user sees the sample label while the panel
   * works with the pattern.
   */
  private class ComboBoxPattern {

    private String label;
    private String pattern;

    private ComboBoxPattern(String _label, String _pattern) {
      this.label = _label;
      this.pattern = _pattern;
    }

    String getPattern() {
      return pattern;
    }

    public String toString() {
      return label;
    }

    /**
     * Equality compares labels only; the pattern is ignored, and setPatternToComboBox does its own
     * comparison on patterns instead.
     */
    public boolean equals(Object object) {
      boolean result = false;
      if(object != null &&
         object instanceof ComboBoxPattern) {
        ComboBoxPattern castedObj = (ComboBoxPattern)object;
        result = (label == castedObj.label) || label.equals(castedObj.label);
      }
      return result;
    }
  }

  /**
   * Every action or document event, whatever its source, triggers a full recomposition and
   * preview; no event details are used.
   */
  private class ExampleCalculator implements ActionListener, DocumentListener {

    private static final String ERROR_MESSAGE =
      "Ошибка форматирования. Шаблон формата содержит недопустимые символы.";

    /**
     * Both are created on the first event and reused, so the preview keeps showing the same
     * instant from that moment on.
     */
    private Date date;
    private SimpleDateFormat dateFormat;

    public void actionPerformed(ActionEvent event) {
      checkPattern();
    }

    public void insertUpdate(DocumentEvent e) {
      checkPattern();
    }

    public void removeUpdate(DocumentEvent e) {
      checkPattern();
    }

    public void changedUpdate(DocumentEvent e) {
      checkPattern();
    }

    /**
     * applyPattern throws IllegalArgumentException for a letter SimpleDateFormat does not define,
     * for example one typed into a delimiter. The catch then sets formatPattern to "", so
     * getFormatPattern returns an empty string for as long as the red error is shown. An all-blank
     * selection composes "", which formats to an empty example without error.
     */
    private void checkPattern() {
      if(date == null) {
        date = new Date();
      }
      if(dateFormat == null) {
        dateFormat = new SimpleDateFormat();
      }

      composeFormatPattern();
      try {
        dateFormat.applyPattern(formatPattern);
        String example = dateFormat.format(date);
        exampleField.setForeground(Color.BLUE);
        exampleField.setText("Пример:    " + example);
      } catch(Exception e) {
        formatPattern = "";
        exampleField.setForeground(Color.RED);
        exampleField.setText(ERROR_MESSAGE);
      }
    }
  }
}
