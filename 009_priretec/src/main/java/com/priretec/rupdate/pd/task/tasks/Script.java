/*
 * Runs a script through BSFScript, taking its text from a file, from inline code or from both, and
 * exposes the project, its properties and its user beans to it. The language setter fires a
 * vetoable change, which the nested PropertyValidator checks against the allowed languages that
 * ScriptBeanInfo attaches to the language descriptor. An unsupported language is therefore
 * rejected when the property is set, before execute runs. execute builds the script, passes it the
 * beans and wraps any ScriptException in an UpdateException.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.project.UpdateFormatException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.script.BSFScript;
import com.priretec.script.ScriptException;
import com.priretec.util.fs.Path;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyDescriptor;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Hashtable;

/**
 * Выполняет сценарий на языке
 * @see com.priretec.script.BSFScript
 */
public class Script extends Task{

  /**
   * Фильтр для проверки изменения значения переменной
   */
  public static class PropertyValidator implements VetoableChangeListener{

    /**
     * Проверяет допустимые изменения переменных
     * @param evt событие
     * @throws PropertyVetoException если изменяемое свойство не удовлетво-
     *         ряет предъявляемым требованиям
     */
    public void vetoableChange(PropertyChangeEvent evt)
        throws PropertyVetoException {
      try {
        String propertyName = evt.getPropertyName();
        if("language".equals(propertyName)){
          // A value that is not a String is let through without a check.
          if(!(evt.getNewValue() instanceof String)){
            return;
          }
          // For a Script source, Introspector finds ScriptBeanInfo through the standard BeanInfo
          // naming rule, and the LANGUAGES attribute comes from there.
          BeanInfo info = Introspector.getBeanInfo(evt.getSource().getClass());
          PropertyDescriptor descriptor = getDescriptor(propertyName, info);
          String[] supportedLanguages = (String[])
              descriptor.getValue("LANGUAGES");
          for(int i = 0; i < supportedLanguages.length; i++){
            // The comparison is exact and case-sensitive, so "JavaScript" is vetoed while
            // "javascript" is accepted.
            if(supportedLanguages[i].equals(evt.getNewValue())){
              return;
            }
          }
          String errorMessage =
              makeErrorMessage(evt.getNewValue(), supportedLanguages, propertyName);
          throw new PropertyVetoException(
              errorMessage, evt);
        }
      } catch (IntrospectionException ex) {
        // An introspection failure is only printed, and the change is allowed.
        ex.printStackTrace();
      }
    }

    private String makeErrorMessage(Object scriptLanguage,
                                    String[] supportedLanguages,
                                    String propertyName){
      StringBuffer result = new StringBuffer("Язык сценария: ");
      result.append(scriptLanguage);
      result.append(" не поддерживается.\n");
      result.append("Переменная: ");
      result.append(propertyName);
      result.append(" может принимать одно из следующих значений: ");
      for(int i = 0; i < supportedLanguages.length; i++){
        result.append(supportedLanguages[i]);
        // A separator follows every name except the last, giving "javascript, jpython, javaclass,
        // java".
        if(i != supportedLanguages.length - 1) result.append(", ");
      }
      return result.toString();
    }

    private PropertyDescriptor getDescriptor(
        String name, BeanInfo info) throws IllegalArgumentException{
      PropertyDescriptor[] pds = info.getPropertyDescriptors();
      for(int i = 0; i < pds.length; i++){
        if(pds[i].getName().equals(name)){
          return pds[i];
        }
      }
      // This exception is unchecked, so it is not turned into a veto here.
      throw new IllegalArgumentException(
        "Свойство "+name+" не найдено.");
    }

  }

  private String language;
  private String filename;
  private String code;

  public Script(){
    this.addVetoableChangeListener(new PropertyValidator());
  }

  /**
   * Устанавливает язык сценария
   */
  public void setLanguage(String newLanguage){
    try {
      // When no language has been set yet, the old value is sent as an empty string.
      String oldValue = (language == null)? "" : language;
      vcs.fireVetoableChange("language", oldValue, newLanguage);
      this.language = newLanguage;
    } catch (PropertyVetoException ex) {
      // The veto message, which lists the allowed languages, becomes an UpdateFormatException.
      // setLanguage declares no checked exception, so that type is unchecked, and the field keeps
      // its previous value.
      throw new UpdateFormatException(ex.getMessage(), ex);
    }
  }

  /**
   * Устанавливает имя файла со сценарием
   * @param filename имя файла со сценарием
   */
  public void setFilename(String filename) {
    this.filename = filename;
  }

  /**
   * Устанавливает код сценария
   * @param code код сценария
   */
  public void setCode(String code) {
    this.code = code;
  }

  public void execute() throws UpdateException {
    BSFScript script = new BSFScript();
    // The language is passed on as it was set, and it is null if setLanguage was never called.
    script.setLanguage(language);

    try{
      if( (filename != null)){
        script.setSrc(Path.resolveFile(filename, project.getBaseDir()));
      }
      // A file and inline code may both be given, and empty inline code is ignored.
      if(code != null && code.length() != 0){
        script.addText(code);
      }

      Hashtable<String, Object> beenTable = new Hashtable<String, Object>(2);
      // Both property keys are bound to the same project properties object, so a script can use
      // either name.
      beenTable.put("userProperies", project.getProperties());
      beenTable.put("projectProperies", project.getProperties());
      beenTable.put("userBeans", project.getUserBeans());
      beenTable.put("project", project);

      script.addBeans(beenTable);

      script.execute();

    }catch (ScriptException ex) {
      throw new UpdateException(
        "Произошла ошибка при выполнении сценария: "+ex, ex);
    }

  }
}
