/*
 * Callback contract for DataScanner: the is* flags choose which phases a scanner receives, and
 * results returns its figures keyed by name.
 */
package edu.stanford.vis.io.scanner;

import java.util.Map;

public interface Scanner {

  public boolean isNameScanner();
  public boolean isLineScanner();
  public boolean isCharScanner();
  public void scanName(String name);
  public void scanLine(String line, int lineno);
  public void scanChar(char ch, int charno, int lineno);
  public void reset();
  public Map<String, Number> results();
}
