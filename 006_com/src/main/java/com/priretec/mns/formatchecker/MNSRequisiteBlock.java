package com.priretec.mns.formatchecker;

import com.priretec.mns.formatchecker.intf.IChapter;
import com.priretec.mns.formatchecker.intf.IMNSConditionScript;
import com.priretec.mns.formatchecker.intf.IRequisite;
import com.priretec.mns.formatchecker.intf.IRequisiteBlock;
import com.priretec.mns.formatchecker.util.CaseInsensitiveHashSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Реализация интерфейса блока требований к текстовым свойствам (реквизитам), в свою очередь реализующих шаблонную проверку формата текстового поля (реквизита).
 * 
  * PROTECTED REGION ID(com.priretec.mns.formatchecker.MNSRequisiteBlock) ENABLED START
 */
public class MNSRequisiteBlock implements IRequisiteBlock {
  protected ArrayList<IRequisite> requisites;
  protected CaseInsensitiveHashSet reqSet;

  protected IChapter chapter;

  protected IMNSConditionScript blockStartScript = null;
  protected IMNSConditionScript blockEndScript   = null;

  public MNSRequisiteBlock(IChapter chapter) {
    requisites = new ArrayList<>(5);
    // The list keeps every requisite in order, duplicates included; the set holds the names
    // without regard to case and only serves containsRequisite.
    reqSet = new CaseInsensitiveHashSet(7);
    this.chapter = chapter;
  }

  /* (non-Javadoc)
   * @see com.priretec.mns.formatchecker.intf.IRequisiteBlock#getRequisites()
   */
  @Override
  public List<IRequisite> getRequisites() {
    // The internal list itself is returned, so requisites added through it bypass reqSet and are
    // not found by containsRequisite.
    return requisites;
  }

  /**
   * Проверяет, есть ли в блоке текстовое поле с заданным именем. Поиск ведется без учета регистра.
   */
  @Override
  public boolean containsRequisite(String name) {
    return reqSet.contains(name);
  }

  /**
   * Добавляет требование к текстовому полю в блок.
   * Потомки могут переопределять этот метод для задания других действий, выполняемых при добавлении
   * требования к блоку.
   */
  public void addRequisite(IRequisite req) {
    // Adding to both collections keeps containsRequisite in step with the list; overrides should
    // do the same.
    requisites.add(req);
    reqSet.add(req.getName());
  }

  @Override
  public IChapter getChapter() {
    return chapter;
  }

  @Override
  public void setChapter(IChapter chapter) {
    this.chapter = chapter;
  }

  @Override
  public boolean isFirst() {
    List<IRequisiteBlock> blocks = chapter.getBlocks();
    // A block missing from its chapter's list gives -1 and is never first.
    return blocks.indexOf(this) == 0;
  }

  @Override
  public boolean isLast() {
    List<IRequisiteBlock> blocks = chapter.getBlocks();
    return blocks.lastIndexOf(this) == blocks.size() - 1;
  }

  @Override
  public int getBlockNum() {
    List<IRequisiteBlock> blocks = chapter.getBlocks();
    // The position is -1 when the block is not in its chapter's list.
    return blocks.indexOf(this);
  }

  /**
   * Проверяет, подходит ли текущий блок требований после заданного блока <code>previousBlock</code> (в некоторой главе).
   * Для внутренней проверки используем правила:
   * 1) Если блоки из одной главы, то позиция блока должна быть равна позиции предыдущего (<code>previousBlock</code>) + 1,
   * т.е. блоки должны идти друг за другом по порядку.
   * Дополнительно, если предок является последним блоком в главе, а текущий - первым, значит, была попытка добавить
   * первый элемент группы в повторяющуюся главу.
   * 2) Если блок относится к другой главе, чем его предок, то:<br/>
   * 
   * 2.1) глава текущего блока подходит после главы предка требований (см. <code>com.priretec.mns.formatchecker.intf.IChapter.isSuitableAfter(IChapter previous)</code>);<br/>
   * 2.2) предок - это последний блок главы, а текущий - первый.<br/>
   */
  @Override
  public boolean isSuitableAfter(IRequisiteBlock previousBlock) {
    IChapter ch1 = previousBlock.getChapter();
    // Chapters are compared by reference, not by equals.
    if (ch1 == chapter) {
      // Example: in a chapter with blocks 0 to 3, block 2 may follow block 1; after block 3 only
      // block 0 may follow, and only if the chapter is repeatable.
      int n1 = previousBlock.getBlockNum();
      int n = getBlockNum();
      // 1)
      if (n == n1 + 1) return true;

      // Начало очередного повтора повторяющейся главы
      if (chapter.isRepeatable() && previousBlock.isLast() && isFirst()) return true;
    } else {
      // 2.2)
      if (previousBlock.isLast() && isFirst()) {
        // 2.1)
        return chapter.isSuitableAfter(ch1);
      }
    }
    // Reached for out-of-order blocks of one chapter and for any chapter change that is not
    // last-to-first.
    return false;
  }

  @Override
  public IMNSConditionScript getBlockStartScript() {
    return blockStartScript;
  }

  @Override
  public IMNSConditionScript getBlockEndScript() {
    return blockEndScript;
  }

  @Override
  public void setBlockStartScript(IMNSConditionScript script) {
    this.blockStartScript = script;
  }

  @Override
  public void setBlockEndScript(IMNSConditionScript script) {
    this.blockEndScript = script;
  }
  /* PROTECTED REGION END */
}
