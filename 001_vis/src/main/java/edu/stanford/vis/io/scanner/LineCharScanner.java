/*
 * Builds a per-line count series for each tracked character and summarises it with Stats into
 * average, stdev, min, max and median, keyed as "[c].name". An empty filter tracks every
 * character. The no-arg constructor leaves the filter empty, while the array and iterable
 * constructors seed it. scanLine expects lineno to start at 0 and rise by one per call, as
 * DataScanner supplies it.
 */
package edu.stanford.vis.io.scanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LineCharScanner extends AbstractScanner {

  public static char[] DEFAULT_CHARS = {'\t',',','|',':','{','}','<','>'};
  
  private Set<Character> filter;
  /**
   * Each list holds one count per scanned line, zero-padded before the character's first
   * appearance, so every list has one entry per line.
   */
  private Map<Character, List<Integer>> dhist;
  private Map<Character, Integer> lhist;
  
  public LineCharScanner() {
    filter = new HashSet<Character>();
    dhist = new HashMap<Character, List<Integer>>();
    lhist = new HashMap<Character, Integer>();
  }
  
  public LineCharScanner(Iterable<Character> chars) {
    this();
    for (char c : chars)
      includeChar(c);
  }
  
  public LineCharScanner(char[] chars) {
    this();
    for (char c : chars)
      includeChar(c);
  }
  
  public void includeChar(char c) {
    filter.add(c);
  }
  
  public void removeChar(char c) {
    filter.remove(c);
  }
  
  public void clearChars() {
    filter.clear();
  }
  
  public boolean isLineScanner() {
    return true;
  }
 
  public void scanLine(String line, int lineno) {
    for (int i = 0; i < line.length(); ++i) {
      char c = line.charAt(i);
      if (filter.size() == 0
          || filter.contains(c)) {
        Integer count = lhist.get(c);
        lhist.put(c, count == null ? 1 : count + 1);
      }
    }
    // left-fill histogram with zeros at first instance
    for (char c : lhist.keySet()) {
      List<Integer> list = dhist.get(c);
      if (list == null) {
        list = new ArrayList<Integer>(lineno+1);
        for (int i = 0; i < lineno; i++) {
          list.add(0);
        }
        dhist.put(c,list);
      }
      list.add(lhist.get(c));
    }
    // Keys are zeroed rather than removed, so a character absent from a later line still gets a 0
    // appended. With filter {','}, the lines "a,b", "ab" and ",," give [1, 0, 2].
    for (char c : lhist.keySet()) {
      lhist.put(c, 0);
    }
  }

  public void reset() {
    dhist.clear();
    lhist.clear();
    m_map.clear();
  }
  
  public Map<String, Number> results() {
    // Rebuilt from dhist on each call, so repeated calls give the same figures.
    m_map.clear();
    for (char c : dhist.keySet()) {
      Stats.Desc<Number> stats = Stats.summarize(dhist.get(c));
      m_map.put(new StringBuilder("[").append(c).append("].average").toString(), stats.average);
      m_map.put(new StringBuilder("[").append(c).append("].stdev").toString(), stats.stdev);
      m_map.put(new StringBuilder("[").append(c).append("].min").toString(), stats.min);
      m_map.put(new StringBuilder("[").append(c).append("].max").toString(), stats.max);
      m_map.put(new StringBuilder("[").append(c).append("].median").toString(), stats.median);
    }
    return m_map;
  }
}
