package com.priretec.mns.formatchecker;

import com.priretec.mns.formatchecker.intf.IMNSFormChecker;
import com.priretec.mns.formatchecker.intf.IMaskChecker;
import com.priretec.mns.formatchecker.intf.IRequisite;
import com.priretec.mns.formatchecker.mask.AbstractMaskChecker;
import com.priretec.mns.formatchecker.standardmask.NMaskChecker;

/**
 * Реализация интерфейса, описывающего требования к считываемому текстовому свойству (реквизиту) файла.
 * Содержит только шаблонную функциональность и делегирует специфику проверки конкретного формата реквизита вызову метода проверки 
 * его объекта-валидатора.
 * 
  * PROTECTED REGION ID(com.priretec.mns.formatchecker.MNSRequisite) ENABLED START
 */
public class MNSRequisite implements IRequisite {
  /**
   * The TYPE_ constants are the allowed values of mandatoryType; evalMandatoryType resolves TYPE_U
   * to TYPE_O or TYPE_N.
   */
  public final static int TYPE_O = 0; // Обязательный реквизит
  public final static int TYPE_P = 1; // Необязательный реквизит
  public final static int TYPE_N = 2; // Запрещенный реквизит
  public final static int TYPE_U = 3; // Условный реквизит

  protected String name;
  protected IMaskChecker checker;
  /** Обязательность заполнения реквизита */
  protected int            mandatoryType = TYPE_O;
  /** Флаг востребованности значения данного реквизита при выполнении сценария, проверяющего блок */
  protected boolean        neededInScript = false;
  /** Тип требований реквизита, значение которого проверялось последним (пустые значения необязательных реквизитов его не меняют). */
  public static int CurrentRequisiteType = TYPE_O;

  public MNSRequisite(String name, int mandatoryType, IMaskChecker checker) {
    this.name = name;
    this.checker = checker;
    this.mandatoryType = mandatoryType;
  }

  /* (non-Javadoc)
   * @see com.priretec.mns.formatchecker.intf.IRequisite#getName()
   */
  @Override
  public String getName() {
    return name;
  }

  /* (non-Javadoc)
   * @see com.priretec.mns.formatchecker.intf.IRequisite#getMask()
   */
  @Override
  public String getMask() {
    return checker==null? "": checker.getMask();
  }

  /* (non-Javadoc)
   * @see com.priretec.mns.formatchecker.intf.IRequisite#getMaskChecker()
   */
  @Override
  public IMaskChecker getMaskChecker() {
    return checker;
  }

  /* (non-Javadoc)
   * @see com.priretec.mns.formatchecker.intf.IRequisite#checkValue(java.lang.String, com.priretec.mns.formatchecker.intf.IMNSFormChecker, int)
   */
  @Override
  public void checkValue(String val, IMNSFormChecker formChecker, int lineNum) throws Exception {
    // A null value throws NullPointerException here; an empty value of any type except TYPE_P
    // continues to the checks below.
    int len = val.length();
    if (len == 0 && (mandatoryType == TYPE_P)) {
      return;
    }
    // Для обобщенной обработки обязательных реквизитов актуализируем текущий тип требований
    CurrentRequisiteType = mandatoryType;

    // Both space checks run before extendedCheck, so subclasses only ever see values without
    // leading or trailing spaces.
    if (val.endsWith(" ")) {
      throw new Exception("Значение реквизита " + name + " содержит хвостовые пробелы (т.е., \'невидимые\' пробелы в конце строки - " +
          "их легко обнаружить, выбрав нужную строку в редакторе и нажав клавишу End)");
    }
    if (val.startsWith(" ")) {
      throw new Exception("Значение реквизита " + name + " содержит пробелы перед значением (между наименованием реквизита, " +
          "двоеточием и значением не должно быть пробелов).");
    }

    // Расширенная проверка значения
    extendedCheck(val, formChecker, lineNum);

    // The null-mask error comes after extendedCheck, so a subclass check still runs and may fail
    // first.
    if (checker == null) {
      throw new Exception("Ошибка в описании формата реквизита " + name +
          ": неверная маска.");
    }

    String err = checker.checkValue(val);
    if (err!=null) {
      // Для обязательного или условного реквизита '-' допускается как пустой текст или код,
      // а '0' - как пустое число
      if ((mandatoryType == TYPE_O || mandatoryType == TYPE_U) && (val.equals("-") || val.equals("0"))) {
        String mask = checker.getMask();
        // Any 'T' or 'K' character anywhere in the mask string allows '-'.
        if (val.equals("-") && (mask.indexOf('T') >= 0 || mask.indexOf('K') >= 0)) {
          // Допускаем пустой текст или код
          return;
        } else if (val.equals("0") && checker instanceof NMaskChecker) {
          // Допускаем пустое число
          return;
        }
      }
      err = "Неверное значение реквизита " + name + ": " + err + ". Найдено значение: \'" + val + "\'" +
          ", форматная маска поля: " + checker.getMask();
      if (checker instanceof AbstractMaskChecker) {
        String desc = ((AbstractMaskChecker) checker).getMaskDescription();
        // An empty mask description adds no brackets to the message.
        if (desc.length() > 0) {
          err += " [" + desc + "]";
        }
      }
      throw new Exception(err);
    }
  }

  protected void extendedCheck(String val, IMNSFormChecker formChecker, int lineNum) throws Exception {
    // По умолчанию ничего не выполняем - пустая проверка.
  }

  /* (non-Javadoc)
   * @see com.priretec.mns.formatchecker.intf.IRequisite#getMandatoryType()
   */
  @Override
  public int getMandatoryType() {
    return mandatoryType;
  }

  @Override
  public int evalMandatoryType(IMNSFormChecker formChecker) {
    // Types other than TYPE_U are returned as they are, without asking the form checker.
    if (mandatoryType != TYPE_U) return mandatoryType;

    return formChecker.evalMandatoryCondition(name)? TYPE_O: TYPE_N;
  }

  /* (non-Javadoc)
   * @see com.priretec.mns.formatchecker.intf.IRequisite#isNeededInScript()
   */
  @Override
  public boolean isNeededInScript() {
    return neededInScript;
  }

  /* (non-Javadoc)
   * @see com.priretec.mns.formatchecker.intf.IRequisite#setNeededInScript(boolean)
   */
  @Override
  public void setNeededInScript(boolean neededInScript) {
    this.neededInScript = neededInScript;
  }
  /* PROTECTED REGION END */
}
