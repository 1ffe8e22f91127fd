/*
 * Edits one Holyday in an OK/Cancel dialog. A day-picker field and a holiday editor are built
 * around one shared DayFieldModel, which is seeded from the holiday's month and day. The
 * constructor stores its arguments and calls init, which builds the model, both views and the
 * layout, then packs the dialog and centres it on the parent. Any close except cancel commits the
 * editor's values and replaces the stored holiday, and getHolyday then returns it.
 */
package com.priretec.courier.admin.income;

import com.priretec.ui.GridBagTools;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.calendar.DayChangeEvent;
import com.priretec.ui.calendar.DayChangeListener;
import com.priretec.ui.calendar.DayField;
import com.priretec.ui.calendar.DayFieldModel;
import com.priretec.ui.calendar.HolyDayEditor;
import com.priretec.ui.calendar.model.Holyday;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.util.Calendar;
import java.util.Locale;

import javax.help.HelpBroker;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HolidayPropertyDlg extends OKCancelDlg
{
  private static final long serialVersionUID = 7899489782971941322L;

  public static final String TITLE          = "Редактирование свойств";
  public static final String DEFAULT_HELP_ID = "com.priretec.courier.admin.income.HolidayPropertyDlg.helpID";

  /**
   * May be null, in which case the model starts from DayFieldModel's defaults.
   */
  private Holyday holyday;
  boolean creationTime;

  private DayField df;
  private HolyDayEditor editor;
  private DayFieldModel model;
  private Locale locale = Locale.getDefault();

  public HolidayPropertyDlg(Window parent, Holyday _holyday, boolean _creationTime, String helpID, HelpBroker HB)
  {
    super(parent, TITLE, helpID, HB);
    holyday = _holyday;
    creationTime = _creationTime;
    // init reads holyday, so the fields are assigned before it runs.
    init(parent);
  }

  private void init(Window parent)
  {
    // The model starts from the current calendar with only month and day overwritten, e.g.
    // getMonth() 4 and getDay() 9 give day 9 of month 4 in the current year.
    if (holyday != null)  {
      Calendar calendar = Calendar.getInstance();
      model = new DayFieldModel(calendar);
      model.setMonth(holyday.getMonth());
      model.setDayOfMonth(holyday.getDay());
    }
    else  {
      model = new DayFieldModel();
    }

    df = new DayField(model, locale);
    df.setBorder(new EtchedBorder());

    // The day field and the editor get the same model instance, so both work on one month and day.
    editor = new HolyDayEditor(model, locale);
    editor.setBorder(new EtchedBorder());
    editor.setHolyday(holyday);

    Container cnt = getContentPane();
    JPanel panel = new JPanel();
    GridBagTools gbt = new GridBagTools(panel);
    gbt.first().noResizePutAt(GridBagConstraints.CENTER).add(df);
    gbt.clear().fill(GridBagConstraints.BOTH).weight( 1.0, 0.0).last().add(editor);

    cnt.add(new JScrollPane(panel), BorderLayout.CENTER);
    cnt.add(createButtonPanel(), BorderLayout.SOUTH);

    pack();
    setLocationRelativeTo(parent);
  }
  public Holyday getHolyday() { return holyday; }

  /**
   * updateHolyday must run before getHolyday so the stored object carries the edits; super.close
   * runs on every path, cancel included.
   */
  protected void close(int retStatus)
  {
    if (retStatus != RET_CANCEL)  {
      editor.updateHolyday();
      holyday = editor.getHolyday();
    }
    super.close(retStatus);
  }

  class DaySelector implements ChangeListener
  {
    public void stateChanged(ChangeEvent evt)
    {
      if (evt.getSource() instanceof JLabel)  {
        editor.setDay(((JLabel)evt.getSource()).getText());
      }
    }
  }

  class DayListener implements DayChangeListener
  {
    public void dayChanged(DayChangeEvent evt)
    {
      Holyday holyday = editor.getHolyday();
      if (evt.getSource() instanceof HolyDayEditor)  {
        int change = evt.getChange();
        if (change == DayChangeEvent.YEAR)  {
        }
        else if (change == DayChangeEvent.MONTH)  {
          if (holyday.getMonth() != -1)
        ;
        }
      }
      else  {
      }
    }
  }
}
