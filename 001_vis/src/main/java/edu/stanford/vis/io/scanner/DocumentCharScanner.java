/*
 * Counts every character of the stream, line terminators excluded, under one "[c].count" key per
 * distinct character.
 */
package edu.stanford.vis.io.scanner;

public class DocumentCharScanner extends AbstractScanner {

  @Override
  public boolean isCharScanner() {
    return true;
  }

  @Override
  public void scanChar(char c, int charno, int lineno) {
    String key = new StringBuilder("[").append(c)
        .append("].count").toString();
    Number n = m_map.get(key);
    int count = n == null ? 0 : n.intValue();
    m_map.put(key, count + 1);
  }
}
