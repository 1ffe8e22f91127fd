package com.priretec.courier.grouping;

import com.priretec.courier.doc.Doc;

import java.util.EventObject;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Событие обновления дерева группировок
 *
 */
public class GroupingUpdateEvent extends EventObject {
	private static final long serialVersionUID = -8352992401895553108L;

	/**
	 * Документ, который надо добавить в модель дерева
	 */
	private final Doc doc;

	/**
	 * Уровень, на котором должен находиться следующий документ (если документа не будет на следующем уровне,
	 * то один или несколько узлов будет закрито)
	 */
	private int nextLevel;

	/**
	 * Модель дерева, которое необходимо обновить
	 */
	private final DefaultTreeModel model;

	/**
	 * Собственно набор группировок
	 */
	private final GroupingSet groupingSet;

	/**
	 * Следующая группировка, etalon
	 */
	private final Grouping nextGrouping;

	/**
	 * Добавляем / удалить документ
	 */
	private final boolean docAdded;

	/**
	 * Повторяем родительское событие
	 */
	public GroupingUpdateEvent(TreeNode source, GroupingUpdateEvent rhs, Grouping nextGrouping, int nextLevel) {
		// Forwards an existing event: doc, model, added flag and grouping set come from rhs; only
		// the source node, next grouping and level are new.
		super(source);
		this.doc = rhs.getDoc();
		this.model = rhs.getModel();
		this.docAdded = rhs.isDocAdded();
		this.groupingSet = rhs.getGroupingSet();
		this.nextGrouping = nextGrouping;
		this.nextLevel = nextLevel;
	}

	/**
	 * Cтандартный конструктор
	 */
	public GroupingUpdateEvent(
		TreeNode source,
		Doc doc,
		DefaultTreeModel model,
		GroupingSet groupingSet,
		Grouping nextGrouping,
		int nextLevel,
		boolean docAdded) {
		// nextLevel is the level the next document should sit on; if it is absent there, one or
		// more nodes are closed.
		super(source);
		this.doc = doc;
		this.model = model;
		this.groupingSet = groupingSet;
		this.nextGrouping = nextGrouping;
		this.nextLevel = nextLevel;
		this.docAdded = docAdded;
	}

	public int getNextLevel() {
		return nextLevel;
	}

	public DefaultTreeModel getModel() {
		return model;
	}

	public GroupingSet getGroupingSet() {
		return groupingSet;
	}

	public Grouping getNextGrouping() {
		return nextGrouping;
	}

	public Doc getDoc() {
		return doc;
	}

	public boolean isDocAdded() {
		return docAdded;
	}
}
