/*
 * Models chapters as a tree: each chapter keeps its parent, an ordered list of subchapters and its
 * requisite blocks. The order of siblings, together with the mandatory, repeatable and exclusive
 * flags, decides which chapter may follow which. isSuitableAfter answers that question, recursing
 * up the parent links through mayBeFirst, mayBeLast and getChapterNum.
 */
package com.priretec.mns.formatchecker;

import com.priretec.mns.formatchecker.intf.IChapter;
import com.priretec.mns.formatchecker.intf.IMNSDocSchema;
import com.priretec.mns.formatchecker.intf.IRequisiteBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс MNSChapter представляет раздел электронного документа МНС.
 */

public class MNSChapter implements IChapter {
    protected String name;
    protected Long id;

    protected boolean repeatable;
    protected boolean mandatory;
    protected String signalReq;
    protected List<IRequisiteBlock> blocks = null;
    protected boolean hasSubchapters = false;
    protected List<IChapter> subchapters = null;
    protected IChapter parentChapter = null;

    protected IMNSDocSchema schema = null;

    /**
     * An exclusive chapter counts as both first and last among its siblings, but it never follows
     * a sibling in the same parent.
     */
    protected boolean exclusive = false;

    public MNSChapter(Long id, String name, String signalReq, boolean mandatory, boolean repeatable, IMNSDocSchema schema) {

        this.id = id;
        this.name = name;
        this.signalReq = signalReq;
        this.mandatory = mandatory;
        this.repeatable = repeatable;
        this.schema = schema;
    }


    public String getName() {
        return name;
    }

    public Long getId() {
        return id;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public String getSignalRequisite() {
        return signalReq;
    }


    public List<IRequisiteBlock> getBlocks() {
        return blocks;
    }

    /**
     * Sets the block's back link to this chapter, so a block should be added to only one chapter.
     */
    public void addBlock(IRequisiteBlock block) {
        if (blocks == null) blocks = new ArrayList<IRequisiteBlock>(4);
        blocks.add(block);
        block.setChapter(this);
    }

    public boolean hasSubchapters() {
        return hasSubchapters;
    }


    public List<IChapter> getSubchapters() {
        return subchapters;
    }

    /**
     * Sets the parent link before adding, because position queries look up the parent's list.
     * addSubchapterFirst does the same but inserts at index 0.
     */
    public void addSubchapter(IChapter chapter) {
        if (subchapters == null) subchapters = new ArrayList<IChapter>(2);
        chapter.setParentChapter(this);
        subchapters.add(chapter);
    }

    public void addSubchapterFirst(IChapter chapter) {
        if (subchapters == null) subchapters = new ArrayList<IChapter>(2);
        chapter.setParentChapter(this);
        subchapters.add(0, chapter);
    }

    public IChapter getParentChapter() {
        return parentChapter;
    }

    public void setParentChapter(IChapter parentChapter) {
        this.parentChapter = parentChapter;
    }

    public IMNSDocSchema getSchema() {
        return schema;
    }

    /**
     * previousChapter must not be null. Top-level chapters both have chapter number 0, so between
     * two different top-level chapters the index comparison never succeeds.
     */
    public boolean isSuitableAfter(IChapter previousChapter) {


        if (previousChapter == this && isRepeatable()) return true;
        IChapter ch1 = previousChapter.getParentChapter();

        if (ch1 == parentChapter) {

            // Within the same parent, a repeatable parent allows wrapping around from a possible
            // last child to a possible first one. Otherwise this chapter must come later, with no
            // mandatory sibling in between. For siblings [A, B mandatory, C], C after A checks
            // index 1, finds B and returns false.
            if (exclusive) return false;
            if (parentChapter != null && parentChapter.isRepeatable() && previousChapter.mayBeLast() && this.mayBeFirst())
                return true;

            int n1 = previousChapter.getChapterNum();
            int n = this.getChapterNum();
            if (n > n1) {
                for (int i = n1 + 1; i < n; i++) {
                    IChapter ch = parentChapter.getSubchapters().get(i);
                    if (ch.isMandatory()) return false;
                }
                return true;
            }

        } else if (previousChapter.mayBeLast() || this.mayBeFirst()) {
            // When the parents differ, it tries three ways: leaving the previous chapter's parent,
            // entering this chapter's parent, or both at once, by recursing on the parent links.
            if (previousChapter.mayBeLast() && ch1 != null) {
                boolean b = this.isSuitableAfter(ch1);
                if (b) return true;
            }
            if (this.mayBeFirst() && parentChapter != null) {
                boolean b = parentChapter.isSuitableAfter(previousChapter);
                if (b) return true;
            }
            if (parentChapter != null && ch1 != null && previousChapter.mayBeLast() && this.mayBeFirst()) {
                boolean b = parentChapter.isSuitableAfter(ch1);
                if (b) return true;
            }
        }


        return false;


    }

    /**
     * Scans siblings from the start and returns true if it reaches this chapter before any
     * mandatory sibling. For [A, B mandatory, C], this gives true for A and B and false for C.
     */
    public boolean mayBeFirst() {
        if (exclusive || parentChapter == null) return true;
        for (IChapter ch : parentChapter.getSubchapters()) {
            if (ch == this) return true;
            if (ch.isMandatory()) return false;
        }
        return false;
    }

    /**
     * The same scan as mayBeFirst, run from the end. For [A, B mandatory, C], it gives true for C
     * and B and false for A.
     */
    public boolean mayBeLast() {
        if (exclusive || parentChapter == null) return true;
        List<IChapter> siblings = parentChapter.getSubchapters();
        int n = siblings.size();

        for (int i = n - 1; i >= 0; i--) {
            IChapter ch = siblings.get(i);
            if (ch == this) return true;
            if (ch.isMandatory()) return false;
        }
        return false;
    }

    /**
     * Returns the index among the parent's subchapters, 0 for a chapter without a parent, and -1
     * if the parent does not list this chapter.
     */
    public int getChapterNum() {
        if (parentChapter == null) return 0;
        return parentChapter.getSubchapters().indexOf(this);
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }
}
