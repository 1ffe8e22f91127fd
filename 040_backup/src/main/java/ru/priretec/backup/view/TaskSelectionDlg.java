package ru.priretec.backup.view;

import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.SubVectorPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Диалог выбора заданий
 */
public class TaskSelectionDlg extends OKCancelDlg {

  /**
   * заголовок окна
   */
  public static final String TITLE = "Выбор новых заданий";

  /**
   * панель выбора колекции заданий
   */
  private SubVectorPanel chooser = null;
  /**
   * Полный список возможных заданий
   */
  private List fullList = null;
  /**
   * Список выбраных заданий
   */
  private List choosedTasks = null;
  /**
   * список удаляемых заданий
   */
  private List removedTasks = null;
  /**
   * копия исходного списка выбраных заданий
   */
  private List taskListCopy = null;

  /**
   * возвращаемый список заданий
   */
  private List returnList = null;

  /**
   * идентификатор для контекстной помощи
   */
  public static final String DEFAULT_HELP_ID = "ru.priretec.backup.view.TaskSelectionDlg.helpID";
  
  /**
   * Конструктор диалога выбора набора новых заданий
   *
   * @param frame родительское окно
   * @param _fullList полный список заданий
   * @param _choosedTasks выбранные задания для проекта
   * @param helpId идентификатор контекстной помощи
   */
  public TaskSelectionDlg(
      Window frame,
      List _fullList,
      List _choosedTasks,
      String helpId,
      HelpBroker HB) {
    // init runs before pack so that the size takes the chooser into account.
    super(frame, TITLE, helpId, HB);
    fullList = _fullList;
    choosedTasks = _choosedTasks;
    init();
    pack();
    setLocationRelativeTo(frame);
  }

  /**
   * Конструктор диалога выбора набора новых заданий
   *
   * @param frame родительское окно
   * @param _fullList полный список заданий
   * @param _choosedTasks выбранные задания для проекта
   */
  @Deprecated
  public TaskSelectionDlg(
	      Window frame,
	      List _fullList,
	      List _choosedTasks) {
	    // Uses the default help id and no help broker.
	    this(frame, _fullList, _choosedTasks, DEFAULT_HELP_ID, null);
	  }

  /**
   * инициализация панели выбора заданий
   */
  private void init() {
    // A snapshot of the selection at opening time, which close compares against the chooser's
    // result.
    taskListCopy = new ArrayList(choosedTasks);

    Container cnt = getContentPane();

    chooser = new SubVectorPanel("Возможные:", "Выбрано:", fullList, choosedTasks);
    chooser.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Задания"));

    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.add(chooser, BorderLayout.CENTER);

    cnt.add(mainPanel, BorderLayout.CENTER);
    cnt.add(createButtonPanel(), BorderLayout.SOUTH);
  }

  /**
   * закрытие диалога
   *
   * @param retStatus код возврата
   */
  @Override
  protected void close(int retStatus) {
    // Only status 1 computes the results; any other status leaves both lists null.
    if (retStatus == RET_OK) {
      returnList = new ArrayList();
      List tasks = chooser.getSelectedElements();
      // Removed tasks are those in the snapshot but no longer selected, and new tasks are those
      // selected but not in the snapshot. For example, an initial {A, B} and a final {B, C} give
      // removed {A} and returned {C}.
      Iterator it = taskListCopy.iterator();
      while (it.hasNext()) {
        Object o = it.next();
        if (!tasks.contains(o)) {
          // This list is created lazily, so it stays null when nothing was removed.
          if (removedTasks == null) {
            removedTasks = new ArrayList();
          }
          removedTasks.add(o);
        }
      }
      it = tasks.iterator();

      while (it.hasNext()) {
        Object o = it.next();
        if (!taskListCopy.contains(o)) {
          returnList.add(o);
        }
      }
    }
    // The base close runs only after both lists are computed.
    super.close(retStatus);
  }

  /**
   * возвращает новые задания
   *
   * @return новые задания
   */
  public List getChoosedTasks() {
    // This is null unless the dialog was closed with status 1, and empty if nothing new was
    // chosen.
    return returnList;
  }

  /**
   * список удаляемых зданий
   *
   * @return удаляемые задания
   */
  public List getRemovedTasks() {
    // This is null when the dialog was cancelled or no task was removed.
    return removedTasks;
  }
}
