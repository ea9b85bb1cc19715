package edu.stanford.vis.table.query;

import edu.stanford.vis.table.DataTable;

/** TableFunction returns a value based on computing an expression
 *  on the values in a row of a column store. 
 */
public interface TableFunction 
{
    /**
     * row is a row index into table.
     */
    public Object eval(DataTable table, int row);
    /**
     * Taken per table, since the result type may depend on the table's columns.
     */
    public Class<?> type(DataTable table);
} // end of interface TableFunction
