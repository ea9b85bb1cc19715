/*
 * Adds running figures for numeric values: each valid entry is folded into a BigDecimal sum and
 * sum of squares and compared by doubleValue against the current extremes. Average and standard
 * deviation are derived from these on request.
 */
package edu.stanford.vis.io.parser.stats;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumericStatsManager<T extends Number> extends
    AbstractStatsManager<T> {

  BigDecimal m_sum   = BigDecimal.ZERO;
  BigDecimal m_sqSum = BigDecimal.ZERO;
  T          m_min   = null;
  T          m_max   = null;

  public NumericStatsManager() {
    super();
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * edu.stanford.vis.io.parser.stats.AbstractStatsManager#updateValidEntries
   * (java.lang.Object)
   */
  @SuppressWarnings("unchecked")
  @Override
  public void updateValidEntries(Object oVal) {
    super.updateValidEntries(oVal);
    // T erases to Number, so this cast fails for a non-Number value, and a null value fails at
    // doubleValue; the extremes keep the caller's own objects.
    T val = (T) oVal;
    BigDecimal v = BigDecimal.valueOf(val.doubleValue());
    m_sum = m_sum.add(v);
    m_sqSum = m_sqSum.add(v.multiply(v));
    if (m_min == null || val.doubleValue() < m_min.doubleValue())
      m_min = val;
    if (m_max == null || val.doubleValue() > m_max.doubleValue())
      m_max = val;
  }

  /**
   * Clears the figures together with the valid count they are read against.
   */
  @Override
  public void reset() {
    super.reset();
    m_sum = BigDecimal.ZERO;
    m_sqSum = BigDecimal.ZERO;
    m_min = null;
    m_max = null;
  }

  @Override
  public double getAverageValue() {
    if (m_numExpectedType <= 0)
      return 0;
    // Rounded half up to two decimals, so a sum of 10 over 3 entries gives 3.33.
    return m_sum.divide(new BigDecimal(m_numExpectedType), 2,
        RoundingMode.HALF_UP).doubleValue();
  }

  @Override
  public T getMaximumValue() {
    return m_max;
  }

  @Override
  public T getMinimumValue() {
    return m_min;
  }

  @Override
  public double getStandardDeviation() {
    if (m_numExpectedType <= 0)
      return 0;
    double mean = getAverageValue();
    // The mean of squares is rounded up to two decimals before the square of the rounded mean is
    // subtracted. For 1, 2 and 3 this gives 4.67 minus 4.00, so the result is sqrt(0.67), about
    // 0.82.
    double variance = m_sqSum.divide(new BigDecimal(m_numExpectedType), 2,
        RoundingMode.UP)
        .subtract(new BigDecimal(mean).multiply(new BigDecimal(mean)))
        .doubleValue();
    return Math.sqrt(variance);
  }

}
