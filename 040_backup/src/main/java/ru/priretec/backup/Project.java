package ru.priretec.backup;

import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;
import com.priretec.util.xml.SAXTools;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.xml.sax.XMLReader;

import ru.priretec.backup.task.AbstractFileTask;
import ru.priretec.backup.task.AbstractTask;
import ru.priretec.backup.task.ITask;
import ru.priretec.backup.utils.ChangeRegistrator;
import ru.priretec.backup.utils.CheckFailedException;
import ru.priretec.backup.xml.TaskSAXDriver;
import ru.priretec.backup.xml.XMLTaskReader;

/**
 * Класс реализует набор операций для работы с проектами каракатицы.
 *
 */
public class Project implements PropertyChangeListener {
	/** Расширение файла проекота */
	public static String PROJECT_EXTENSION = ".project";

	/** Ключ события "проект изменён" */
	public static String PROPERTY_NAME= "taskChanged";

	/**
	* Признак изменения проекта (не сохранённый проект)
	*/
	private boolean changed = false;

	/**
	* Имя проекта.
	*/
	private String name;

	/**
	* Файл проекта.
	*/
	private File projectFile;
	/**
	* Список задач проекта.
	*/
	private List<ITask> taskList;

	/**
	* Базовый каталог с проектами.
	*/
	private static File baseDir;

	protected ChangeRegistrator registrator= new ChangeRegistrator();

	static {
		// The static initializer sets baseDir before any constructor, copy() or getProjects()
		// runs, because they all build file paths from it.
		createBaseProjectsDir();
	}

	/**
	* Конструктор класс. Создаёт класс проекта на основе имени проекта.
	* Используется для создания нового проекта из системы.
	* @param _projectName имя проекта
	*/
	public Project(String _projectName) throws ProjectExistException {
		name = _projectName;
		// A new project must not collide with an existing file. Nothing is written to disk until
		// save(); changed is set so that save() without arguments does write it.
		projectFile = new File(baseDir, name + PROJECT_EXTENSION);
		if (projectFile.exists()) {
			throw new ProjectExistException();
		}
		taskList = new ArrayList<ITask>();
		changed = true;
	}

	/**
	 * Конструктор класс. Создаёт класс проекта на основе файла проекта.
	 * Читает задачи проекта (доступ к списку через метод getTaskList)
	 * @param _projectFile файл проекта
	 * @throws Exception
	 */
	public Project(File _projectFile) throws Exception {
		// setProjectFile appends the extension if it is missing, and createName strips it again.
		// readTaskList throws if the file does not exist.
		this.setProjectFile(_projectFile);
		createName(_projectFile.getName());
		taskList = this.readTaskList();
		setPropertyChangeListener();
	}

	/**
	 * Конструктор клонирования проекта
	 * @param _projectFile файл проекта
	 * @param _taskList список задач проекта
	 * @throws Exception
	 */
	private Project(File _projectFile, List<ITask> _taskList) throws Exception {
		// name is not set here. toString() derives it from the file name the first time it is
		// called, and until then getName() returns null.
		this.setProjectFile(_projectFile);
		this.taskList = _taskList;
		changed = true;
		setPropertyChangeListener();
	}

	/**
	 * Возвращает признак изменения проекта. (не сохранённости проекта)
	 * @return
	 */
	public boolean isChanged() {
		return changed;
	}

	/**
	 * Возвращает список задач проекта
	 * @return
	 */
	public List<ITask> getTaskList() {
		return taskList;
	}

	/**
	 * Устанавливает список задач проекта.
	 * @param _taskList
	 */
	public void setTaskList(List<ITask> _taskList) {
		this.taskList = _taskList;
		changed = true;
		setPropertyChangeListener();
	}

	/**
	 * Возвращает имя проекта.
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * The file is renamed in its current directory, and the name may be given with or without the
	 * extension. If renameTo fails, the file and the name are left unchanged.
	 */
	public void setName(String name) throws Exception {

		String pName = createProjectFileName(name);
		File newFile= new File(projectFile.getParent(), pName);
		boolean result = projectFile.renameTo(newFile);
		if (!result) {
			throw new Exception("Не удалось переименовать проект");
		}
		projectFile = newFile;
		this.createName(name);
	}

	/**
	 * Получает имя проекта из имени файла проекта перданного в качестве аргумента.
	 * При этом регистр сохраняется. Если расширения проекта небыло в строке, то
	 * вся строка считается именем проекта.
	 * Расширение файла проекта убирается из строки.
	 *
	 * @param pName имя фйла (и проекта?)
	 */
	private void createName(String pName){
		// indexOf matches the extension anywhere, not only at the end. For example,
		// "a.project.bak" gives the name "a".
		int index = pName.indexOf(PROJECT_EXTENSION);
		if (index == -1) {
			name = pName;
		} else {
			name = pName.substring(0, index);
		}
	}

	/**
	 * Формирует имя файла проекта из имени, переданного в качестве аргумента.
	 * При этом регистр сохраняется. Если расширения проекта не было в строке, то
	 * оно добавляется в конец строки.
	 *
	 * @param pName имя фйла (и проекта?)
	 */
	private String createProjectFileName(String pName){
		String result = pName;
		// An extension found anywhere in the string blocks the append, so "x.projectold" is used
		// unchanged.
		if (pName.indexOf(PROJECT_EXTENSION) == -1) {
			result += PROJECT_EXTENSION;
		}
		return result;
	}

	private void setPropertyChangeListener(){
		for (ITask task : this.taskList) {
			// Removing first keeps repeated calls, such as from setTaskList, from adding this
			// project a second time to a task it already listens to.
			task.removePropertyChangeListener(this);
			task.addPropertyChangeListener(this);
		}
	}

	/**
	 * Устанавливает файл проекта, создавая все необходимые для проекта обекты(пока пусто!)
	 * @param _projectFile файл проекта или файл проекта
	 */
	public void setProjectFile(File _projectFile) {
		String pName = this.createProjectFileName(_projectFile.getName());
		projectFile = new File(_projectFile.getParent(), pName);
	}

	/**
	 * Добавляет задачу в список задач.
	 * @param task
	 */
	public void addTask(ITask task){
		taskList.add(task);
		task.addPropertyChangeListener(this);
		changed = true;
	}

	/**
	 * Удаляет задачу из списка задач.
	 * @param task
	 */
	public void removeTask(ITask task){
		// The listener is detached so that later edits to the removed task no longer mark this
		// project as changed.
		task.removePropertyChangeListener(this);
		taskList.remove(task);
		changed = true;
	}

	/**
	 * Пытается прочитать описание задач из файла конфигурации.
	 * @return
	 * @throws Exception
	 */
	private List<ITask> readTaskList() throws Exception {
		XMLTaskReader reader = new XMLTaskReader();
		if (projectFile != null && projectFile.exists()) {
			InputStream is = new FileInputStream(projectFile);
			try {
				reader.runParse(is);
			} finally {
				is.close();
			}
			return reader.getTaskList();
		} else {
			throw new Exception("Файл пректа " + projectFile + " не существует!");
		}
	}

	/**
	 * Удаляет файл проекта. проект переуетает существовать.
	 */
	public void delete(){
		projectFile.delete();
	}

	/**
	 * Проверяет все задачи на корректность настройки. В случае некорректной
	 * настройки бросает исключение.
	 * @throws CheckFailedException
	 */
	public void checkTaskList() throws CheckFailedException {
		// All tasks are checked rather than stopping at the first failure, and the messages are
		// joined one per line.
		StringBuffer sbErr = new StringBuffer();
		for (Iterator<ITask> iterator = taskList.iterator(); iterator.hasNext();) {
			try {
				iterator.next().checkParams();
			} catch (CheckFailedException ex) {
				sbErr.append(ex.getMessage()).append("\n");
			}
		}
		if (sbErr.length() > 0) {
			throw new CheckFailedException(sbErr.toString());
		}
	}

	/**
	 * Сохраняет проект в фале XML конфигурации.
	 * @throws Exception
	 */
	public void save() throws Exception {
		// Without a parent, no overwrite dialog is shown. Nothing is written when the project is
		// unchanged.
		if (isChanged()) {
			save(null);
		}
	}

	/**
	 * Сохраняет проект в фале XML конфигурации.
	 * @throws Exception
	 */
	public void save(Component parent) throws Exception {
		// Validation runs before anything touches the disk, so a failed check leaves the existing
		// file as it was.
		checkTaskList();
		XMLReader driver = new TaskSAXDriver(taskList.iterator());
		// If the user cancels, the method returns without writing and changed stays true.
		if (!showWarningFileExist(parent)) {
			return;
		}
		//сохраняем во времеый файл, что бы при прирывании программы старый
		//файл остался
		File tmpFile = File.createTempFile("project", null);
		// The temporary file lives in the system temp directory. deleteOnExit removes it if the
		// move never happens.
		tmpFile.deleteOnExit();
		OutputStream os = new FileOutputStream(tmpFile);
		try{
			SAXTools.save(driver, os, "UTF-8", "Priretec BackUp Tasks", "backUpTask.dtd");
		} finally {
			os.close();
		}
			//Если запись прошла нормально, то переносим временный файл
		//в настоящи файл конфигурации
		if (!projectFile.getParentFile().exists()) {
			projectFile.getParentFile().mkdirs();
		}
		CFile.moveFile(tmpFile, projectFile);
		// The flag is cleared only after the move succeeds.
		changed = false;
	}

	/**
	 * Полностью полное(!!!) клонирование проекта. Клонируются все задачи.
	 * @param projectName имя клон проекта
	 * @return
	 * @throws Exception
	 */
	public Project copy(String projectName) throws Exception {
		// A copy is always placed in baseDir, whatever directory this project lives in.
		File newProjectFile = new File(baseDir, projectName + PROJECT_EXTENSION);
		if (newProjectFile.exists()){
			throw new ProjectExistException();
		}
		List<ITask> tasks=new ArrayList<ITask>();
		Iterator<ITask> it = this.taskList.iterator();
		while (it.hasNext()) {
			// Every task must be an AbstractTask, or the cast throws. This project is detached
			// from the clone so that edits to the copy do not mark the original as changed.
			AbstractTask task = (AbstractTask)(((AbstractTask)it.next()).getClone());
			task.removePropertyChangeListener(this);
			tasks.add(task);
		}
		Project newProject= new Project(newProjectFile, tasks);
		// The clone constructor sets changed, so this save() always writes, and it never shows a
		// dialog.
		newProject.save();
		return newProject;
	}

	/**
	 * Выдаёт предупреждение о перезаписи проекта.
	 * @param parent
	 * @return
	 */
	private boolean showWarningFileExist(Component parent) {
		if (parent != null  && projectFile.exists()) {
			// OK_OPTION and YES_OPTION share the same value, so only OK continues. Cancel or
			// closing the dialog aborts the save.
			int ret = javax.swing.JOptionPane.showConfirmDialog(parent,
				"Файл существует. Переписать?", "Предупреждение",
				javax.swing.JOptionPane.OK_CANCEL_OPTION);
			if (ret != JOptionPane.YES_OPTION) {
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * Создаёт базовый каталог проектом, если он небыл создан.
	 */
	private static void createBaseProjectsDir() {
		ConfigProp config = ConfigProp.getDefaultConfig();
		// The explicit project directory takes priority. If it is empty, the fallback is the main
		// backup directory plus "/Project".
		String basePath = config.getProperty("BackUpManager.ProjectDirectory");
		if (basePath == null || basePath.length() == 0) {
			basePath = config.getProperty(AbstractFileTask.MAIN_BACKUP_DIR_KEY,
					AbstractFileTask.DEFAILT_BACKUP_DIR) + "/Project";
		}
		baseDir = new File(basePath);
		if (!baseDir.exists()) {
			baseDir.mkdirs();
		}
	}

	/**
	 * Возвращает список всех проектов найденных в каталоге.
	 * @return
	 */
	public static List<Project> getProjects(){
		String[] names = baseDir.list(new ProjectFileFilter());
		List<Project> fileList= new ArrayList<Project>(5);
		for (int i= 0; i < names.length; i ++){
			try {
				// A project that fails to load is logged and skipped, so the remaining projects
				// are still listed.
				fileList.add(new Project(new File(baseDir, names[i])));
			} catch (Exception ex) {
				Msg.message(Msg.ALERT, ex.getMessage());
				Msg.logStackTrace(ex);
			}
		}
		return fileList;
	}

	static class ProjectFileFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			// Any name containing the extension matches, including "a.project.bak".
			return name.indexOf(PROJECT_EXTENSION) != -1;
		}
	}

	/**
	 * Возвращает по умолчанию - имя проекта.
	 * @return
	 */
	public String toString() {
		// This fills in a name left null by the clone constructor. The substring relies on
		// setProjectFile having ensured the extension is present.
		if (name == null) {
			name = projectFile.getName();
			name = name.substring(0, name.indexOf(PROJECT_EXTENSION));
		}
		return name;
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		registrator.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		registrator.removePropertyChangeListener(l);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		final Object oldValue = evt.getOldValue();
		final Object newValue = evt.getNewValue();
		// The flag is recomputed from each event on its own. Only differing old and new values set
		// it, and then PROPERTY_NAME is fired with the previous and new flag.
		final boolean isChanged = changed;
		changed = (oldValue != null && !oldValue.equals(newValue))
				|| (newValue != null && !newValue.equals(oldValue));
		if (changed) {
			registrator.firePropertyChange(Project.PROPERTY_NAME,
					new Boolean(isChanged), new Boolean(changed));
		}
	}

}
