/*
 * Orders path strings by depth, counting the non-empty segments between platform separators, and
 * scales the difference by the chosen direction so that DESCENDING puts the deepest paths first.
 */
package com.priretec.rupdate.pd.task;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * Компаратор каталогов по глубине вложенности
 * 
  */
public class DirLengthComparator implements Comparator<String>, Serializable {
    private static final long serialVersionUID = -1712436790941222253L;

    public static final int ASCENDING = 1;
    public static final int DESCENDING = -1;

    private int direction = 0;

    public DirLengthComparator(int _direction) {
      direction = _direction;
    }

    @Override
    public int compare(String o1, String o2) {
      StringTokenizer tok = new StringTokenizer(o1, File.separator, false);
      int o1Length = tok.countTokens();
      tok = new StringTokenizer(o2, File.separator, false);
      int o2Length = tok.countTokens();
      // With "/" as separator, "a/b/c" against "a" gives 3-1=2, so ASCENDING returns 2 and
      // DESCENDING returns -2.
      return direction * (o1Length-o2Length);
    }
  }
