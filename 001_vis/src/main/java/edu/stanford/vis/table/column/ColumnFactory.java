package edu.stanford.vis.table.column;

/**
 * Makes the columns of a DataTable.
 */
public class ColumnFactory {

    public static DataColumn<?> getColumn(Class<?> type, int nrows) {
        return getColumn(type, nrows, nrows, null);
    }

    public static DataColumn<?> getColumn(Class<?> type, int nrows, Object defaultValue) {
        return getColumn(type, nrows, nrows, defaultValue);
    }

    public static DataColumn<?> getColumn(Class<?> type, int nrows, int capacity, Object defaultValue) {
        return new ObjectColumn<Object>(type, nrows, capacity, defaultValue);
    }

    /**
     * A mixed column of types[0], keeping the text of values that type rejects.
     */
    public static DataColumn<?> getColumn(Class<?>[] types, int nrows) {
        return new DenseMixedColumn(types[0], nrows, nrows, null);
    }

} // end of class ColumnFactory
