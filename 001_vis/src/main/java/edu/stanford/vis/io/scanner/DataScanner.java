/*
 * Runs a list of scanners over one named text stream in a single pass. Name scanners get the name
 * up front, then each line goes to line scanners and each character to char scanners, and results
 * merges every scanner's map. run performs reset, scan and results in that order.
 */
package edu.stanford.vis.io.scanner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataScanner {

  protected List<Scanner> m_scanners;

  public DataScanner() {
    m_scanners = new ArrayList<Scanner>();
  }

  public void addScanner(Scanner s) {
    m_scanners.add(s);
  }

  public void reset() {
    for (Scanner s : m_scanners) {
      s.reset();
    }
  }

  public Map<String, Number> results() {
    Map<String, Number> map = new HashMap<String, Number>();
    for (Scanner s : m_scanners) {
      Map<String, Number> sub = s.results();
      // On a duplicate key, the scanner added later wins.
      map.putAll(sub);
    }
    return map;
  }

  public void scan(String name, InputStream is) throws IOException {
    List<Scanner> lines = new ArrayList<Scanner>();
    List<Scanner> chars = new ArrayList<Scanner>();

    for (Scanner s : m_scanners) {
      if (s.isNameScanner())
        s.scanName(name);
      if (s.isLineScanner())
        lines.add(s);
      if (s.isCharScanner())
        chars.add(s);
    }

    // With no line or char scanners, the stream is never read.
    if (lines.size() == 0 && chars.size() == 0)
      return;

    BufferedReader br = new BufferedReader(new InputStreamReader(is));
    String line;
    int lineno = 0;
    // charno runs across the whole stream and counts no line terminators, since readLine strips
    // them: lines "ab" and "c" give chars 0, 1 and 2.
    int charno = 0;
    while ((line = br.readLine()) != null) {
      for (Scanner s : lines) {
        s.scanLine(line, lineno);
      }
      int len = line.length();
      if (chars.size() > 0) {
        for (int i = 0; i < len; i++, charno++)
          for (Scanner s : chars) {
            s.scanChar(line.charAt(i), charno, lineno);
          }
      } else
        charno += line.length();
      lineno++;
    }
    br.close();
  }

  public Map<String, Number> run(String name, InputStream is)
      throws IOException {
    reset();
    scan(name, is);
    return results();
  }
}
