/*
 * Computes grouped aggregates over table rows. Each function wraps an input TableFunction,
 * evaluates it on each row passed to update, and folds that value into state kept for an integer
 * group key. Callers call init to clear the state, then update once per row with the row's key,
 * then read results with value(key). Results sit in lists indexed by key that grow on demand and
 * are padded with null, so an unseen key reads as null or 0 depending on the function. eval and
 * type delegate to the input, and subclasses override type to report their result type.
 */
package edu.stanford.vis.table.query;

import edu.stanford.vis.table.DataTable;
import edu.stanford.vis.util.TypeUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public interface AggregateFunction extends TableFunction 
{
    /**
     * Clears the per-key state so that a new pass of update calls starts from empty results.
     */
    public void init();
    /**
     * Folds the input's value at this row into the result for key. The key is used as a list
     * index, so it must be non-negative, and a large key grows the list to key+1 entries.
     */
    public void update(int key, DataTable table, int row);
    /**
     * Reads the result for key once the updates are done; the value for a key that was never
     * updated depends on the implementation.
     */
    public Object value(int key);    
    public TableFunction input();
    
    /**
     * Stateless default: update ignores rows and value echoes the key back, so value(3) returns 3.
     * eval and type pass straight through to the wrapped function.
     */
    public static class Base implements AggregateFunction
    {
        /**
         * Input evaluated per row; the no-argument constructor leaves it null.
         */
        protected TableFunction func;
        
        public Base() { }        
        public Base(TableFunction tf) { this.func = tf; }
        
        public TableFunction input() {
            return func;
        }

        public void init() { }

        public Object eval(DataTable table, int row) {
            return func.eval(table, row);
        }

        public Class<?> type(DataTable table) {
            return func.type(table);
        }

        public void update(int key, DataTable table, int row) { }
        public Object value(int key) { return key; }
    }
    
    /**
     * Holds one result per key in a list indexed by key. Keys never reached, including those past
     * the list's end, read as null; a query whose filter passes no row reads key 0.
     */
    public static class ObjectBase extends Base
    {
        /**
         * Entry i holds the current result for key i; subclasses pad with nulls up to the key
         * before setting it.
         */
        protected List<Object> _vals = new ArrayList<Object>();
        
        public ObjectBase(TableFunction tf) { super(tf); }
        
        public void init() {
            _vals.clear();
        }
        
        public Object value(int key) {
            return key < _vals.size() ? _vals.get(key) : null;
        }
    }
    
    /**
     * Keeps one running number per key for arithmetic folds, whose subclasses combine whole-number
     * values through longValue.
     */
    public static class NumberBase extends Base
    {
        protected List<Number> _nums = new ArrayList<Number>();
        
        public NumberBase(TableFunction tf) { super(tf); }
        
        public void init() {
            _nums.clear();
        }
        
        public Object value(int key) {
            return key < _nums.size() ? _nums.get(key) : null;
        }
        
        public Class<?> type(DataTable table) {
        	Class<?> c = func.type(table);
        	// Types accepted by TypeUtil.isIntegerType are reported as long.class, matching the
        	// long arithmetic of the folds; any other input type, such as double, passes through
        	// unchanged.
        	return TypeUtil.isIntegerType(c) ? long.class : c;
        }
    }
    
    /**
     * Keeps the smallest value seen per key, using the values' natural ordering.
     */
    public static class Min extends ObjectBase
    {
        public Min(TableFunction tf) { super(tf); }
        
        public void update(int key, DataTable t, int row) {
            Object val = func.eval(t,row);
            Object cur = key < _vals.size() ? _vals.get(key) : null;
            
            // The stored value stays when it compares less than or equal to the new one, so ties
            // keep the earlier row: stored 3 with new 3 leaves 3. Values for one key must be
            // Comparable with each other.
            if ( cur != null ) {
                Comparable c = (Comparable)cur;
                if ( c.compareTo(val) <= 0 ) return;
            }
            // Appends nulls until index key exists, so set stays in bounds: size 1 and key 3
            // append three nulls.
            while ( _vals.size() <= key ) {
                _vals.add(null);
            }
            _vals.set(key, val);
        }
        
        public String toString() {
            return new StringBuilder("MIN(")
                .append(func.toString())
                .append(")")
                .toString();
        }
    }
    
    /**
     * Keeps the largest value seen per key; it mirrors Min with the comparison reversed.
     */
    public static class Max extends ObjectBase
    {
        public Max(TableFunction tf) { super(tf); }
        
        public void update(int key, DataTable t, int row) {
            Object val = func.eval(t,row);
            Object cur = key < _vals.size() ? _vals.get(key) : null;
            
            // Ties keep the stored value too, since only a strictly greater value replaces it.
            if ( cur != null ) {
                Comparable c = (Comparable)cur;
                if ( c.compareTo(val) >= 0 ) return;
            }
            while ( _vals.size() <= key ) {
                _vals.add(null);
            }
            _vals.set(key, val);
        }
        
        public String toString() {
            return new StringBuilder("MAX(")
                .append(func.toString())
                .append(")")
                .toString();
        }
    }
    
    /**
     * Collects every value per key and, on read, picks the middle element of the sorted list.
     */
    public static class Median extends Base
    {
    	private List<List<Object>> _lists = new ArrayList<List<Object>>();
    	/**
    	 * Set once value has sorted the lists. update does not clear it, so values added after the
    	 * first value call stay unsorted until init resets it.
    	 */
    	boolean done = false;
    	
        public Median(TableFunction tf) { super(tf); }
        
        public void init() {
        	_lists.clear();
        	done = false;
        }
        
        public void update(int key, DataTable t, int row) {
        	// Each key gets its own list, created on its first row; the keys in between stay null.
        	List<Object> list = key < _lists.size() ? _lists.get(key) : null;
        	if ( list == null ) {
        		list = new ArrayList<Object>();
        		while ( _lists.size() <= key ) {
        			_lists.add(null);
        		}
        		_lists.set(key, list);
        	}
            list.add(func.eval(t,row));
        }
        
        public Object value(int key) {
        	// Sorts all keys' lists once, on the first value call after init, instead of on every
        	// read.
        	if ( !done ) {
	        	// Keys skipped by update hold null and have nothing to sort.
	        	for ( Object list : _lists ) {
	        		if ( list != null ) Collections.sort((List)list);
	        	}
	        	done = true;
        	}
        	List<Object> list = key < _lists.size() ? _lists.get(key) : null;
        	int len = list == null ? 0 : list.size();
            // Takes index len/2, which is the upper middle for even counts: sorted [1,2,3,4] gives
            // index 2, value 3, and [1,2,3] gives 2. An empty or unseen key gives null.
            return len == 0 ? null : list.get(len/2);        	
        }
                
        public String toString() {
            return new StringBuilder("MEDIAN(")
                .append(func.toString())
                .append(")")
                .toString();
        }
    }  
    
    /**
     * Counts rows per key without evaluating the input.
     */
    public static class Count extends Base
    {
        private List<Integer> _counts = new ArrayList<Integer>();
                
        public Count() { }
        public Count(TableFunction tf) { super(tf); }
        
        public void init() { _counts.clear(); }
        
        public void update(int key, DataTable t, int row) {
            int count = 1;
            int len = _counts.size();
            // A new key pads with zeros and then its slot is set to 1: an empty list and key 2
            // give [0, 0, 1]. An existing key adds 1 to its stored count.
            if ( key >= len ) {
                while ( _counts.size() <= key ) {
                    _counts.add(0);
                }
            } else {
                count += _counts.get(key);
            }            
            _counts.set(key, count);
        }
        
        public Object value(int key) {
            // An unseen key counts as 0 rather than null.
            return key < _counts.size() ? _counts.get(key) : 0;
        }
        
        public Class<?> type(DataTable t) {
            return Integer.TYPE;
        }
        
        public String toString() {
            return "COUNT()";
        }
    }
    
    /**
     * Counts distinct input values per key in a HashSet, so equality follows equals and hashCode.
     * Integer 1 and Long 1 therefore count twice, and null counts as one entry.
     */
    public static class Distinct extends Base
    {
    	private List<Set<Object>> _sets = new ArrayList<Set<Object>>();
    	
    	public Distinct() { }
    	public Distinct(TableFunction tf) { super(tf); }
    	
    	public void init() {
            _sets.clear();
    	}
    	
    	public void update(int key, DataTable t, int row) {
    		while ( key >= _sets.size() ) {
    			_sets.add(null);
    		}
    		Set<Object> set = _sets.get(key);
    		if ( set == null ) {
    			_sets.set(key, set=new HashSet<Object>());
    		}    		
    		set.add(func.eval(t, row));
    	}
    	
    	public Object value(int key) {
    		Set<Object> set = key < _sets.size() ? _sets.get(key) : null;
    		// An unseen key gives 0; the values a, b, a for one key give 2.
    		return set==null ? 0 : set.size();
    	}
    	
        public Class<?> type(DataTable t) {
            return Integer.TYPE;
        }
        
        public String toString() {
            return new StringBuilder("DISTINCT(")
                .append(func.toString())
                .append(")")
                .toString();
        }
    }
    
    public static class Sum extends NumberBase
    {
        public Sum(TableFunction tf) { super(tf); }
        
        @SuppressWarnings("unchecked")
        public void update(int key, DataTable t, int row) {
            // The first value for a key is stored as is; each later value is combined using
            // arithmetic chosen by the type of the running total.
            Number sum = key < _nums.size() ? _nums.get(key) : null;
            Number val = (Number)func.eval(t,row);
            while ( _nums.size() <= key ) {
                _nums.add(null);
            }
            if ( sum != null ) {
                // Double and Float totals stay floating point. Any other Number total is summed
                // through longValue, so Integer inputs 2 then 3 give Long 5.
                if ( sum instanceof Double )
                    sum = sum.doubleValue() + val.doubleValue();
                else if ( sum instanceof Float )
                    sum = sum.floatValue() + val.floatValue();
                else
                    sum = sum.longValue() + val.longValue();
            } else {
                sum = val;
            }
            _nums.set(key, sum);
        }
        
        public String toString() {
            return new StringBuilder("SUM(")
                .append(func.toString())
                .append(")")
                .toString();
        }
    }
    
    /**
     * Same fold as Sum but with multiplication: Integer inputs 2, 3 and 4 give Long 24.
     */
    public static class Product extends NumberBase
    {
        public Product(TableFunction tf) { super(tf); }
        
        @SuppressWarnings("unchecked")
        public void update(int key, DataTable t, int row) {
            Number product = key < _nums.size() ? _nums.get(key) : null;
            Number val = (Number)func.eval(t,row);
            while ( _nums.size() <= key ) {
                _nums.add(null);
            }
            if ( product != null ) {
                if ( product instanceof Double )
                    product = product.doubleValue() * val.doubleValue();
                else if ( product instanceof Float )
                    product = product.floatValue() * val.floatValue();
                else
                    product = product.longValue() * val.longValue();
            } else {
                product = val;
            }
            _nums.set(key, product);
        }
        
        public String toString() {
            return new StringBuilder("PRODUCT(")
                .append(func.toString())
                .append(")")
                .toString();
        }
    }
    
    public static class Average extends Base
    {
        /**
         * One Cell per key holds the running sum and row count, so the division happens only when
         * value is read.
         */
        private List<Cell> _cells = new ArrayList<Cell>();
        
        public Average(TableFunction tf) { super(tf); }
        
        public Class<?> type(DataTable table) {
        	return double.class;
        }
        
        public void init() {
            _cells.clear();
        }
        
        public Object value(int key) {
            Cell c = key < _cells.size() ? _cells.get(key) : null;
            // Divides in double: inputs 1, 2 and 4 give 7/3, about 2.333. An unseen key gives
            // null.
            return c==null ? null : c.sum.doubleValue()/c.count;
        }
        
        @SuppressWarnings("unchecked")
        public void update(int key, DataTable t, int row) {
            Cell c = key < _cells.size() ? _cells.get(key) : null;
            Number val = (Number)func.eval(t,row);
            while ( _cells.size() <= key ) {
                _cells.add(null);
            }
            if ( c != null ) {
                Number sum = c.sum;
                // The running sum's type picks the arithmetic as in Sum, and the count rises by
                // one on each row.
                if ( sum instanceof Double )
                    c.sum = sum.doubleValue() + val.doubleValue();
                else if ( sum instanceof Float )
                    c.sum = sum.floatValue() + val.floatValue();
                else 
                    c.sum = sum.longValue() + val.longValue();
                c.count++;
            } else {
                c = new Cell();
                c.sum = val;
                c.count = 1;
            }
            _cells.set(key, c);
        }
        
        /**
         * Mutable per-key state, created on the key's first row and then updated in place.
         */
        private static class Cell {
            public Number sum;
            public int count;
        }

        public String toString() {
            return new StringBuilder("AVERAGE(")
                .append(func.toString())
                .append(")")
                .toString();
        }
    }
    
    /**
     * Computes variance or standard deviation per key from a running sum, sum of squares and
     * count. stdev selects the square root and sample selects the n/(n-1) correction.
     */
    public static class Variance extends Base
    {
        private List<Cell> _cells = new ArrayList<Cell>();
        private boolean stdev = false;
        private boolean sample = true;
        
        public Variance(TableFunction tf) { 
        	// Defaults to sample variance without the square root.
        	this(tf, false, true);
        }
        
        public Variance(TableFunction tf, boolean stdev) { 
        	// Sample form, where stdev chooses between variance and standard deviation.
        	this(tf, stdev, true);
        }
        
        public Variance(TableFunction tf, boolean stdev, boolean sample) { 
        	super(tf);
        	this.stdev = stdev;
        	this.sample = sample;
        }
        
        public Class<?> type(DataTable table) {
        	return double.class;
        }
                
        public void init() {
            _cells.clear();
        }
        
        public Object value(int key) {
            Cell c = key < _cells.size() ? _cells.get(key) : null;
            if ( c == null ) return null;
            double avg = c.sum.doubleValue() / c.count;
            // Sample mode scales the population variance by n/(n-1). With a single value this is
            // 1/0.0, which is infinite, times a zero spread, giving NaN.
            double smp = sample ? c.count / (c.count-1.0) : 1.0;
            // Floating inputs keep the sum of squares as a BigDecimal and scale it by 1/n; integer
            // inputs keep it as a long.
            double ex2 = c.ssq instanceof BigDecimal 
            	? ((BigDecimal)c.ssq).multiply(new BigDecimal(1.0/c.count)).doubleValue()
            	: c.ssq.doubleValue() / c.count;
            // Uses the mean of squares minus the squared mean. Integers 2 and 4 give sum 6, ssq 20
            // and n 2, so the mean is 3 and the mean of squares is 10. The population variance is
            // then 1, the sample variance 2 and the sample stdev about 1.414.
            double var = smp * (ex2 - avg*avg);
            return stdev ? Math.sqrt(var) : var;
        }
                
        @SuppressWarnings("unchecked")
        public void update(int key, DataTable t, int row) {
            Cell c = key < _cells.size() ? _cells.get(key) : null;
            Number val = (Number)func.eval(t,row);
            while ( _cells.size() <= key ) {
                _cells.add(null);
            }
            if ( c != null ) {
                Number sum = c.sum;
                Number ssq = c.ssq;
                // The running sum's type, fixed by the first value, decides both the arithmetic
                // and that ssq is a BigDecimal here, so the cast matches what the first row
                // stored.
                if ( sum instanceof Double ) {
                	double v = val.doubleValue();
                	BigDecimal bv = new BigDecimal(v);
                    c.sum = sum.doubleValue() + v;
                    c.ssq = ((BigDecimal)ssq).add(bv.multiply(bv));
                } else if ( sum instanceof Float ) {
                	float v = val.floatValue();
                	BigDecimal bv = new BigDecimal(v);
                    c.sum = sum.floatValue() + v;
                    c.ssq = ((BigDecimal)ssq).add(bv.multiply(bv));
                } else {
                	long v = val.longValue();
                    c.sum = sum.longValue() + v;
                    c.ssq = ssq.longValue() + v*v;
                }
                c.count++;
            } else {
                c = new Cell();
                c.sum = val;
                // The first value decides how the sum of squares is held: as a BigDecimal for
                // Double or Float, otherwise as a long. Later rows follow that choice.
                if ( val instanceof Double || val instanceof Float ) {
                	BigDecimal ssq = new BigDecimal(val.doubleValue());
                	c.ssq = ssq.multiply(ssq);
                } else {
                	c.ssq = val.longValue() * val.longValue();
                }
                c.count = 1;
            }
            _cells.set(key, c);
        }
        
        /**
         * sum and ssq hold running totals of the values and of their squares over count rows.
         */
        private static class Cell {
            public Number sum;
            public Number ssq;
            public int count;
        }
        
        public String toString() {
        	// Names follow the flags: VAR, VARP, STDEV or STDEVP, where P marks population mode.
        	String f = (stdev ? "STDEV" : "VAR")
        		+ (sample ? "" : "P");
            return new StringBuilder(f).append("(")
                .append(func.toString())
                .append(")")
                .toString();
        }
    }
    
} // end of interface AggregateFunction
