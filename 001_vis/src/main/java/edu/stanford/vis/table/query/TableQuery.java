package edu.stanford.vis.table.query;

import edu.stanford.vis.table.DataTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Executes a series of commands that select and transform data from a table
 * and return the result set in a new resulting table. The resulting table may be
 * a copy of a subset of source table values, new columns with values generated
 * based on columns or rows of the source table, or the result of applying 
 * numerical aggregation functions (such as mean, median, sum, etc) to rows in
 * the source table.</p>
 * 
 * <p>The {@code TableQuery} class uses a syntax similar to SQL statements.
 * The {@link #select} and {@link #group} methods declare which columns to
 * include as output or to aggregate over, while the "where" method executes
 * per-row filtering and the "order" method sets the ordering of the output rows.</p>
 * 
 * <p>To run the query, simply pass the input table to the {@link #execute}
 * method.
 */
public class TableQuery {

	/**
	 * One output column: its name, the function that computes its values, and its position in the
	 * output, which is also its index in _select.
	 */
	private static class Select {
		String name;
		int index;
		TableFunction func;
		
		public static Select create(String name, TableFunction func, int index) {
			Select s = new Select();
			s.name = name;
			s.func = func;
			s.index = index;
			return s;
		}
	}
	
	private List<Select> _select;
	private TablePredicate.And _where;
	private List<TableFunction> _group;
	private List<TableComparator> _orders;
    /**
     * The output column order; order(String) replaces it, so only the last such call takes
     * effect. It breaks the ties that the _orders comparators leave.
     */
    private TableComparator _order;
	
	private TableFactory _factory;
	private int[] _lut;
	
	private TableQuery() {
		_select = new ArrayList<Select>();
		_where = TablePredicate.And.create();
		_group = new ArrayList<TableFunction>();
        _orders = new ArrayList<TableComparator>();
        _order = null;
        _factory = TableFactory.standard;
        _lut = null;
	}
	
	private TableQuery(TableFactory factory) {
		this();
		_factory = factory;
	}
	
	// ------------------------------------------------------------------------
	// Query Building

    /**
     * Adds a select entry, including a simple column in output result.
     * The new output column will be named the same as column name.
     * @param name the name of the column
     * @return the current TableQuery, with the added select entry
     */
    public TableQuery select(String name) {
        return select(name, ColumnValue.create(name));
    }
    
    /**
     * Adds a list of select entries, including the simple columns in the 
     * input query order
     * @param names, list that contains names of columns
     * @return the current TableQuery, with the added select entries
     */
    public TableQuery select(Iterable<String> names) {
    	for(String name : names) {
    		this.select(name);
    	}
    	return this;
    }

    /**
     * Adds a select entry, including an output column computed by a TableFunction.
     * @param name the name of the output column
     * @param fn a TableFunction that takes as input a row in the input table
     * and returns the output value
     * @return the current TableQuery, with the added select entry
     */
    public TableQuery select(String name, TableFunction fn) {
        // The index is taken before adding, so it equals the output column position that execute
        // writes this entry's values to.
        _select.add(Select.create(name, fn, _select.size()));
        return this;
    }
    
    /**
     * Adds a group entry, specifying a column on which to aggregate data
     * @param tf a TableFunction that takes as input a row in the input table
     * and returns the grouping value. As with SQL queries, all non-aggregation
     * functions must match this value.
     * @return the current TableQuery, with the added group entry
     */
    public TableQuery group(TableFunction tf) {
        _group.add(tf);
        return this;
    }
    
    /**
     * Adds a group entry, specifying a column on which to aggregate data
     * @param name the string of the column in the input table that will be used
     * for the grouping. As with SQL queries, all non-aggregation
     * functions must match this value in the grouping.
     * @return the current TableQuery, with the added group entry
     */
    public TableQuery group(String name) {
        _group.add(ColumnValue.create(name));
        return this;
    }
    
    /**
     * Adds a where predicate. The test is applied to input table rows and
     * only those passing the predicate are added to the output.
     * @param tp the TablePredicate to apply
     * @return the current TableQuery, with the added where predicate
     */
    public TableQuery where(TablePredicate tp) {
        _where.and(tp);
        return this;
    }

    /**
     * Adds a comparator to the list of ordering comparators.
     * @param tc the TableComparator to add
     * @return the current TableQuery, with the added comparator
     */
    public TableQuery order(TableComparator tc) {
        _orders.add(tc);
        return this;
    }
    
    /**
     * Sets the output order, based on a column of the output table. A leading
     * '+' or '-' selects ascending or descending order; the default is ascending.
     * @param name the name of a column of the output
     * @return the current TableQuery, with the added comparator.
     */
    public TableQuery order(String name) {
        boolean asc = true;
        // The name must have at least one character; an empty string makes charAt(0) throw.
        char c = name.charAt(0);
        if (c == '+' || c == '-') {
            if (c == '-') asc = false;
            name = name.substring(1);
        }
        _order = TableComparator.Column.create(name, asc);
        return this;
    }
    
    /**
     * Maps each input row of the last aggregate execute to its output row, or to -1 if the where
     * filter dropped it. Null until an execute with aggregate selects has run. With no group
     * entries, every passing row maps to 0.
     */
    public int[] keys() {
    	return _lut;
    }
	
	// ------------------------------------------------------------------------
	
	public DataTable execute(DataTable dt) {
		List<Select> aggr = null;
		DataTable qr = _factory.create();
		qr.name("Q[" + dt.name() + "]-" + System.currentTimeMillis());
		
		Select[] s = _select.toArray(new Select[_select.size()]);
		for ( int i=0; i<s.length; ++i ) {
			qr.addColumn(s[i].name, s[i].func.type(dt));
			// keep track of which select functions are aggregates
			if ( s[i].func instanceof AggregateFunction ) {
				if ( aggr == null ) aggr = new ArrayList<Select>();
				aggr.add(s[i]);
			}
		}
		
		// Any aggregate select switches to grouped output: one row per group instead of one per
		// passing input row.
		if ( aggr != null ) {
			// first do grouping, determine access for each input row
			int nextKey = 0;
			// Entries start at 0, so without group entries every passing row already points at the
			// single output row.
			int[] keys = new int[dt.getRowCount()];
			Map<Object,Integer> keyMap = new HashMap<Object,Integer>();
		
			StringBuffer sbuf = new StringBuffer();
			// Without group entries the output always has exactly one row, even when no input row
			// passes.
			if ( _group.size() == 0 ) {
				// just make a single row to accumulate results
				int r0 = -1;
				for ( int row=0; row<dt.getRowCount(); ++row ) {
					if ( !_where.test(dt, row) ) {
						keys[row] = -1;
						continue;
					}
					if ( r0 < 0 ) r0 = row;
				}
				qr.addRow();
				// non-aggregate values are taken from the first passing row; with none they keep
				// the column default
				for ( int i=0; i<s.length; ++i ) {
					if ( !(s[i].func instanceof AggregateFunction) && r0 >= 0 )
						qr.set(0, i, s[i].func.eval(dt, r0));
				}
				
			} else {
				// we have grouping values, do full data processing
				for ( int row=0; row<dt.getRowCount(); ++row ) {
					// check predicate
					if ( !_where.test(dt, row) ) { keys[row] = -1; continue; }
					
					// determine accumulate row
					int nrow = -1;
					// A group is identified by the tab-joined string form of its values, so values
					// with equal toString() fall in the same group. For example, values 3 and "a"
					// give the id "3\ta\t".
					for ( TableFunction tf : _group ) {
						Object o = tf.eval(dt, row);
						sbuf.append(o).append("\t");
					}
					String id = sbuf.toString();
					Integer key = keyMap.get(id);
					// Keys are handed out in the same order rows are added to the empty result, so
					// a key is also its output row index. The store loop below relies on this.
					if ( key == null ) {
						nrow = qr.addRow();
						key = nextKey++;
						keyMap.put(id, key);
					}
					keys[row] = key;
					sbuf.delete(0, sbuf.length());
					
					// initialize accumulate row
					if ( nrow  < 0 ) continue;
					// non-aggregate values are taken from the first row of the group
					for ( int i=0; i<s.length; ++i ) {
						if ( !(s[i].func instanceof AggregateFunction) )
							qr.set(nrow, i, s[i].func.eval(dt, row));
					}
				}
				keyMap = null;
			}
			_lut = keys;
			
			// now do aggregations
			for ( Select sel : aggr ) {
				AggregateFunction af = (AggregateFunction)sel.func;
				// The same function object is reused on every execute, so it is initialised before
				// any update.
				af.init();
				for ( int row=0; row<dt.getRowCount(); ++row ) {
					if ( keys[row] < 0 ) continue;
					af.update(keys[row], dt, row);
				}
			}
			
			// finally, store aggregation results
			for ( Select sel : aggr ) {
				AggregateFunction af = (AggregateFunction)sel.func;
				for ( int row=0; row<qr.getRowCount(); ++row ) {
					// The output row index doubles as the group key passed to update.
					qr.set(row, sel.index, af.value(row));
				}
			}
			
		} else {
			// One output row per passing input row, in input order.
			for ( int row=0; row<dt.getRowCount(); ++row ) {
				// check predicate
				if ( !_where.test(dt, row) ) continue;
				
				int r = qr.addRow();
				for ( int i=0; i<s.length; ++i ) {
					Object val = s[i].func.eval(dt, row);
					qr.set(r, i, val);
				}
			}
		}
		
		// The order(TableComparator) comparators sort in the order they were added, each later one
		// breaking the ties of the earlier; the order(String) column comes last.
		final List<TableComparator> orders = new ArrayList<TableComparator>(_orders);
		if ( _order != null ) orders.add(_order);
		if ( orders.size() > 0 ) {
			// Row indices are sorted instead of rows. They are boxed because Arrays.sort with a
			// Comparator only takes objects.
			Integer[] q = new Integer[qr.getRowCount()];
			for ( int i=0; i<q.length; ++i ) q[i] = i;
			// The comparators read values from qr, so they are bound for the sort and unbound
			// afterwards.
			for ( TableComparator tc : orders ) tc.table(qr);
			Arrays.sort(q, (a, b) -> {
				for ( TableComparator tc : orders ) {
					int c = tc.compare(a, b);
					if ( c != 0 ) return c;
				}
				return 0;
			});
			for ( TableComparator tc : orders ) tc.table(null);
			
			int[] p = new int[q.length];
			// p[i] is the current row that should end up at position i.
			for ( int i=0; i<q.length; ++i ) p[i] = q[i];
			qr.permute(p);
			// The output rows have moved, so keys() is remapped: old row p[i] is now row i.
			if ( aggr != null ) {
				int[] inv = new int[p.length];
				for ( int i=0; i<p.length; ++i ) inv[p[i]] = i;
				for ( int row=0; row<_lut.length; ++row )
					if ( _lut[row] >= 0 ) _lut[row] = inv[_lut[row]];
			}
			
			return qr;
		} else {
			return qr;
		}
	}
	
	public static interface TableFactory {
		public static TableFactory standard = new TableFactory() {
			@Override
			public DataTable create() {
				return new DataTable();
			}
		};
		public DataTable create();
	}
	
	public static TableQuery create() {
		return new TableQuery();
	}
	
	public static TableQuery create(TableFactory factory) {
		return new TableQuery(factory);
	}
	
} // end of class TableQuery
