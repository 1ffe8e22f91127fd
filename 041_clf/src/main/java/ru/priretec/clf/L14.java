/*
 * Adapts a java.util.logging Logger to GenericLogger. initLogger fetches the named logger and
 * stores its importance, taken from its own level or, when that is null, from the nearest ancestor
 * that has a level. getImportance returns that stored value until clearCache is called, then
 * recomputes it once from the logger tree. Importances and Levels convert by name through i2l and
 * l2i.
 */
package ru.priretec.clf;

import java.util.logging.Level;
import java.util.logging.Logger;

// Обертка для java.util.logging.Logger без собственных конфигов
public class L14 implements GenericLogger {
	private Logger _logger = null;
	private Importance _imp = null;
	private boolean _cached = true;

	public L14() {
	}

	public void initLogger(String name) {
		_logger = Logger.getLogger(name);

		Level lvl = _logger.getLevel();
		if (lvl != null) {
			_imp = l2i(lvl);
		} else {
			_imp = getNearestImportance();
		}
	}
	
	/**
	 * Walks up from this logger, its own level first, until some logger has a non-null level, and
	 * converts that level.
	 */
	private Importance getNearestImportance() {
		Level lvl = _logger.getLevel();
		Logger parent = _logger.getParent();
		
		while(lvl == null) {
			lvl = parent.getLevel();
			parent = parent.getParent();
		}
		
		return l2i(lvl);
	}	

	public String getName() {
		return _logger.getName();
	}

	public void clearCache() {
		_cached = false;
	}

	public void setImportance(Importance imp) {
		_logger.setLevel(i2l(imp));
		_imp = imp;
	}

	public Importance getImportance() {
		if (!_cached) {
			_imp = getNearestImportance();
			_cached = true;
		}

		return _imp;
	}
	
	public void log(Importance imp, String msg) {
		_logger.log(i2l(imp), msg);
	}
	
	public boolean isDebugEnabled() {
		return _logger.isLoggable(Level.FINE);
	}
	
	public boolean isInfoEnabled() {
		return _logger.isLoggable(Level.INFO);
	}
	
	public boolean isEnabledFor(Importance importance) {
		if (importance != null) {
			return _logger.isLoggable(i2l(importance));
		} else {
			// Можно пробросить NPE
			return false;
		}
	}

	/**
	 * Relies on Importance names matching java.util.logging Level names. l2i gives FINEST for ALL
	 * and SEVERE for OFF, the nearest importance of each.
	 */
	private Level i2l(Importance imp) {
		return Level.parse(imp.toString());
	}

	private Importance l2i(Level lvl) {
		Importance imp = Importance.parse(lvl.toString());
		if (imp == null) {
			// Levels with unknown names split at INFO: a custom level of 750 gives FINEST, one of
			// 1200 gives SEVERE.
			imp = (lvl.intValue() < Level.INFO.intValue()) ? Importance.FINEST : Importance.SEVERE;
		}
		return imp;
	}
}
