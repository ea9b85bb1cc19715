package edu.stanford.vis.table.column;

/**
 * Told of changes to a DataColumn's values.
 */
public interface ColumnListener {

    /**
     * Rows start to end, inclusive, changed; type is one of the EventConstants change kinds.
     */
    public void columnChanged(DataColumn<?> src, int type, int start, int end);

    /**
     * The single row idx changed; prev is the value it held before.
     */
    public void columnChanged(DataColumn<?> src, int idx, Object prev);

} // end of interface ColumnListener
