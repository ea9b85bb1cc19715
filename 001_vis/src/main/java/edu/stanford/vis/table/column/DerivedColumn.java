package edu.stanford.vis.table.column;

import edu.stanford.vis.table.DataTable;
import edu.stanford.vis.table.DataTypeException;
import edu.stanford.vis.table.query.TableFunction;
import edu.stanford.vis.util.StringUtil;
import edu.stanford.vis.util.TypeUtil;

import java.util.BitSet;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Read-only data column whose values are computed from a table by a
 * table function and cached until the table's columns change.
 */
public class DerivedColumn implements DataColumn<Object> {

    /**
     * _valid holds one bit per row, set when the matching _cache entry matches the function's
     * current result for that row.
     */
    private DataTable  _table;
    private TableFunction _func;
    private DataColumn<?> _cache;
    private BitSet _valid;
    private Class<?> _type;
    /**
     * Copy-on-write, so listeners can add or remove themselves while an event is being fired
     * without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ColumnListener> _listeners;
    
    /**
     * The type must come from the function before the cache is built, because the cache column is
     * created for that type. Only columns present in the table at this point receive the
     * invalidation listener.
     */
    public DerivedColumn(DataTable table, TableFunction func) {
        // Get and store the type:
        _type = func.type( table );

        // Store the table and function:
        _table = table;
        _func = func;

        // Create the listeners array;
        _listeners = new CopyOnWriteArrayList<ColumnListener>();

        // Get the table size:
        int nrows = table.getRowCount();

        // Create the cache:
        _cache = ColumnFactory.getColumn(_type,nrows);

        // Create the valid set to keep track of what is valid and what isn't:
        _valid = new BitSet( nrows );

        // Create the listener to check for changes:
        Listener listener = new Listener();

        // Add all of the listeners:
        for( String name : _table.columnNames() ) {
            _table.column(name).addColumnListener( listener );
        } // end of for()
    } // end of DerivedColumn()

    @Override
    public Class<? extends Object> getColumnType() {
        return _type;
    } // end of getColumnType()

    @Override
    public Class<?>[] getColumnTypes() {
        return new Class<?>[]{_type};
    } // end of getColumnTypes()

    @Override
    public boolean isCellEditable(int row) {
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    /**
     * Read-only state is fixed; changing it is rejected.
     */
    @Override
    public void setReadOnly(boolean readOnly) {
        throw new UnsupportedOperationException(); 
    }

    @Override
    public void revertToDefault(int rowId) {
        
    }

    @Override
    public void setDefaultValue(Object value) {
        
    }

    @Override
    public Object getDefaultValue() {
        return null;
    }

    /**
     * The row count follows the table, not the cache.
     */
    @Override
    public int getRowCount() {
        return _table.getRowCount();
    } // end of getRowCount()

    /**
     * Resizes only the cache; valid bits are left as they are.
     */
    public void setMaximumRow( int nrows ) {
        _cache.setMaximumRow( nrows );
    } // end of setMaximumRow()

    @Override
    public int compare(int a, int b) {
        // compare reads the cache directly, so both rows are evaluated first if their cached
        // values are stale.
        if ( !_valid.get( a ) ) get(a);
        if ( !_valid.get( b ) ) get(b);
        return _cache.compare( a, b );
    } // end of compare()

    /**
     * Only the valid bits are cleared. Each row is re-evaluated against the table on its next read
     * instead of moving cached values.
     */
    @Override
    public void permute(int[] p) {
        // Invalidate everything, and get ready to recalculate when things
        // actually change:
        _valid.clear();
    } // end of permute()

    @Override
    public void union(DataColumn<?> col) {
        // The cache is only enlarged to hold the combined row count. No values are copied, since
        // they are computed on demand.
        setMaximumRow( getRowCount() + col.getRowCount() );
    } // end of union()

    /**
     * A null value gives an empty string. Single quotes are doubled before quoting, e.g. it's
     * becomes it''s.
     */
    public String toSQLString( int row ) {
        Object o = getObject(row);
        if ( o == null ) return "";
        return StringUtil.quote( o.toString().replaceAll("'", "''"), '\'' );
    } // end of toSQLString()

    // ################################
    // #       Listener Stuff         #
    // ################################

    @Override
    public void addColumnListener(ColumnListener listener) {
        _listeners.add( listener );
    } // end of addColumnListener()

    @Override
    public void removeColumnListener(ColumnListener listener) {
        _listeners.remove( listener );
    } // end of removeColumnListener()

    protected final void fireColumnEvent( int type, int start, int end ) 
    {
        for (ColumnListener l : _listeners ) {
            l.columnChanged( this, type, start, end );
        }
    } // end of fireColumnEvent()

    protected final void fireColumnEvent( int idx, Object prev ) 
    {
        for (ColumnListener l : _listeners ) {
            l.columnChanged( this, idx, prev );
        }
    } // end of fireColumnEvent()

    // ###########################
    // #       Can Stuff         #
    // ###########################
    
    @Override
    public boolean canGet(Class<?> type) {
        return canGet(_type, type);
    }

    /**
     * Whether a column of columnType can give its values as type; stored columns share the rule.
     */
    static boolean canGet(Class<?> columnType, Class<?> type) {
        // check arguments
        if (type == null) { return false; }
        
        // For a primitive column type, reads are allowed as the same type, any numeric type from a
        // numeric column, a supertype of the wrapper, or String. A non-primitive type must be a
        // supertype of the column type.
        if (columnType.isPrimitive()) {
            
            boolean primTypes = type.isAssignableFrom(columnType) || 
                ( TypeUtil.isNumericType(columnType) && TypeUtil.isNumericType(type) );
            
            if ( primTypes || 
                 type.isAssignableFrom( TypeUtil.getWrapperType(columnType) ) || 
                 type.isAssignableFrom( String.class )
            ) {return true;}
        } else {
            // if not primitive, types must directly match
            return type.isAssignableFrom(columnType);
        }
        
        return false;
    }

    @Override
    public boolean canGetBoolean() {
        return canGet(boolean.class);
    } // end of canGetBoolean()

    @Override
    public boolean canGetByte() {
        return canGet(byte.class);
    } // end of canGetByte()

    @Override
    public boolean canGetDate() {
        return canGet(Date.class);
    } // end of canGetDate()

    @Override
    public boolean canGetDouble() {
        return canGet(double.class);
    } // end of canGetDouble()

    @Override
    public boolean canGetFloat() {
        return canGet(float.class);
    } // end of canGetFloat()

    @Override
    public boolean canGetInt() {
        return canGet(int.class);
    } // end of canGetInt()

    @Override
    public boolean canGetLong() {
        return canGet(long.class);
    } // end of canGetLong()

    @Override
    public boolean canGetShort() {
        return canGet(short.class);
    } // end of canGetShort()

    @Override
    public boolean canGetString() {
        return canGet(String.class);
    } // end of canGetString()

    @Override
    public boolean canSet(Class<?> type) {
        // read-only column
        return false;
    } // end of canSet()

    @Override
    public boolean canSetBoolean() {
        return false;
    } // end of canSetBoolean()

    @Override
    public boolean canSetByte() {
        return false;
    } // end of canSetByte()

    @Override
    public boolean canSetDate() {
        return false;
    } // end of canSetDate()

    @Override
    public boolean canSetDouble() {
        return false;
    } // end of canSetDouble()

    @Override
    public boolean canSetFloat() {
        return false;
    } // end of canSetFloat()

    @Override
    public boolean canSetInt() {
        return false;
    } // end of canSetInt()

    @Override
    public boolean canSetLong() {
        return false;
    } // end of canSetLong()

    @Override
    public boolean canSetShort() {
        return false;
    } // end of canSetShort()

    @Override
    public boolean canSetString() {
        return false;
    } // end of canSetString()

    // ###########################
    // #       Get Stuff         #
    // ###########################

    @Override
    public Object get(int row) {
        // The value is written to the cache, but this path does not set the valid bit. A valid row
        // is served from the cache.
        Object val = null;
        if ( _valid.get( row ) ) {
            val = _cache.get( row );
        } else {
            val = _func.eval( _table, row );
            _cache.setObject( val, row );
        } // end of else
        return val;
    } // end of get()

    @Override
    public Object[] getAllObjects(int row) throws DataTypeException {
        return new Object[] { get( row ) };
    }

    @Override
    public boolean getBoolean(int row) throws DataTypeException {
        // Each typed getter evaluates the function at most once per invalidation: it stores the
        // result and marks the row valid. Later reads come from the cache until a listener event
        // or permute clears the bit.
        if ( !_valid.get(row) ) {
            _cache.setObject( _func.eval(_table,row), row );
            _valid.set( row );
        } // end of if()
        return _cache.getBoolean( row );
    } // end of getBoolean()

    @Override
    public byte getByte(int row) throws DataTypeException {
        if ( !_valid.get(row) ) {
            _cache.setObject( _func.eval(_table,row), row );
            _valid.set( row );
        } // end of if()
        return _cache.getByte( row );
    } // end of getByte()

    @Override
    public Date getDate(int row) throws DataTypeException {
        if ( !_valid.get(row) ) {
            _cache.setObject( _func.eval(_table,row), row );
            _valid.set( row );
        } // end of if()
        return _cache.getDate( row );
    } // end of getDate()

    @Override
    public double getDouble(int row) throws DataTypeException {
        if ( !_valid.get(row) ) {
            _cache.setObject( _func.eval(_table,row), row );
            _valid.set( row );
        } // end of if()
        return _cache.getDouble( row );
    } // end of getDouble()

    @Override
    public float getFloat(int row) throws DataTypeException {
        if ( !_valid.get(row) ) {
            _cache.setObject( _func.eval(_table,row), row );
            _valid.set( row );
        } // end of if()
        return _cache.getFloat( row );
    } // end of getFloat()

    @Override
    public int getInt(int row) throws DataTypeException {
        if ( !_valid.get(row) ) {
            _cache.setObject( _func.eval(_table,row), row );
            _valid.set( row );
        } // end of if()
        return _cache.getInt( row );
    } // end of getInt()

    @Override
    public long getLong(int row) throws DataTypeException {
        if ( !_valid.get(row) ) {
            _cache.setObject( _func.eval(_table,row), row );
            _valid.set( row );
        } // end of if()
        return _cache.getLong( row );
    } // end of getLong()

    @Override
    public Object getObject(int row) throws DataTypeException {
        if ( !_valid.get(row) ) {
            _cache.setObject( _func.eval(_table,row), row );
            _valid.set( row );
        } // end of if()
        return _cache.get( row );
    } // end of getObject()

    @Override
    public short getShort(int row) throws DataTypeException {
        if ( !_valid.get(row) ) {
            _cache.setObject( _func.eval(_table,row), row );
            _valid.set( row );
        } // end of if()
        return _cache.getShort( row );
    } // end of getShort()

    @Override
    public String getString(int row) throws DataTypeException {
        if ( !_valid.get(row) ) {
            _cache.setObject( _func.eval(_table,row), row );
            _valid.set( row );
        } // end of if()
        return _cache.getString( row );
    } // end of getString()
    
    // ###########################
    // #       Set Stuff         #
    // ###########################

    public void set(Object v, int row) throws DataTypeException {
        // All setters throw UnsupportedOperationException rather than DataTypeException, since
        // values are only ever computed.
        throw new UnsupportedOperationException();
    } // end of set()

    public void setBoolean(boolean v, int row) throws DataTypeException {
        throw new UnsupportedOperationException();
    } // end of setBoolean()

    public void setByte(byte v, int row) throws DataTypeException {
        throw new UnsupportedOperationException();
    } // end of setByte()

    public void setDate(Date v, int row) throws DataTypeException {
        throw new UnsupportedOperationException();
    } // end of setDate()

    public void setDouble(double v, int row) throws DataTypeException {
        throw new UnsupportedOperationException();
    } // end of setDouble()

    public void setFloat(float v, int row) throws DataTypeException {
        throw new UnsupportedOperationException();
    } // end of setFloat()

    public void setInt(int v, int row) throws DataTypeException {
        throw new UnsupportedOperationException();
    } // end of setInt()

    public void setLong(long v, int row) throws DataTypeException {
        throw new UnsupportedOperationException();
    } // end of setLong()

    public void setObject(Object v, int row) throws DataTypeException {
        throw new UnsupportedOperationException();
    } // end of setObject()

    public void setShort(short v, int row) throws DataTypeException {
        throw new UnsupportedOperationException();
    } // end of setShort()

    public void setString(String v, int row) throws DataTypeException {
        throw new UnsupportedOperationException();
    } // end of setString()

    private class Listener implements ColumnListener {
        public void columnChanged( int start, int end ) {
            // BitSet.clear(from, to) excludes to, hence end + 1; e.g. start 3, end 5 clears rows
            // 3, 4 and 5. Clearing the bit leaves the cached value in place, so it can still be
            // read afterwards as the previous value.
            if ( start == end && _valid.get( start ) ) {
                // If we have exactly one item and it is valid,
                // invalidate that one:
                _valid.clear( start, end + 1 );
                // then fire an event with the old 
                // data value:
                if ( int.class == _type ) {
                    // Primitive caches are read through their typed getter and boxed so the event
                    // carries the old value as an object.
                    fireColumnEvent( start, Integer.valueOf( _cache.getInt(start) ) );
                } else if ( long.class == _type ) {
                    fireColumnEvent( start, Long.valueOf( _cache.getLong(start) ) );
                } else if ( float.class == _type ) {
                    fireColumnEvent( start, Float.valueOf( _cache.getFloat(start) ) );
                } else if ( double.class == _type ) {
                    fireColumnEvent( start, Double.valueOf( _cache.getDouble(start) ) );
                } else if ( boolean.class == _type ) {
                    fireColumnEvent( start, Boolean.valueOf( _cache.getBoolean(start) ) );
                } else {
                    fireColumnEvent( start, _cache.get(start) );
                } // end of if-else
            } else {
                // If we have multiple rows, or the row was already invalid:
                // Invalidate everything within range:
                _valid.clear( start, end + 1 );
                // Fire an event for all values in range:
                fireColumnEvent( 0, start, end );
            } // end of if-else
        } // end of columnChanged()
        /**
         * Both event forms are reduced to a row range. A single-row change becomes the range
         * idx..idx.
         */
        public void columnChanged( DataColumn<?> src, int type, int start, int end) {
            columnChanged(start, end);
        } // end of columnChanged()
        public void columnChanged( DataColumn<?> src, int idx, Object prev) {
            columnChanged(idx, idx);
        } // end of columnChanged()
    } // end of inner class Listener
} // end of class DerivedColumn
