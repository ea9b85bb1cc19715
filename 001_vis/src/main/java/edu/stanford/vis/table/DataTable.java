/*
 * Stores a table as columns held in two structures that share the same column objects: a list that
 * gives each column its position, and a name-ordered map that gives lookup by name. The row count
 * is kept apart from the columns. Adding rows or appending another table raises it and pushes the
 * new maximum row to every column. Typed getters and setters resolve a column by index or by name
 * and pass the row to it. Tuples wrap a row index of this table, and schema() turns the columns
 * into Field entries.
 */
package edu.stanford.vis.table;

import edu.stanford.vis.table.column.ColumnFactory;
import edu.stanford.vis.table.column.DataColumn;
import edu.stanford.vis.table.column.DerivedColumn;
import edu.stanford.vis.table.query.TableFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table consisting of zero or more columns (DataColumn instances), each
 * with the same number of rows.
 */
public class DataTable 
{
	
    /**
     * The list and the map must hold the same column objects, because columnIndex and columnName
     * match columns by reference, not by equals.
     */
    private List<DataColumn<?>> columns = new ArrayList<DataColumn<?>>();
    private Map<String,DataColumn<?>> names = new LinkedHashMap<String,DataColumn<?>>();
    /**
     * The effective row count. addRow, union and a longer added column raise it, and
     * setEffectiveRowCount can only lower it.
     */
    private int rowCount;
    private String m_tableName;
    
    /**
     * Create a new, empty DataTable.
     */
    public DataTable() {
        this(0);
    }
    
    /**
     * Create a new DataTable with the given number of rows. Note: the
     * caller is responsible for initializing the rows of corresponding
     * DataColumns with appropriate values so that column rows correspond
     * to table rows.
     * @param nrows the number of rows in the table
     */
    public DataTable(int nrows) {
        this(nrows, "");
    }
    
    public DataTable(int nrows, String name) {
    	// Unlike name(String), the name is stored here as given and is not interned.
    	rowCount = nrows;
    	m_tableName = name;
    }
    
    /**
     * What is the effective row count of this DataTable.
     * @return the effective row count of this DataTable.
     */
    public int getRowCount() {
        return rowCount;
    }
    
    /**
     * Number of columns
     * @return the number of columns
     */
    public int getColumnCount()            {
        return columns.size();
    }
    
    /** Set the effective row count for this table. */
    public void setEffectiveRowCount(int rowCount) {
        // Only shrinking is allowed. With 10 rows, a request for 12 throws and a request for 7
        // succeeds. The columns are not told of the new count.
        if (rowCount > this.rowCount) {
            throw new DataTableModelException(
                "Cannot set effective row count > current row count");
        }
        this.rowCount = rowCount;
    }
    
    /**
     * Returns the index of the new last row. With 5 rows the count becomes 6 and 5 is returned.
     */
    public int addRow() {
        updateRowCount();
        return rowCount-1;
    }
    
    public void addRows(int nrows)            {
        // Each addRow call visits every column, so adding n rows makes n passes over the columns.
        for ( int i = 0; i<nrows; i++ ) {
            addRow();
        }
    }
    
    /**
     * The count is raised before it is passed to the columns, so each column's maximum row equals
     * the new count.
     */
    protected void updateRowCount() {
        rowCount++;
        for ( DataColumn<?> col : columns )
            col.setMaximumRow(rowCount);
    }
    
    /**
     * Appends dt's rows. Only columns with the same name and column types in both tables receive
     * dt's values, so a mixed int column and a plain int column don't; all columns are then
     * grown, e.g. 10 rows plus 4 gives 14.
     */
    public void union(DataTable dt) {
        int nrows = dt.getRowCount();
        // The count grows before any data is copied, and the loop visits only this table's column
        // names, so columns that exist only in dt are ignored.
        rowCount += nrows;
        
        // intersect column names
        for (String name: names.keySet()) {
            DataColumn<?> dc = dt.column(name);
            if (dc == null)  continue; // column not in both DataTables -> skip
            
            DataColumn<?> cc = names.get(name);
            if (!Arrays.equals(dc.getColumnTypes(), cc.getColumnTypes()))
                continue;
            cc.union(dc);
        }
        
        // Every column is updated here, including the ones the loop skipped, so all of them reach
        // the new count.
        for ( DataColumn<?> col : columns )
            col.setMaximumRow(rowCount);
    }
    
        
    public void addColumn(String name, Class<?> type) {
        // The new column is created at the current row count, so it lines up with the existing
        // rows.
        addColumn(name, ColumnFactory.getColumn(type, rowCount));
    }
    
    public void addColumn(String name, Class<?>[] types) {
        addColumn(name, ColumnFactory.getColumn(types, rowCount));
    }
    
    public void addColumn(String name, Class<?> type, Object defaultValue) {
        addColumn(name, ColumnFactory.getColumn(type, rowCount, defaultValue));
    }
    
    public void addColumn(String name, TableFunction func) {
        // The column is bound to this table and computes its values with func.
        addColumn(name, new DerivedColumn(this, func));
    }
    
    public void addColumn(String name, DataColumn<?> col) {
        // A duplicate name throws IllegalArgumentException before anything changes.
        if ( names.containsKey(name) )
            throw new IllegalArgumentException("Name already used.");
        columns.add(col);
        names.put(name, col);
        // The count only grows. Adding a 12-row column to a 10-row table gives 12, while an 8-row
        // column leaves it at 10. Existing columns are not resized.
        rowCount = col.getRowCount()>rowCount ? col.getRowCount() : rowCount;
    }
    
    /**
     * Returns the replaced column, or null when the name was new and the column was appended.
     */
    public DataColumn<?> setColumn(String name, DataColumn<?> col) {
        if ( !names.containsKey(name) ) {
            addColumn(name, col);
            return null;
        } else {
            DataColumn<?> old = column(name);
            int idx = columnIndex(name);
            // The new column takes over the old one's position and name, so other column indices
            // stay the same.
            columns.set(idx, col);
            names.put(name, col);
            rowCount = col.getRowCount()>rowCount ? col.getRowCount() : rowCount;
            return old;
        }
    }
    
    public void renameColumn(String oldName, String newName) {
        // Removing and then putting into the LinkedHashMap moves this entry to the end of the name
        // order. The positional order in columns does not change.
        names.put(newName, names.remove(oldName));
    }
    
    public DataColumn<?> column(int i) {
        return columns.get(i);
    }
    
    public DataColumn<?> column(String name) {
        return names.get(name);
    }
    
    /**
     * Returns -1 for an unknown name. Otherwise it finds the position by a linear,
     * reference-equality scan of the list.
     */
    public int columnIndex(String name) {
        DataColumn<?> col = names.get(name);
        if ( col == null )
            return -1;
        for ( int i=0; i<columns.size(); ++i ) {
            if ( columns.get(i) == col )
                return i;
        }
        return -1;
    }
    
    /**
     * A bad index throws from the list. The name is found by scanning the map for the same column
     * object.
     */
    public String columnName(int columnIndex) {
        DataColumn<?> col = columns.get(columnIndex);
        if ( col == null )
            return null;
        for ( String name : names.keySet() ) {
            if ( col == names.get(name) )
                return name;
        }
        return null;
    }
    
    public Iterable<String> columnNames() {
        return names.keySet();
    }
    
    public DataColumn<?> removeColumn(int columnIndex) {
        // The name is looked up first, because both structures must be updated together.
        return removeColumn(columnName(columnIndex), columnIndex);
    }
    
    public DataColumn<?> removeColumn(String columnName) {
        return removeColumn(columnName, columnIndex(columnName));
    }
    
    /**
     * The name and the index must refer to the same column, or the list and the map fall out of
     * step.
     */
    public DataColumn<?> removeColumn(String columnName, int columnIndex) {
        DataColumn<?> c = columns.remove(columnIndex);
        names.remove(columnName);
        return c;
    }
    
    public Object get(int row, int col) {
        return columns.get(col).getObject(row);
    }
    
    public void set(int row, int col, Object val) {
        columns.get(col).setObject(val, row);
    }
    
    public Object get(int row, String name) {
        // An unknown name makes names.get return null, and the call then throws
        // NullPointerException. The same holds for every accessor that takes a name.
        return names.get(name).getObject(row);
    }
    
    public void set(int row, String name, Object val) {
        names.get(name).setObject(val, row);
    }

    /**
     * Every typed accessor below follows this pattern: by index through the column list, by name
     * through the map. Each passes the row to the matching column method.
     */
    public String getString(int row, int col) {
        return columns.get(col).getString(row);
    }
    
    public void setString(int row, int col, String val) {
        columns.get(col).setString(val, row);
    }
    
    public String getString(int row, String name) {
        return names.get(name).getString(row);
    }
    
    public void setString(int row, String name, String val) {
        names.get(name).setString(val, row);
    }
    
    public boolean getBoolean(int row, int col) {
        return columns.get(col).getBoolean(row);
    }
    
    public boolean getBoolean(int row, String name) {
        return names.get(name).getBoolean(row);
    }
    
    public void setBoolean(int row, int col, boolean val) {
        columns.get(col).setBoolean(val, row);
    }
    
    public void setBoolean(int row, String name, boolean val) {
        names.get(name).setBoolean(val, row);
    }
    
    public byte getByte(int row, int col) {
        return columns.get(col).getByte(row);
    }
    
    public byte getByte(int row, String name) {
        return names.get(name).getByte(row);
    }

    public void setByte(int row, int col, byte val) {
        columns.get(col).setByte(val, row);
    }
    
    public void setByte(int row, String name, byte val) {
        names.get(name).setByte(val, row);
    }
    
    public short getShort(int row, int col) {
        return columns.get(col).getShort(row);
    }
    
    public short getShort(int row, String name) {
        return names.get(name).getShort(row);
    }
    
    public void setShort(int row, int col, short val) {
        columns.get(col).setShort(val, row);
    }
    
    public void setShort(int row, String name, short val) {
        names.get(name).setShort(val, row);
    }
    
    public int getInt(int row, int col) {
        return columns.get(col).getInt(row);
    }
    
    public int getInt(int row, String name) {
        return names.get(name).getInt(row);
    }
    
    public void setInt(int row, int col, int val) {
        columns.get(col).setInt(val, row);
    }
    
    public void setInt(int row, String name, int val) {
        names.get(name).setInt(val, row);
    }
    
    public long getLong(int row, int col) {
        return columns.get(col).getLong(row);
    }
    
    public long getLong(int row, String name) {
        return names.get(name).getLong(row);
    }
    
    public void setLong(int row, int col, long val) {
        columns.get(col).setLong(val, row);
    }
    
    public void setLong(int row, String name, long val) {
        names.get(name).setLong(val, row);
    }
    
    public float getFloat(int row, int col) {
        return columns.get(col).getFloat(row);
    }
    
    public float getFloat(int row, String name) {
        return names.get(name).getFloat(row);
    }

    public void setFloat(int row, int col, float val) {
        columns.get(col).setFloat(val, row);
    }
    
    public void setFloat(int row, String name, float val) {
        names.get(name).setFloat(val, row);
    }

    public double getDouble(int row, int col) {
        return columns.get(col).getDouble(row);
    }
    
    public double getDouble(int row, String name) {
        return names.get(name).getDouble(row);
    }

    public void setDouble(int row, int col, double val) {
        columns.get(col).setDouble(val, row);
    }
    
    public void setDouble(int row, String name, double val) {
        names.get(name).setDouble(val, row);
    }
    
    /**
     * Each Tuple stores only this table and a row index, so it reads and writes live table data.
     * There is one Tuple for each row from 0 to rowCount-1.
     */
    public List<Tuple> tuples() {
        List<Tuple> list = new ArrayList<Tuple>();
        for ( int i=0; i<rowCount; ++i ) {
            list.add(new Tuple(this, i));
        }
        return list;
    }

    public String name() {
        return m_tableName;
    }
    
    public DataTable name(String name) {
    	// The name is interned, and a null name throws NullPointerException.
    	m_tableName = name.intern();
    	return this;
    }

    public DataTable permute(int[] p) {
        // The same permutation is applied to every column so that rows stay aligned across
        // columns. The table is returned for chaining.
        for ( DataColumn<?> dc : columns ) {
            dc.permute(p);
        }
        return this;
    }
    
    // ------------------------------------------------------------------------
    // Schema
    
    public static Schema schema(DataTable t) {
        // Adds one Field per column in positional order, using the column's type. The schema it
        // builds has no keys and no references.
        Schema s = Schema.create(t.name());
        for ( int i=0; i<t.getColumnCount(); ++i ) {
            DataColumn<?> dc = t.column(i);
            String name = t.columnName(i);
            s.field(Field.create(s, name, dc.getColumnType(), null));
        }
        return s;
    }
    
}
