/*
 * Defines seven fixed logging importances, each a name plus a number from 100 (FINEST) to 700
 * (SEVERE), where a larger number means a more important message. Loggers compare them by number
 * and look them up by name.
 */
package ru.priretec.clf;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Importance implements Serializable {

    private static final long serialVersionUID = -3224030349077417363L;

    public static final Importance FINEST = new Importance("FINEST", 100);
    public static final Importance FINER = new Importance("FINER", 200);
    public static final Importance FINE = new Importance("FINE", 300);
    public static final Importance CONFIG = new Importance("CONFIG", 400);
    public static final Importance INFO = new Importance("INFO", 500);
    public static final Importance WARNING = new Importance("WARNING", 600);
    public static final Importance SEVERE = new Importance("SEVERE", 700);

    private String name;
    private int value; 


    private static final Map<String, Importance> name2imp = new HashMap<String, Importance>();

    static {
        name2imp.put(FINEST.name, FINEST);
        name2imp.put(FINER.name, FINER);
        name2imp.put(FINE.name, FINE);
        name2imp.put(CONFIG.name, CONFIG);
        name2imp.put(INFO.name, INFO);
        name2imp.put(WARNING.name, WARNING);
        name2imp.put(SEVERE.name, SEVERE);
    }


    /**
     * Returns null for any name not among the seven; matching is exact and case-sensitive, so
     * "info" gives null while "INFO" gives INFO.
     */
    public static Importance parse(String name) {
        return name2imp.get(name);
    }

	protected Importance(String name, int value) {
		this.name = name;
		this.value = value;
	}

    /**
     * Equality and hashCode use only the number, so two instances with value 500 are equal
     * whatever their names; this lets them serve as HashMap keys matched by number.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Importance)) {
            return false;
        }

        Importance i = (Importance)o;

        return this.value == i.value;
    }

	@Override
	public String toString() {
		return this.name;
	}
	
	public int intValue() {
		return this.value;
	}

	@Override
	public int hashCode() {
		return this.value;
	}
}
