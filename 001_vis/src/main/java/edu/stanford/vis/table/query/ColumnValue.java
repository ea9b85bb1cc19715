/*
 * Builds row functions that read one column, by index or by name, and can pass the cell's value
 * through a lookup table. All subclasses are private, so the static factories are the only way to
 * get instances. A lookup wraps a plain column reader, so eval reads the cell first and then maps
 * it. type reports the column's declared type for plain readers and a type fixed at creation for
 * lookups.
 */
package edu.stanford.vis.table.query;

import edu.stanford.vis.table.DataTable;
import edu.stanford.vis.util.TypeUtil;

import java.util.Map;

public abstract class ColumnValue implements TableFunction 
{
    public static ColumnValue create(int index) {
        Index cv = new Index();
        cv.col = index;
        return cv;
    }
    
    public static ColumnValue create(String name) {
        Name cv = new Name();
        cv.name = name;
        return cv;
    }
    
    public static ColumnValue lookup(String name, Map<?,?> map) {
        return Lookup.create(create(name), map);
    }
    
    public static ColumnValue lookup(int index, Map<?,?> map) {
        return Lookup.create(create(index), map);
    }
    
    public static ColumnValue lookup(String name, int[] map) {
        return IntLookup.create(create(name), map);
    }
    
    public static ColumnValue lookup(int index, int[] map) {
        return IntLookup.create(create(index), map);
    }
    
    /**
     * Uses the cell value, which must be an Integer, as an index into map: cell 2 and map {5, 7,
     * 9} give 9. The type is always int.
     */
    private static class IntLookup extends ColumnValue {
        ColumnValue cv;
        int[] map;
        Class<?> type;
        
        public Object eval(DataTable table, int row) {
            return map[(Integer)cv.eval(table,row)];
        }

        public Class<?> type(DataTable table) {
            return type;
        }
        
        public static IntLookup create(ColumnValue cv, int[] map) {
            IntLookup l = new IntLookup();
            l.cv = cv;
            l.map = map;
            l.type = int.class;
            return l;
        }        
    }
    
    /**
     * Replaces the cell value with whatever map.get returns for it.
     */
    private static class Lookup extends ColumnValue {
        ColumnValue cv;
        Map<?,?> map;
        Class<?> type;
        
        public Object eval(DataTable table, int row) {
            return map.get(cv.eval(table,row));
        }

        public Class<?> type(DataTable table) {
            return type;
        }
        
        public static Lookup create(ColumnValue cv, Map<?,?> map) {
            Lookup l = new Lookup();
            l.cv = cv;
            l.map = map;
            l.type = mapValueType(map);
            return l;
        }
        
        /**
         * Takes the type from one entry's value, the first in the map's iteration order. It is
         * turned into its primitive type where TypeUtil.getPrimitiveType succeeds and left boxed
         * if that throws. An empty map gives Object. create computes this once, so later changes
         * to the map do not alter it.
         */
        private static Class<?> mapValueType(Map<?,?> map) {
            if ( map.size() == 0 ) return Object.class;
            Class<?> c = map.entrySet().iterator().next().getValue().getClass();
            try {
            	c = TypeUtil.getPrimitiveType(c);
            } catch ( Exception e ) { }
            return c;
        }
    }
    
    private static class Index extends ColumnValue {
        int col;
        
        public Object eval(DataTable table, int row) {
            return table.get(row, col);
        }

        public Class<?> type(DataTable table) {
            return table.column(col).getColumnType();
        }

        /**
         * Prints the column number, so SUM over column 3 prints as SUM(3).
         */
        public String toString() {
            return String.valueOf(col);
        }
    }
    
    private static class Name extends ColumnValue {
        String name;
        
        public Object eval(DataTable table, int row) {
            return table.get(row, name);
        }

        public Class<?> type(DataTable table) {
            return table.column(name).getColumnType();
        }
        
        public String toString() {
            return name;
        }
    }
    
} // end of class ColumnValue
