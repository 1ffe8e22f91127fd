/*
 * Adapts a log4j 1.x Logger to GenericLogger. Before each check, log call and importance read, it
 * asks L4JLevelKeeper to write its saved root level back onto the root logger, so log4j decides
 * with that level. initLogger stores the logger's own level, or its effective level when unset, as
 * an Importance; getImportance returns it until clearCache forces one recomputation from the
 * effective level. Conversions go through the impMap table one way and p2i the other.
 */
package ru.priretec.clf;

import java.util.HashMap;
import java.util.Map;

// Обертка для log4j.
public class L4J implements GenericLogger {
	private org.apache.log4j.Logger _logger = null;
	private Importance _imp = null;
	private boolean _cached = true;
	static boolean init = false;

	public L4J() {
	}

	public void initLogger(String name) {
		L4JLevelKeeper.getInstance().restoreLevel();

		_logger = org.apache.log4j.Logger.getLogger(name);

		org.apache.log4j.Level p = _logger.getLevel();

		if (p == null) {
			p = _logger.getEffectiveLevel();
		}

		_imp = p2i(p);
	}

	public String getName() {
		return _logger.getName();
	}

	public void clearCache() {
		_cached = false;
	}

	public void setImportance(Importance imp) {
		_logger.setLevel(i2p(imp));
		_imp = imp;
	}

	public boolean isDebugEnabled() {
		L4JLevelKeeper.getInstance().restoreLevel();
		return _logger.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		L4JLevelKeeper.getInstance().restoreLevel();
		return _logger.isInfoEnabled();
	}

	public boolean isEnabledFor(Importance importance) {
		L4JLevelKeeper.getInstance().restoreLevel();
		return _logger.isEnabledFor(i2p(importance));
	}

	public Importance getImportance() {
		L4JLevelKeeper.getInstance().restoreLevel();
		if (!_cached) {
			_imp = p2i(_logger.getEffectiveLevel());
			_cached = true;
		}

		return _imp;
	}
	
	public void log(Importance imp, String msg) {
		org.apache.log4j.Priority p = i2p(imp);
		L4JLevelKeeper.getInstance().restoreLevel();
		_logger.log(p, msg);
	}	

	/**
	 * Keys match by Importance number. The four lowest importances all map to DEBUG, so the round
	 * trip loses detail: setImportance(FINE) sets DEBUG, and after clearCache getImportance
	 * reports FINEST.
	 */
	private static final Map<Importance, org.apache.log4j.Level> impMap = new HashMap<Importance, org.apache.log4j.Level>();

	static {
		impMap.put(Importance.FINEST, org.apache.log4j.Level.DEBUG);
		impMap.put(Importance.FINER, org.apache.log4j.Level.DEBUG);
		impMap.put(Importance.FINE, org.apache.log4j.Level.DEBUG);
		impMap.put(Importance.CONFIG, org.apache.log4j.Level.DEBUG);
		impMap.put(Importance.INFO, org.apache.log4j.Level.INFO);
		impMap.put(Importance.WARNING, org.apache.log4j.Level.WARN);
		impMap.put(Importance.SEVERE, org.apache.log4j.Level.FATAL);
	}

	public static org.apache.log4j.Level i2p(Importance imp) {
		return impMap.get(imp);
	}

	/**
	 * ERROR and FATAL both give SEVERE; every other level, DEBUG included, falls through to
	 * FINEST.
	 */
	private Importance p2i(org.apache.log4j.Level p) {
		if (p.equals(org.apache.log4j.Level.INFO)) {
			return Importance.INFO;
		} else if (p.equals(org.apache.log4j.Level.WARN)) {
			return Importance.WARNING;
		} else if (p.equals(org.apache.log4j.Level.ERROR)) {
			return Importance.SEVERE;
		} else if (p.equals(org.apache.log4j.Level.FATAL)) {
			return Importance.SEVERE;
		}

		return Importance.FINEST;
	}
}
