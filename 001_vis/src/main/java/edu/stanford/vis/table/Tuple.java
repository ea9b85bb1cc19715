/*
 * Provides a view of one row of a DataTable that stores only the table and a row index. Every
 * accessor passes that index to the table's matching method, so nothing is copied and later
 * changes to the table show through. If the table's row count is later lowered, a Tuple can still
 * point past the effective rows.
 */
package edu.stanford.vis.table;

public class Tuple {
    
    private DataTable _table;
    private int _row;
    
    public Tuple(DataTable table, int row) {
        _table = table;
        _row = row;
    }
    
    public int row() {
        return _row;
    }
    
    public Object get(int col) {
        return _table.get(_row, col);
    }

    public Object get(String name) {
        return _table.get(_row, name);
    }
    
    public void set(int col, Object val) {
        _table.set(_row, col, val);
    }
    
    public void set(String name, Object val) {
        _table.set(_row, name, val);
    }
    
    public String getString(int col) {
        // The value comes from the generic get and is passed to String.valueOf, not to the
        // column's getString. A null value therefore becomes "null", and the text is the object's
        // own toString.
        return String.valueOf(_table.get(_row, col));
    }

    public String getString(String name) {
        return String.valueOf(_table.get(_row, name));
    }
    
    public void setString(int col, String val) {
        // The value is stored through the generic set, which calls the column's setObject rather
        // than its setString, so the column receives the String as an object.
        _table.set(_row, col, val);
    }
    
    public void setString(String name, String val) {
        _table.set(_row, name, val);
    }

    public byte getByte(int col) {
        // From here on, each typed getter and setter calls the table accessor with the same name
        // and passes along the stored row.
        return _table.getByte(_row, col);
    }
    
    public byte getByte(String name) {
        return _table.getByte(_row, name);
    }
    
    public void setByte(int col, byte val) {
        _table.setByte(_row, col, val);
    }
    
    public void setByte(String name, byte val) {
        _table.setByte(_row, name, val);
    }
    
    public short getShort(int col) {
        return _table.getShort(_row, col);
    }
    
    public short getShort(String name) {
        return _table.getShort(_row, name);
    }
    
    public void setShort(int col, short val) {
        _table.setShort(_row, col, val);
    }
    
    public void setShort(String name, short val) {
        _table.setShort(_row, name, val);
    }

    public int getInt(int col) {
        return _table.getInt(_row, col);
    }
    
    public int getInt(String name) {
        return _table.getInt(_row, name);
    }
    
    public void setInt(int col, int val) {
        _table.setInt(_row, col, val);
    }
    
    public void setInt(String name, int val) {
        _table.setInt(_row, name, val);
    }
    
    public long getLong(int col) {
        return _table.getLong(_row, col);
    }

    public long getLong(String name) {
        return _table.getLong(_row, name);
    }
    
    public void setLong(int col, long val) {
        _table.setLong(_row, col, val);
    }
    
    public void setLong(String name, long val) {
        _table.setLong(_row, name, val);
    }

    public float getFloat(int col) {
        return _table.getFloat(_row, col);
    }
    
    public float getFloat(String name) {
        return _table.getFloat(_row, name);
    }

    public void setFloat(int col, float val) {
        _table.setFloat(_row, col, val);
    }

    public void setFloat(String name, float val) {
        _table.setFloat(_row, name, val);
    }
    
    public double getDouble(int col) {
        return _table.getDouble(_row, col);
    }
    
    public double getDouble(String name) {
        return _table.getDouble(_row, name);
    }

    public void setDouble(int col, double val) {
        _table.setDouble(_row, col, val);
    }

    public void setDouble(String name, double val) {
        _table.setDouble(_row, name, val);
    }
    
}
