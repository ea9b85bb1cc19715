/*
 * Records each line's length, terminators excluded, and reports their average, stdev, min, max and
 * median under "len." keys.
 */
package edu.stanford.vis.io.scanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LineLengthScanner extends AbstractScanner {

  private List<Integer> m_list;
  
  public LineLengthScanner() {
    m_list = new ArrayList<Integer>();
  }
  
  public boolean isLineScanner() {
    return true;
  }
  
  public void scanLine(String line, int lineno) {
    m_list.add(line.length());
  }
  
  public void reset(){
    m_list.clear();
    m_map.clear();
  }
  
  public Map<String, Number> results() {
    m_map.clear();
    // With no lines scanned the list is empty, and summarize throws on it.
    Stats.Desc<Number> stats = Stats.summarize(m_list);
    m_map.put("len.average", stats.average);
    m_map.put("len.stdev", stats.stdev);
    m_map.put("len.min", stats.min);
    m_map.put("len.max", stats.max);
    m_map.put("len.median", stats.median);
    return m_map;
  }
}
