/*
 * Runs backup tasks as a scheduled procedure and reports their progress to the execution context.
 * initialize builds the task list either from a configuration file, which can also list projects
 * with their own tasks, or from a single task described directly by the arguments, and then
 * prepares query and org data. execute runs the top-level tasks and then each project's tasks,
 * passing this object as their progress indicator, and returns a text summary of all results.
 * Progress messages go to the context that execute stores, so tasks can report only while execute
 * runs.
 */
package ru.priretec.courier.auto.common.backup;

import com.priretec.courier.app.Session;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.priretec.backup.Project;
import ru.priretec.backup.task.AbstractTask;
import ru.priretec.backup.task.ITask;
import ru.priretec.backup.utils.QueryHolder;
import ru.priretec.clf.Log;
import ru.priretec.courier.auto.common.Procedure;
import ru.priretec.courier.auto.common.ProcedureInitializationException;
import ru.priretec.courier.auto.server.ExecutionContext;

public class CourierBackUPProcedure implements Procedure, IProgressIndicator {

  private static final Log logger = Log.getLogger(CourierBackUPProcedure.class.getName());
  public static final String ARG_CONFIG_FILE = "configFile";
  public static final String ARG_CLASS_NAME = "className";

  private ExecutionContext context;
  /**
   * Last progress values reported by the running task; they are not reset between tasks.
   */
  private int size;
  private int current;
  private List<ITask> taskList;
  /**
   * Set only in configuration file mode; stays null when the task comes from the arguments, which
   * execute checks.
   */
  private List<Project> projectList;

  public CourierBackUPProcedure() {
  }

  /**
   * Any failure, including a missing configuration file, is rethrown as
   * ProcedureInitializationException with the original cause.
   */
  public void initialize(Map<String, String> args) throws ProcedureInitializationException {
    BackUPConfigurationReader reader = new BackUPConfigurationReader();
    try {
      String fileName = args.get(ARG_CONFIG_FILE);
      if (fileName != null) {
        File configFile = new File(fileName);
        readConfiguration(configFile, reader);
        taskList = reader.getTaskList();
        projectList = reader.getProjectList();
      } else {
        configureTask(args, reader);
      }
      QueryHolder.init(Session.getSession().getConfig());
      // the local orgs with their folder trees, as the backup program's window loads them (the documents task reads the folders)
      Session.getCoreManager().getOrgManager().getLocalOrgList();
    } catch (Exception ex) {
      ProcedureInitializationException initializationException = new ProcedureInitializationException("Error initialize!");
      initializationException.initCause(ex);
      throw initializationException;
    }
  }

  /**
   * Every argument, className included, goes through getParams, so period and orgList keys are
   * converted the same way as in a configuration file.
   */
  private void configureTask(Map<String, String> args, BackUPConfigurationReader reader) throws Exception {
    String className = args.get(ARG_CLASS_NAME);
    AbstractTask task = AbstractTask.getInstance(className);
    task.setParams(reader.getParams(args));
    taskList = new ArrayList<ITask>();
    taskList.add(task);
  }

  public Object execute(ExecutionContext _context, Object[] userArgs) throws Exception {
    logger.fine("execute");
    context = _context;
    StringBuffer result = new StringBuffer("\nРезультат:\n");
    result.append(executeTaskList(taskList));
    if (projectList != null) {
      for(Project project : projectList) {
        result.append(executeTaskList(project.getTaskList()));
      }
    }
    // The success line is put in front only after every task has finished; if a task throws,
    // execute propagates the exception and returns no text.
    result.insert(0, "Выполнение успешно завершено!\n");
    return result.toString();
  }

  private String executeTaskList(List<ITask> tasks) throws Exception {
    StringBuffer result = new StringBuffer();
    for (ITask task : tasks) {
      setProcessedInfo("\nВыполнение задания  - " + task);
      // Each task runs synchronously with this object as its progress indicator, and results are
      // appended in run order.
      task.execute(this);
      result.append(task.getResultsDescription());
    }
    return result.toString();
  }

  private void readConfiguration(File configFile, BackUPConfigurationReader reader) throws Exception {
    if (configFile != null && configFile.exists()) {
      InputStream is = new FileInputStream(configFile);
      try {
        reader.runParse(is);
      } finally {
        is.close();
      }
    } else {
      throw new Exception("Файл конфигурации " + configFile + " не существует!");
    }
  }

  public Component getParentComponent() {
    return null;
  }

  /**
   * checkCancelled never throws and isCancelled always returns false, so tasks always run to the
   * end.
   */
  public void checkCancelled() throws EUserCancelled {
  }

  /**
   * Uses the context stored by execute, so it must not be called before execute.
   */
  public void setProcessedInfo(String info) {
    context.progress(info, current, size);
  }

  public void setSize(int _size) {
    this.size = _size;
  }

  public void setProgress(int _current) {
    current = _current;
  }

  public void setCancelAction(Runnable action) {
  }

  public boolean isCancelled() {
    return false;
  }

}
