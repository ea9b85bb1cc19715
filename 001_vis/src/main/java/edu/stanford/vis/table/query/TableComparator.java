package edu.stanford.vis.table.query;

import edu.stanford.vis.table.DataTable;
import edu.stanford.vis.table.column.DataColumn;

import java.util.Comparator;

/** TableComparator imposes a sorting order on integers. This can be used
 *  along with an array of table row IDs to perform a sort of the data
 *  based on a column value.
 */
public abstract class TableComparator implements Comparator<Integer>
{
    /**
     * Must be set through table() before compare is called.
     */
    protected DataTable dt;
    
    public TableComparator table(DataTable dt) {
        this.dt = dt; 
        return this;
    }
    public DataTable table() { 
        return dt; 
    }
    
    public int compare(Integer a, Integer b) {
        return compare(dt, a, b);
    }
    
    abstract public int compare(DataTable dt, int a, int b);
    
    public static class Column extends TableComparator
    {
        private String name;
        private boolean asc;
        private DataColumn<?> column;

        /**
         * Resolves the column by name once per binding. Binding to null leaves compare unusable.
         */
        public TableComparator table(DataTable dt) {
            this.dt = dt;
            this.column = dt==null ? null : dt.column(name);
            return this;
        }
        
        public int compare(DataTable dt, int a, int b) {
            // A descending order flips the column's comparison sign.
            return (asc?1:-1) * column.compare(a, b);
        }
        
        public static Column create(String name, boolean asc) {
            Column c = new Column();
            c.name = name;
            c.asc = asc;
            return c;
        }
    }
}
