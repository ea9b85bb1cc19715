/*
 * Compares Numbers by doubleValue and summarises a distribution into mean, population standard
 * deviation, min, max and median.
 */
package edu.stanford.vis.io.scanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Stats {

  public static class NumberComparator implements Comparator<Number> {
    public int compare(Number a, Number b) {
      double x = a.doubleValue();
      double y = b.doubleValue();
      return (x < y) ? -1 : (x > y) ? 1 : 0;
    }
  };
  
  public static final Comparator<Number> numberCmp = new NumberComparator();
  
  public static class Desc<T> {
    public Number average;
    public Number stdev;
    public T min, max, median;
  }

  public static Desc<Number> summarize(Iterable<? extends Number> dist) {
    Desc<Number> rv = new Desc<Number>();
    List<Number> list = new ArrayList<Number>();
    double mean = 0, stdev = 0;
    // Sentinels that the first value replaces; min, max and median keep the caller's Number
    // objects, while average and stdev are Doubles.
    rv.min = Double.MAX_VALUE;
    rv.max = -Double.MAX_VALUE;
    rv.median = 0;
    
    for (Number x : dist) {
      mean += x.doubleValue();
      rv.min = x.doubleValue() < rv.min.doubleValue() ? x : rv.min;
      rv.max = x.doubleValue() > rv.max.doubleValue() ? x : rv.max;
      list.add(x);
    }
    mean /= list.size();
    
    for (Number x : list) {
      double s = x.doubleValue() - mean;
      stdev += s * s;
    }
    // Divides by n, so 1, 2 and 3 give sqrt(2/3), about 0.816.
    stdev = Math.sqrt(stdev / list.size());
    
    Collections.sort(list, numberCmp);
    // Even sizes take the upper middle, so [1, 2, 3, 4] gives 3; an empty input makes the mean NaN
    // and throws IndexOutOfBoundsException here.
    rv.median = list.get(list.size() / 2);

    rv.average = mean;
    rv.stdev = stdev;
    return rv;
  }

}
