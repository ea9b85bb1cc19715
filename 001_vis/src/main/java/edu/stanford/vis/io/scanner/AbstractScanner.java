/*
 * Base scanner that opts out of every scan phase, ignores all callbacks and keeps its figures in a
 * map that reset empties. results returns that map itself, so a later reset or scan changes what
 * an earlier caller holds.
 */
package edu.stanford.vis.io.scanner;

import java.util.HashMap;
import java.util.Map;

public class AbstractScanner implements Scanner {

  protected Map<String, Number> m_map;

  public AbstractScanner() {
    m_map = new HashMap<String, Number>();
  }

  @Override
  public boolean isNameScanner() {
    return false;
  }

  @Override
  public boolean isLineScanner() {
    return false;
  }

  @Override
  public boolean isCharScanner() {
    return false;
  }

  @Override
  public void scanName(String name) {
  }

  @Override
  public void scanLine(String line, int lineno) {
  }

  @Override
  public void scanChar(char ch, int charno, int lineno) {
  }

  @Override
  public void reset() {
    m_map.clear();
  }

  @Override
  public Map<String, Number> results() {
    return m_map;
  }

}
