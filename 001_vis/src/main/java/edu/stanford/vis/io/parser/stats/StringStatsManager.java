/*
 * Counts string values only; the cast runs before the count, so a non-String argument throws
 * ClassCastException and leaves the valid count unchanged.
 */
package edu.stanford.vis.io.parser.stats;

public class StringStatsManager extends AbstractStatsManager<String> {



  /*
   * (non-Javadoc)
   * 
   * @see
   * edu.stanford.vis.io.parser.stats.AbstractStatsManager#updateValidEntries
   * (java.lang.Object)
   */
  @Override
  public void updateValidEntries(Object oVal) {
    String val = (String) oVal;
    super.updateValidEntries(val);
  }
}
