package edu.stanford.vis.io.parser.stats;

/**
 * ObjectStatsManager is the StatsManager used when the value type is neither
 * numeric nor a string.
 * 
 * 
 */
public class ObjectStatsManager extends AbstractStatsManager<Object> {



  /*
   * (non-Javadoc)
   * 
   * @see
   * edu.stanford.vis.io.parser.stats.AbstractStatsManager#updateValidEntries
   * (java.lang.Object)
   */
  @Override
  public void updateValidEntries(Object val) {
    // Only the valid count is kept; the value itself is not inspected.
    super.updateValidEntries(val);
  }

  /*
   * (non-Javadoc)
   * 
   * @see edu.stanford.vis.io.parser.stats.AbstractStatsManager#getMaximumValue()
   */
  @Override
  public Object getMaximumValue() {
    // No extremes are tracked for arbitrary objects, so callers always get null.
    return null;
  }
  @Override
  public Object getMinimumValue() {
	  return null;
  }
}
