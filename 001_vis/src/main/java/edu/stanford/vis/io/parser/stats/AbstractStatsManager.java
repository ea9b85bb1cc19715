/*
 * Counts how many parsed values matched the expected type and how many did not, and decides when a
 * parser may pause conversion attempts. Callers report each outcome through updateValidEntries or
 * updateInvalidEntries. Those counts then drive hasConsistentType, getTotalEntries and the
 * back-off in shouldParse. Subclasses add figures on top of the valid count, while the base
 * statistics methods return 0 or null.
 */
package edu.stanford.vis.io.parser.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of the consistency of the type as the parsing is being done.
 * 
 * 
 */
public abstract class AbstractStatsManager<T> implements StatsManager<T> {

  private boolean          m_hasConsistentType       = true;
  protected int            m_numExpectedType         = 0;
  protected int            m_numInvalidType;

  private Map<T, Integer>  m_elementCounts;

  protected int            m_skippedParse            = 0;
  protected int            m_parsesToSkip;
  protected int            m_acceptableMisses        = 100;

  /**
   * Number subclasses and primitive int get a numeric manager, and String gets a string manager.
   * Any other class falls to ObjectStatsManager, including other primitives such as double.class,
   * because isAssignableFrom on a primitive class is true only for that same class.
   */
  public static AbstractStatsManager<?> GetManager(Class<?> typeClass) {
    if (Number.class.isAssignableFrom(typeClass)
        || int.class.isAssignableFrom(typeClass)) {
      return new NumericStatsManager<Number>();

    } else if (String.class.isAssignableFrom(typeClass)) {
      return new StringStatsManager();
    } else
      return new ObjectStatsManager();
  }

  public AbstractStatsManager() {
    m_parsesToSkip = m_acceptableMisses;
    m_elementCounts = new HashMap<T, Integer>();

  }

  @Override
  public boolean hasConsistentType() {
    return m_hasConsistentType;
  }

  @Override
  public int getNumExpectedType() {
    return m_numExpectedType;
  }

  @Override
  public void reset() {
    m_hasConsistentType = true;
    m_numExpectedType = 0;

  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * edu.stanford.vis.io.parser.stats.StatsManager#updateValidEntries(java.lang
   * .Object)
   */
  @Override
  public void updateValidEntries(Object oVal) {
    m_numExpectedType++;

  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * edu.stanford.vis.io.parser.stats.StatsManager#updateInvalidEntries(java
   * .lang.String)
   */
  @Override
  public void updateInvalidEntries(String val) {
    m_numInvalidType++;
    m_hasConsistentType = false;
  }

  public int getTotalEntries() {
    return m_numInvalidType + m_numExpectedType;
  }

  public double getAverageValue() {
    return 0; // Default implementation, can be overridden;
  }

  @Override
  public double getStandardDeviation() {
    return 0;
  }

  public T getMaximumValue() {
    return null;
  }

  public T getMinimumValue() {
    return null;
  }

  @Override
  public String toString() {
    return "AbstractStatsManager [m_elementCounts=" + m_elementCounts
        + ", m_hasConsistentType=" + m_hasConsistentType
        + ", m_numExpectedType=" + m_numExpectedType + ", m_numInvalidType="
        + m_numInvalidType + ", getAverageValue()=" + getAverageValue()
        + ", getMaximumValue()=" + getMaximumValue() + ", getMinimumValue()="
        + getMinimumValue() + ", getStandardDeviation()="
        + getStandardDeviation() + ", getTotalEntries()=" + getTotalEntries()
        + "]";
  }

  /**
   * Once invalid entries exceed both twice the valid ones and m_acceptableMisses, a skip run
   * starts that returns false until m_skippedParse passes m_parsesToSkip. It then returns true
   * once and raises both thresholds. From the starting value of 100, the triggering call sets the
   * counter to 1 and the next 100 calls raise it to 101, all returning false. The call after that
   * returns true, and the next run needs more than 200 misses.
   */
  public boolean shouldParse() {
    if (m_skippedParse > m_parsesToSkip) {
      m_skippedParse = 0;
      m_parsesToSkip <<= 2; // skip 4 times as long as previous time
      m_acceptableMisses <<= 1; // twice as many misses above current acceptable
                                // misses.
      return true;
    }
    if (m_skippedParse > 0) {
      m_skippedParse++;
      return false;
    }

    if ((m_numExpectedType << 1) < m_numInvalidType
        && m_numInvalidType > m_acceptableMisses) {
      m_skippedParse = 1;
      return false;
    }
    m_skippedParse = 0;
    return true;

  }
}
