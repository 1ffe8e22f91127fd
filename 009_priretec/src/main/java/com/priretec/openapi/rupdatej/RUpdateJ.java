package com.priretec.openapi.rupdatej;

import com.priretec.rupdate.pd.project.Project;
import com.priretec.rupdate.pd.project.ProjectLoader;
import com.priretec.rupdate.pd.project.UpdateEvent;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.project.UpdateListener;
import com.priretec.rupdate.pd.project.UpdateListenerAdapter;
import com.priretec.rupdate.si.logger.DefaultLogger;
import com.priretec.rupdate.si.logger.XmlLogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 *
 * Класс RUpdateJ, используемый для установки обновлений.
 * Коды ошибок: <ul>
 * <li type="circle">Необходим XML-парсер, удовлетворяющий спецификациям JAXP.</li>
 * </ul>
 *
 */
public class RUpdateJ {

    /**
     * Поток для вывода протоколов
     */
    private PrintStream loggerStream = System.out;
    /**
     * Файл обновлений
     */
    private File updateFile;
    /**
     * "Определение задачи"
     */
    String additionalTasks = "task.properties";
    /**
     * Уровень отладки
     */
    private String loggerDetail = "MSG_WARN";
    /**
     * Тип вывода протокола
     */
    private String loggerType = "DEFAULT";
    /**
     * Файл стиля вывода протокола
     */
    private String loggerXSL;
    /**
     * Соответствует константам <code>MessageLogger.MSG_*</code> в основном дистрибутиве
     */
    private String[] loggerDetailMap = new String[]{
        "MSG_ERR", "MSG_WARN", "MSG_INFO", "MSG_VERBOSE", "MSG_DEBUG"};
    /**
     * Типы протоколов
     */
    private String[] loggerTypeMap = new String[]{
        "DEFAULT", "XML"};
    /**
     * Проект
     */
    private Project project = new Project();
    /**
     * Слушатель изменений
     */
    protected PropertyChangeListener propertyChangeListener;

    /**
     * Создание класса RUpdateJ
     *
     * @throws UpdateException  <code>"Необходим XML-парсер, удовлетворяющий спецификациям JAXP."
     *         </code> Необходим XML-парсер, удовлетворяющий спецификациям JAXP. Обратитесь на <a href="http://java.sun.com/xml" target="_blank">http://java.sun.com/xml</a> для получения последней версии.
     */
    public RUpdateJ() throws UpdateException {
        // Only checks that the JAXP parser factory class can be loaded; no parser is created here.
        // All three failure paths give the same message and differ only in the bracketed prefix
        // naming the caught type.
        try {
            Class.forName("javax.xml.parsers.SAXParserFactory");
        } catch (NoClassDefFoundError ncdfe) {
            throw new UpdateException("[NoClassDefFoundError]: "
                    + "Не найден JAXP совместимый XML процессор. Обратитесь "
                    + "на http://java.sun.com/xml для получения последней версии", ncdfe);
       } catch(ClassNotFoundException cnfe) {
            throw new UpdateException("[ClassNotFoundException]: "
                    + "Не найден JAXP совместимый XML процессор. Обратитесь "
                    + "на http://java.sun.com/xml для получения последней версии", cnfe);
       } catch(NullPointerException npe) {
            throw new UpdateException("[NullPointerException]: "
                    + "Не найден JAXP совместимый XML процессор. Обратитесь "
                    + "на http://java.sun.com/xml для получения последней версии", npe);
        }
    }

    /**
     * Установка потока для журнала
     * @param loggerStream
     */
    public void setLoggerStream(PrintStream loggerStream) {
        this.loggerStream = loggerStream;
    }

    /**
     * Установить файл конфигурации сборки. В предположении, что имя файла является отностительным путем к исходному каталогу, указанному в разделе.
     * @param updateFile
     * @param parent
     */
    public void setUpdateFile(String updateFile, File parent) {
        // updateFile is resolved against parent; with a null parent java.io.File treats it as a
        // plain path.
        setUpdateFile(new File(parent, updateFile));
    }

    /**
     * Установить файл конфигурации сборки. Используемое значение информации по умолчанию - то, от которого берется местоположение файла buildfile.
     * @param updateFile
     */
    public void setUpdateFile(String updateFile) {
        setUpdateFile(new File(updateFile));
    }

    /**
     * Установить файл конфигурации сборки. Используемое значение информации по умолчанию - то, от которого берется местоположение файла buildfile.
     * @param updateFile
     */
    public void setUpdateFile(File updateFile) {
        this.updateFile = updateFile;
    }

    /**
     * Установить описание задачи
     * @param additionalTasks
     */
    public void setAdditionalTasks(String additionalTasks) {
        this.additionalTasks=additionalTasks;
    }

    /**
     * Установка уровня детализации журнала
     * @param loggerDetail
     */
    public void setLoggerDetail(String loggerDetail) {
        this.loggerDetail=loggerDetail;
    }

    /**
     * Установка свойств проекта
     * @param propertyName
     * @param propertyValue
     */
    public void setProperty(String propertyName, String propertyValue) {
        project.setProperty(propertyName, propertyValue);
    }

    /**
     * Установка свойств проекта
     * @param prop
     */
    public void setProperties(Properties prop) {
        // Null or empty input does nothing. Keys and values are cast to String, so a Properties
        // holding other types fails with ClassCastException. Iteration order of Properties is
        // unspecified.
        if (prop==null || prop.isEmpty()) return;
        Iterator<Map.Entry<Object, Object>> propertyIt = prop.entrySet().iterator();
        Map.Entry propertyEntry;
        String userPropertyName, userPropertyValue;
        while (propertyIt.hasNext()) {
            propertyEntry = (Map.Entry)propertyIt.next();
            userPropertyName = (String)propertyEntry.getKey();
            userPropertyValue = (String)propertyEntry.getValue();
            project.setProperty(userPropertyName, userPropertyValue);
        }
    }
    
    /**
     * Записываем пользовательские бины
     * @param userBean
     */
    public void setUserBeans(Map<Object, Object> userBean) {
        // Null or empty map does nothing. Keys must be Strings; values are passed on as they are.
        if (userBean==null || userBean.isEmpty()) return;
        Iterator<Map.Entry<Object, Object>> userBeanIt = userBean.entrySet().iterator();
        Map.Entry userBeanEntry;
        Object userBeanName, userBeanValue;
        while (userBeanIt.hasNext()) {
            userBeanEntry = (Map.Entry)userBeanIt.next();
            userBeanName = userBeanEntry.getKey();
            userBeanValue = userBeanEntry.getValue();
            project.setUserBean((String) userBeanName, userBeanValue);
        }
    }

    /**
     * Устанавливаем тип logger обновления
     * @param loggerType - Тип logger DEFAULT/XML
     */
    public void setLoggerType(String loggerType) {
        this.loggerType = loggerType;
    }
    
    public String getLoggerType() {
        return loggerType;
    }
    
    /**
     * Устанавливаем имя файла XSL преобразования
     * @param loggerXSL - Имя файла XSL преобразования
     */
    public void setLoggerXSL(String loggerXSL) {
        this.loggerXSL = loggerXSL;
    }

    /**
     * Добавляем слушателя для изменений
     * @param propertyChangeListener
     */
    public void setPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        this.propertyChangeListener=propertyChangeListener;
    }
    
    /**
     * Выполнить обновление
     */
    public void execute() throws UpdateException {
        Throwable error = null;
        // updateFile must be set before execute. For a bare name such as "upgrade.xml",
        // getParent() returns null, and the project receives that null.
        project.setUpgradeFileName(updateFile.getParent());
        // The logger is registered before fireUpdateStarted so that it is notified of the start.
        // The progress listener is only added afterwards.
        project.addUpdateListener(getUpdateLogger());
        project.fireUpdateStarted();

        
        project.addUpdateListener(new UpdateListenerAdapter() {

            @Override
            public void taskFinished(UpdateEvent event) {
                // Reports the current stage as a "progress" change with old value 0. The listener
                // is called directly rather than through PropertyChangeSupport, so the event is
                // delivered even when the stage is 0. The field is read at each event, so the
                // listener can be set or replaced while the update runs.
                final PropertyChangeEvent evt = new PropertyChangeEvent(
                        RUpdateJ.this, "progress", 0, event.getCurStage());
                if (propertyChangeListener != null) {
                    propertyChangeListener.propertyChange(evt);
                }

            }
        });

        project.init();

        try {
            ProjectLoader.configureProject(
                    project,
                    additionalTasks,
                    updateFile
            );
            // The "size" event carries getTotalStages() as read after configuration and before the
            // default target runs, so a listener can set its range first.
            final PropertyChangeEvent evt = new PropertyChangeEvent(
                    RUpdateJ.this, "size", 0, project.getTotalStages()
            );
            if (propertyChangeListener != null) {
                propertyChangeListener.propertyChange(evt);
            }
            project.executeDefaultTarget();
        } catch (UpdateException ex) {
            error = ex;
            throw ex;
        } catch (RuntimeException rte) {
            error = rte;
            throw new UpdateException(rte);
        } catch (Error err) {
            error = err;
            throw new UpdateException(err);
        } finally {
            // Runs both on success, with error null, and on failure. If fireUpdateFinished throws,
            // its exception replaces the one already being thrown.
            project.fireUpdateFinished(error);
        }
    }
    
    /**
     * Загружаем информацию о свойствах из XML-файла без запуска выполнения
     */
    public void initProjectInfo() {
        // Only configureProjectInfo is called: no listeners are added, init is not called and no
        // target runs. updateFile must be set first.
        ProjectLoader.configureProjectInfo(project, updateFile);
    }
    
    /**
     * Механизм протоколирования
     * @return
     */
    private UpdateListener getUpdateLogger() {
        UpdateListener result = null;
        // Проверка уровня вызова для протокола
        int loggerDetailIndex = 2;
        // Exact, case-sensitive match against loggerDetailMap. For example, "MSG_VERBOSE" gives 3,
        // while an unknown name leaves index 2, MSG_INFO.
        for (int i = 0; i < loggerDetailMap.length; ++i) {
            if (loggerDetailMap[i].compareTo(loggerDetail) == 0) {
                loggerDetailIndex = i;
                break;
            }
        }
        // Проверка типа вызова для протокола
        if (loggerType.compareToIgnoreCase(loggerTypeMap[1]) == 0) {
            result = new XmlLogger(loggerStream, loggerDetailIndex, loggerXSL);
        } else {
            result = new DefaultLogger(loggerStream, loggerDetailIndex);
        }
        return result;
    }

    public boolean isShouldRestart() {
        return project.isRestart();
    }

    public String getDescription() {
        return project.getDescription();
    }

}
