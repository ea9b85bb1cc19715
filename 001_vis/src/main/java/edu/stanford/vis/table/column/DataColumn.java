/*
 * The contract for one column of a DataTable. It covers the row count, type information,
 * editability and a default value, ordering and moving rows, listener registration, and a matching
 * can-get, can-set, get and set member for each supported type. canGet and canSet report whether a
 * typed accessor applies; the accessors throw DataTypeException when a value can't be given or
 * taken.
 */
package edu.stanford.vis.table.column;

import edu.stanford.vis.table.DataTypeException;

import java.util.Date;

/**
 * One column of a DataTable: a value per row, read and written as objects or
 * as typed values.
 */
public interface DataColumn<T> {

    /**
     * May be a primitive class, for example int.class for a column inferred from delimited text.
     */
    public Class<?> getColumnType();
    /**
     * Every type the column's values may have; a single-typed column gives a one-element array.
     */
    public Class<?>[] getColumnTypes();
    public int getRowCount();
    /**
     * Grows the column to nrows rows, new rows taking the default value, or shrinks it.
     */
    public void setMaximumRow(int nrows);

    /**
     * Takes a row so an implementation can decide per cell; AbstractColumn ignores it.
     */
    public boolean isCellEditable(int row);
    public boolean isReadOnly();
    public void setReadOnly(boolean readOnly);
    /**
     * Writes the default value back into the row.
     */
    public void revertToDefault(int row);
    public void setDefaultValue(Object value);
    public Object getDefaultValue();

    /**
     * Orders rows a and b by their values.
     */
    public int compare(int a, int b);
    /**
     * Puts the old row p[j] at row j.
     */
    public void permute(int[] p);
    /**
     * Appends col's rows to this column.
     */
    public void union(DataColumn<?> col);

    public void addColumnListener(ColumnListener listener);
    public void removeColumnListener(ColumnListener listener);

    /**
     * Whether values can be read as the given type, possibly after conversion.
     */
    public boolean canGet(Class<?> type);
    public boolean canGetBoolean();
    public boolean canGetByte();
    public boolean canGetDate();
    public boolean canGetDouble();
    public boolean canGetFloat();
    public boolean canGetInt();
    public boolean canGetLong();
    public boolean canGetShort();
    public boolean canGetString();

    /**
     * Whether values of the given type can be written, possibly after conversion by the column.
     */
    public boolean canSet(Class<?> type);
    public boolean canSetBoolean();
    public boolean canSetByte();
    public boolean canSetDate();
    public boolean canSetDouble();
    public boolean canSetFloat();
    public boolean canSetInt();
    public boolean canSetLong();
    public boolean canSetShort();
    public boolean canSetString();

    /**
     * Returns the stored value as is, with no conversion.
     */
    public T get(int row);
    public Object[] getAllObjects(int row) throws DataTypeException;
    /**
     * Same value as get, typed as Object.
     */
    public Object getObject(int row) throws DataTypeException;
    public boolean getBoolean(int row) throws DataTypeException;
    public byte getByte(int row) throws DataTypeException;
    public Date getDate(int row) throws DataTypeException;
    public double getDouble(int row) throws DataTypeException;
    public float getFloat(int row) throws DataTypeException;
    public int getInt(int row) throws DataTypeException;
    public long getLong(int row) throws DataTypeException;
    public short getShort(int row) throws DataTypeException;
    public String getString(int row) throws DataTypeException;

    public void set(T v, int row) throws DataTypeException;
    /**
     * The untyped write; in AbstractColumn every typed setter ends here.
     */
    public void setObject(Object v, int row) throws DataTypeException;
    public void setBoolean(boolean v, int row) throws DataTypeException;
    public void setByte(byte v, int row) throws DataTypeException;
    public void setDate(Date v, int row) throws DataTypeException;
    public void setDouble(double v, int row) throws DataTypeException;
    public void setFloat(float v, int row) throws DataTypeException;
    public void setInt(int v, int row) throws DataTypeException;
    public void setLong(long v, int row) throws DataTypeException;
    public void setShort(short v, int row) throws DataTypeException;
    public void setString(String v, int row) throws DataTypeException;

} // end of interface DataColumn
