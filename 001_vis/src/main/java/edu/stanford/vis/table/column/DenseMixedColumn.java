package edu.stanford.vis.table.column;

import edu.stanford.vis.table.DataTypeException;

/**
 * A DataColumn implementation that handles both typed and arbitrary values
 * in a single column. Values that the primary column accepts are stored there;
 * any other value is stored as its string form in a separate String column.
 */
public class DenseMixedColumn extends AbstractColumn<Object> {
  
    /**
     * Each row keeps a value in the primary column; the String column holds the text of a value
     * the primary column rejected, or null when the primary value is current.
     */
    DataColumn<?> m_PrimaryColumn;
    DataColumn<String> m_StringColumn;

    /**
     * Creates a new DenseMixedColumn.
     * @param columnType the class type of the primary column's entries
     * @param nrows the number of rows in this column
     * @param capacity the initial capacity of the underlying columns
     * @param defaultValue the default value of the primary column
     */
    public DenseMixedColumn(Class<?> columnType,int nrows, int capacity, Object defaultValue) {
        super(columnType, defaultValue);

        m_PrimaryColumn = ColumnFactory.getColumn(columnType, nrows, capacity, defaultValue); 
        // Both columns get the same row count and capacity so that a row index refers to the same
        // row in each.
        m_StringColumn = (DataColumn<String>)ColumnFactory.getColumn(String.class, nrows, capacity, null );
    }
    
    
    @Override
    public Object get(int row) {
     // A non-null string entry wins over whatever the primary column still holds for that row.
     Object obj = m_StringColumn.getObject(row);
     if(obj==null){
     return m_PrimaryColumn.get(row);
     }
     return obj;
    }

    @Override
    public int getRowCount() {
        return m_PrimaryColumn.getRowCount();
    }

    /**
     * Ordering uses only the primary column, so string entries never affect comparisons.
     */
    @Override
    public int compare(int a, int b) {
        return m_PrimaryColumn.compare(a,b);
    }

    @Override
    public void setObject(Object val, int row) throws DataTypeException {
        try{
            // The primary column is tried first. On success the string entry is nulled so get
            // falls back to the primary value. On a DataTypeException only the string column is
            // written.
            m_PrimaryColumn.setObject(val,row);
            m_StringColumn.set(null,row);
        }catch(DataTypeException ex){
            // not accepted by the primary column: keep its string form
            m_StringColumn.set(val.toString(),row);
        }
    }

    
    @Override
    public void  set(Object val, int row) throws DataTypeException {
        // Do nothing
    }

    /**
     * Returns {primary, string}. The primary slot is null whenever a string entry exists.
     */
    @Override
    public Object[] getAllObjects(int row) throws DataTypeException {
         Object objValue =  m_StringColumn.getObject(row);
        Object primaryValue;
        if(objValue==null){
         primaryValue  =  m_PrimaryColumn.getObject(row);
        }else{
            primaryValue = null;
        }
        return new Object[]{primaryValue,objValue};
    }

   
    
    /**
     * Any type can be set: a value the primary column rejects is kept as its string form.
     */
    @Override
    public boolean canSet(Class<?> type) {
        if (type == null) { return false; }
        return true;
    }

    // ------------------------------------------------------------------------
    
    


    @SuppressWarnings("unchecked")
    @Override
    public void union(DataColumn<?> col) {
        DenseMixedColumn dmc = (DenseMixedColumn)col;
       m_PrimaryColumn.union(dmc.m_PrimaryColumn);
        m_StringColumn.union(dmc.m_StringColumn);
    }



    /**
     * The same permutation is applied to both columns so their rows stay paired.
     */
    @Override
    public void permute(int[] p) {
      m_PrimaryColumn.permute(p);
        m_StringColumn.permute(p);
        
    }

    @Override
    public Class<? extends Object> getColumnType() {
        return m_PrimaryColumn.getColumnType();
    }

    @Override
    public Class<?>[] getColumnTypes() {
        return new Class<?>[]{m_PrimaryColumn.getColumnType(),m_StringColumn.getColumnType()};
    }

    @Override
    public void setMaximumRow(int nrows) {
        m_PrimaryColumn.setMaximumRow(nrows);
        m_StringColumn.setMaximumRow(nrows);
    }
  
}
