package edu.stanford.vis.table.column;

import edu.stanford.vis.table.DataReadOnlyException;
import edu.stanford.vis.table.DataTypeException;
import edu.stanford.vis.util.ArrayUtil;
import edu.stanford.vis.util.TypeUtil;

import java.util.Arrays;

/**
 * A stored column of any type, holding its values boxed in an array. Values
 * are converted to the column type as they are written: numbers between the
 * numeric types, text by parsing it.
 */
public class ObjectColumn<T> extends AbstractColumn<T> {

    private Object[] m_values;
    private int m_size = 0;

    /**
     * Without a default value, a primitive column's rows start at 0 or false and any other
     * column's at null.
     */
    public ObjectColumn(Class<?> columnType, int nrows, int capacity, Object defaultValue) {
        super(columnType, defaultValue);
        if ( defaultValue == null && columnType == boolean.class )
            m_defaultValue = Boolean.FALSE;
        else if ( defaultValue != null || columnType.isPrimitive() )
            m_defaultValue = convert(defaultValue == null ? 0 : defaultValue);
        m_values = new Object[Math.max(nrows, capacity)];
        setMaximumRow(nrows);
    }

    /**
     * Gives v as a value of the column type, or throws DataTypeException. Null stands for the
     * default value in a primitive column.
     */
    protected Object convert(Object v) throws DataTypeException {
        Class<?> w = TypeUtil.getWrapperType(m_columnType);
        if ( v == null ) return m_columnType.isPrimitive() ? m_defaultValue : null;
        if ( w.isInstance(v) ) return v;
        try {
            if ( v instanceof String ) {
                String s = ((String)v).trim();
                if ( w == Boolean.class && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) )
                    return Boolean.valueOf(s);
                if ( w == Integer.class ) return Integer.valueOf(s);
                if ( w == Long.class ) return Long.valueOf(s);
                if ( w == Double.class ) return Double.valueOf(s);
                if ( w == Float.class ) return Float.valueOf(s);
                if ( w == Short.class ) return Short.valueOf(s);
                if ( w == Byte.class ) return Byte.valueOf(s);
            } else if ( v instanceof Number ) {
                Number n = (Number)v;
                if ( w == Integer.class ) return n.intValue();
                if ( w == Long.class ) return n.longValue();
                if ( w == Double.class ) return n.doubleValue();
                if ( w == Float.class ) return n.floatValue();
                if ( w == Short.class ) return n.shortValue();
                if ( w == Byte.class ) return n.byteValue();
            }
        } catch ( NumberFormatException e ) {
            throw new DataTypeException("Not a " + m_columnType.getName() + ": " + v, e);
        }
        throw new DataTypeException("A " + m_columnType.getName() + " column can't hold "
            + v.getClass().getName() + " " + v);
    }

    public int getRowCount() {
        return m_size;
    }

    public void setMaximumRow(int nrows) {
        if ( nrows > m_values.length )
            m_values = Arrays.copyOf(m_values, Math.max(nrows, 2*m_values.length));
        if ( nrows > m_size )
            Arrays.fill(m_values, m_size, nrows, m_defaultValue);
        else
            Arrays.fill(m_values, nrows, m_size, null);
        m_size = nrows;
    }

    @SuppressWarnings("unchecked")
    public T get(int row) {
        if ( row >= m_size )
            throw new IndexOutOfBoundsException("Row " + row + " of " + m_size);
        return (T)m_values[row];
    }

    /**
     * Tells the listeners of the row and the value it held before.
     */
    public void setObject(Object v, int row) throws DataTypeException {
        if ( m_readOnly )
            throw new DataReadOnlyException("Column is read-only");
        Object val = convert(v);
        Object prev = get(row);
        m_values[row] = val;
        fireColumnEvent(row, prev);
    }

    /**
     * Nulls come first; other values compare in their natural order.
     */
    @SuppressWarnings("unchecked")
    public int compare(int a, int b) {
        Object x = get(a), y = get(b);
        if ( x == null || y == null )
            return x == y ? 0 : (x == null ? -1 : 1);
        return ((Comparable<Object>)x).compareTo(y);
    }

    public void permute(int[] p) {
        ArrayUtil.permute(m_values, p);
    }

    public void union(DataColumn<?> col) {
        int n = m_size, m = col.getRowCount();
        setMaximumRow(n + m);
        for ( int i=0; i<m; ++i )
            m_values[n+i] = convert(col.getObject(i));
    }

} // end of class ObjectColumn
