/*
 * A container of variables and procedures, possibly nested in further containers, that answers
 * lookups by name. Lookups walk the children in order and descend into nested containers, and the
 * first match wins. clear resets every variable at any depth, so its next read recomputes the
 * value. A content structure can be set from outside; otherwise it comes from the inherited
 * tuning.
 */
package com.priretec.courier.ext.tools.dictionary;

import com.priretec.courier.ext.tools.ContentFieldInfo;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class RepositoryParameter extends AbstactTuning implements Repository {
	private static String TAG_VARIABLE = "var";
	private static String TAG_PROCEDURE = "proc";
	private static String ATTR_PACKAGE = "package";

	/** наименование пакета процедур */
	private String packageName;
	/** информация по полям документа */
	private ContentFieldInfo content;

	RepositoryParameter() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Tuning getChildTuning(String tagName) {
		Tuning child = null;
		if (tagName.equalsIgnoreCase(TAG_VARIABLE)) {
			child = new Variable();
		} else if (tagName.equalsIgnoreCase(TAG_PROCEDURE)) {
			child = new Procedure(packageName);
		} else if (tagName.equalsIgnoreCase(Tuning.TAG_REPOSITORY)) {
			child = new RepositoryParameter();
		}
		return child;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(Node xElement) throws Exception {
		// Set before super.init, since getChildTuning passes it to each new Procedure.
		packageName = ((Element) xElement).getAttribute(ATTR_PACKAGE);
		super.init(xElement);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ContentFieldInfo getContent() {
		return content != null ? content : super.getContent();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setContent(ContentFieldInfo content) {
		this.content = content;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getProcedureValue(String name) {
		// Returns null when no procedure of that name exists at any depth.
		Procedure proc = getProcedure(name);
		return proc != null ? proc.getValue() : null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getVariableValue(String name) {
		Variable var = getVariable(name);
		return var != null ? var.getValue() : null;
	}

	/**
	 * Поиск настройки процедуры в контейнере.
	 */
	private Procedure getProcedure(String name) {
		// Searches depth-first over the children in order, so a nested container is searched fully
		// before any later sibling.
		Iterator it = getTunings();
		while (it.hasNext()) {
			Tuning tuning = (Tuning) it.next();
			if (tuning instanceof Procedure) {
				Procedure proc = (Procedure) tuning;
				if (proc.getProcName().equals(name)) {
					return proc;
				}
			} else if (tuning instanceof RepositoryParameter) {
				Procedure proc = ((RepositoryParameter) tuning).getProcedure(name);
				if (proc != null)
					return proc;
			}
		}
		return null;
	}

	/**
	 * Поиск настройки переменной в контейнере.
	 */
	private Variable getVariable(String name) {
		Iterator it = getTunings();
		while (it.hasNext()) {
			Tuning tuning = (Tuning) it.next();
			if (tuning instanceof Variable) {
				Variable var = (Variable) tuning;
				if (var.getName().equals(name)) {
					return var;
				}
			} else if (tuning instanceof RepositoryParameter) {
				Variable var = ((RepositoryParameter) tuning).getVariable(name);
				if (var != null)
					return var;
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clear() {
		// Variable.clear only sets firstRead, so the next getValue fetches the procedure value or
		// the text again.
		Iterator it = getTunings();
		while (it.hasNext()) {
			Tuning tuning = (Tuning) it.next();
			if (tuning instanceof Variable) {
				((Variable) tuning).clear();
			} else if (tuning instanceof RepositoryParameter) {
				((RepositoryParameter) tuning).clear();
			}
		}
	}

}
