/*
 * Base for stored columns, holding the column type, the default value, the read-only flag and the
 * listeners. Every typed getter reads through get and then checks or narrows the boxed value.
 * Every typed setter boxes its argument and passes it to setObject. A subclass therefore supplies
 * storage, get and setObject, and calls fireColumnEvent after it changes a row. canGet uses
 * DerivedColumn's shared rule; canSet applies the write rule here.
 */
package edu.stanford.vis.table.column;

import edu.stanford.vis.table.DataTypeException;
import edu.stanford.vis.util.TypeUtil;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the stored columns. The typed getters and setters work through
 * get and setObject, so a subclass only has to hold the values.
 */
public abstract class AbstractColumn<T> implements DataColumn<T> {

    /**
     * May be a primitive class such as int.class; getColumnType returns it unchanged.
     */
    protected Class<?> m_columnType;
    /**
     * The value revertToDefault writes. A subclass may replace it; ObjectColumn turns a null
     * default for a primitive column into 0 or false.
     */
    protected Object m_defaultValue;
    protected boolean m_readOnly = false;
    /**
     * A copy-on-write list lets a listener add or remove listeners during fireColumnEvent. The
     * loop walks a snapshot and never throws ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ColumnListener> m_listeners = new CopyOnWriteArrayList<ColumnListener>();

    public AbstractColumn(Class<?> columnType, Object defaultValue) {
        m_columnType = columnType;
        m_defaultValue = defaultValue;
    }

    public Class<?> getColumnType() {
        return m_columnType;
    }

    public Class<?>[] getColumnTypes() {
        return new Class<?>[] { m_columnType };
    }

    /**
     * Editability applies to the whole column; the row argument is ignored.
     */
    public boolean isCellEditable(int row) {
        return !m_readOnly;
    }

    public boolean isReadOnly() {
        return m_readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        m_readOnly = readOnly;
    }

    /**
     * Goes through setObject, so it fails on a read-only column and fires an event like any other
     * write.
     */
    public void revertToDefault(int row) {
        setObject(m_defaultValue, row);
    }

    /**
     * Only later reverts and new rows use the new default; rows already stored keep their values.
     */
    public void setDefaultValue(Object value) {
        m_defaultValue = value;
    }

    public Object getDefaultValue() {
        return m_defaultValue;
    }

    // ------------------------------------------------------------------------
    // Listeners

    public void addColumnListener(ColumnListener listener) {
        m_listeners.add(listener);
    }

    public void removeColumnListener(ColumnListener listener) {
        m_listeners.remove(listener);
    }

    /**
     * Sends the single-row form of columnChanged, with the value the row held before the change.
     */
    protected void fireColumnEvent(int row, Object prev) {
        for ( ColumnListener l : m_listeners )
            l.columnChanged(this, row, prev);
    }

    // ------------------------------------------------------------------------
    // Can get / can set

    /**
     * The rule DerivedColumn spells out: a primitive column gives its own type, its wrapper,
     * String, or any numeric type when it is numeric; any other column gives only its type's
     * supertypes.
     */
    public boolean canGet(Class<?> type) {
        return DerivedColumn.canGet(m_columnType, type);
    }

    /**
     * A writable column takes its own type, text to parse, and any number when it is numeric.
     */
    public boolean canSet(Class<?> type) {
        // A null type, or a read-only column, refuses every type.
        if ( type == null || m_readOnly ) return false;
        // Both sides are compared as wrappers, so an int column accepts Integer. For an int
        // column, canSet(double.class) fails the assignability test but passes the Number test and
        // gives true. For a boolean column, canSet(int.class) gives false.
        Class<?> w = TypeUtil.getWrapperType(m_columnType);
        return w.isAssignableFrom(TypeUtil.getWrapperType(type)) || type == String.class
            || ( Number.class.isAssignableFrom(w)
                 && Number.class.isAssignableFrom(TypeUtil.getWrapperType(type)) );
    }

    /**
     * Each shorthand passes the matching class to canGet, or to canSet below.
     */
    public boolean canGetBoolean() { return canGet(boolean.class); }
    public boolean canGetByte()    { return canGet(byte.class); }
    public boolean canGetDate()    { return canGet(Date.class); }
    public boolean canGetDouble()  { return canGet(double.class); }
    public boolean canGetFloat()   { return canGet(float.class); }
    public boolean canGetInt()     { return canGet(int.class); }
    public boolean canGetLong()    { return canGet(long.class); }
    public boolean canGetShort()   { return canGet(short.class); }
    public boolean canGetString()  { return canGet(String.class); }

    public boolean canSetBoolean() { return canSet(boolean.class); }
    public boolean canSetByte()    { return canSet(byte.class); }
    public boolean canSetDate()    { return canSet(Date.class); }
    public boolean canSetDouble()  { return canSet(double.class); }
    public boolean canSetFloat()   { return canSet(float.class); }
    public boolean canSetInt()     { return canSet(int.class); }
    public boolean canSetLong()    { return canSet(long.class); }
    public boolean canSetShort()   { return canSet(short.class); }
    public boolean canSetString()  { return canSet(String.class); }

    // ------------------------------------------------------------------------
    // Get

    public Object[] getAllObjects(int row) throws DataTypeException {
        // A single-typed column has exactly one value per row.
        return new Object[] { get(row) };
    }

    public Object getObject(int row) throws DataTypeException {
        return get(row);
    }

    /**
     * Numeric values convert between the numeric types; anything else throws.
     */
    private Number getNumber(int row) throws DataTypeException {
        // A null row is not a Number, so every numeric getter throws for it rather than returning
        // 0.
        Object v = get(row);
        // Narrowing uses Number's own methods, so a stored 300.7 read through getByte gives 44.
        if ( v instanceof Number ) return (Number)v;
        throw new DataTypeException("Not a number: " + v);
    }

    public boolean getBoolean(int row) throws DataTypeException {
        Object v = get(row);
        // Text is not converted: a stored "true" throws, and so does null.
        if ( v instanceof Boolean ) return (Boolean)v;
        throw new DataTypeException("Not a boolean: " + v);
    }

    public Date getDate(int row) throws DataTypeException {
        Object v = get(row);
        // Unlike getBoolean and the numeric getters, a null row gives null.
        if ( v == null || v instanceof Date ) return (Date)v;
        throw new DataTypeException("Not a date: " + v);
    }

    public byte getByte(int row) throws DataTypeException     { return getNumber(row).byteValue(); }
    public short getShort(int row) throws DataTypeException   { return getNumber(row).shortValue(); }
    public int getInt(int row) throws DataTypeException       { return getNumber(row).intValue(); }
    public long getLong(int row) throws DataTypeException     { return getNumber(row).longValue(); }
    public float getFloat(int row) throws DataTypeException   { return getNumber(row).floatValue(); }
    public double getDouble(int row) throws DataTypeException { return getNumber(row).doubleValue(); }

    /**
     * Any non-null value gives its toString, so every column can be read as text.
     */
    public String getString(int row) throws DataTypeException {
        Object v = get(row);
        return v == null ? null : v.toString();
    }

    // ------------------------------------------------------------------------
    // Set

    public void set(T v, int row) throws DataTypeException             { setObject(v, row); }
    /**
     * Primitives are autoboxed here; setObject alone decides whether the column accepts the value.
     */
    public void setBoolean(boolean v, int row) throws DataTypeException { setObject(v, row); }
    public void setByte(byte v, int row) throws DataTypeException       { setObject(v, row); }
    public void setDate(Date v, int row) throws DataTypeException       { setObject(v, row); }
    public void setDouble(double v, int row) throws DataTypeException   { setObject(v, row); }
    public void setFloat(float v, int row) throws DataTypeException     { setObject(v, row); }
    public void setInt(int v, int row) throws DataTypeException         { setObject(v, row); }
    public void setLong(long v, int row) throws DataTypeException       { setObject(v, row); }
    public void setShort(short v, int row) throws DataTypeException     { setObject(v, row); }
    public void setString(String v, int row) throws DataTypeException   { setObject(v, row); }

} // end of class AbstractColumn
