/*
 * Contract for type statistics: parsers report each value as valid or invalid, read the counts and
 * summary figures, ask shouldParse whether to keep converting, and call reset to start over.
 */
package edu.stanford.vis.io.parser.stats;

public interface StatsManager<T> {

  public abstract boolean hasConsistentType();

  public abstract int getNumExpectedType();

  public abstract void reset();

  public abstract void updateValidEntries(Object val);

  public abstract void updateInvalidEntries(String value);

  public abstract double getAverageValue();

  public abstract double getStandardDeviation();

  public abstract T getMinimumValue();

  public abstract T getMaximumValue();

  public abstract int getTotalEntries();

  public abstract boolean shouldParse();

}
