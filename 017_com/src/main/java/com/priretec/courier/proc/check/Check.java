package com.priretec.courier.proc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.ui.IStateable;
import com.priretec.util.ConfigProp;

import java.util.Properties;

import org.w3c.dom.Element;

/** Проверка. Конкретная инстанция заданной проверки ({@link ICheckProc}).*/
public class Check implements IStateable {

	/** Данную проверку следует выполнить (да/нет)?*/
	private boolean enabled = true;
	
	/**
	 * Вызывать данную проверку во всех случаях,
	 * либо устанавливать ее вызов признаком другой проверки?
	 */
	private boolean alwaysCheck = false;
	
	/**
	 * Считать обнаруженную ошибку критической.
	 */
	private boolean criticalCheck = false;

	/** Конкретная проверка, осуществляющая работу*/
	private ICheckProc prog;

	Check(String pkg, Element xnode) throws Exception {
		String p = xnode.getAttribute("package");
		// An empty package attribute falls back to the enclosing group's package.
		if (p.length() == 0) {
			p = pkg;
		}
		String className = p + "." + xnode.getAttribute("proc");
		alwaysCheck = "true".equalsIgnoreCase(xnode.getAttribute("callAlways"));
		// A check is critical unless the attribute is explicitly "false". callAlways above is set
		// only when it is explicitly "true".
		criticalCheck = ((!"false".equalsIgnoreCase(xnode.getAttribute("critical"))));
		// The class needs a public no-argument constructor and must implement ICheckProc.
		prog = (ICheckProc) Class.forName(className).newInstance();
		prog.init(xnode);
	}
	
	public boolean isCallAlways() {
		return alwaysCheck;
	}
	
	public boolean isCritical() {
		return criticalCheck;
	}

	public boolean isEnabled() {
		// A callAlways check reports enabled even after the user disables it, so saveState stores
		// true for it.
		return enabled || alwaysCheck;
	}

	public void setEnabled(boolean v) {
		enabled = v;
	}

	/**
	 * The description comes from the check procedure and cannot be set here.
	 */
	public void setDesc(String desc) {
	}

	public String getDesc() {
		return prog.getDesc();
	}

	/** Выполнить данную проверку на заданном документе*/
	public void checkDoc(DocContent doc) throws ECheckFailed {
		prog.checkDoc(doc);
	}

	public void saveState(Properties prop, String part) {
		// Keys are built from the description, so two checks with equal descriptions under one
		// part share a key.
		prop.put(part + "." + getDesc(), "" + isEnabled());
	}

	public void restoreState(Properties prop, String part) {
		// An absent key restores as enabled. prop must be a ConfigProp.
		setEnabled(((ConfigProp) prop).getProperty(part + "." + getDesc(), true));
	}

}
