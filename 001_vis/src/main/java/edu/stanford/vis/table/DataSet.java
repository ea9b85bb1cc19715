package edu.stanford.vis.table;

import edu.stanford.vis.table.column.DataColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of named DataTable objects with an associated schema.
 */
public class DataSet {

    /**
     * _names holds table names in insertion order; _tables gives lookup by name. Every name in one
     * has an entry in the other.
     */
    public List<String> _names = new ArrayList<String>();
    public Map<String,DataTable> _tables = new HashMap<String,DataTable>();
    /**
     * Schema cache; a missing entry means schema(name) derives one from the table on the next
     * request.
     */
    public Map<String,Schema> _schemas = new HashMap<String,Schema>();
    
    public DataSet() {
        // do nothing
    }
    
    /** Get the data table with the given name. */
    public DataTable get(String name) {
        return _tables.get(name);
    }
    
    /** Set the data table for the given name. */
    public DataTable set(String name, DataTable table) {
        // Drops any cached schema so it is rebuilt from the new table's columns. Replacing an
        // existing name keeps its position in _names.
        _schemas.remove(name);
        table.name(name);
        if (!_tables.containsKey(name))
            _names.add(name);
        return _tables.put(name, table);
    }
    
    /** Remove the data table with the given name. */
    public DataTable remove(String name) {
        _schemas.remove(name);
        _names.remove(name);
        return _tables.remove(name);
    }
    
    /** Rename a data table. */
    public boolean rename(String oldName, String newName) {
        // Returns false and changes nothing when oldName is absent; otherwise the table keeps its
        // position in _names.
        DataTable dt = _tables.remove(oldName);
        if (dt == null)
            return false;
        dt.name(newName);
        _tables.put(newName, dt);
        Schema s = _schemas.remove(oldName);
        if (s != null) {
            s.name(newName);
            _schemas.put(newName, s);
        }
        int idx = _names.indexOf(oldName);
        _names.set(idx, newName);
        return true;
    }
    
    /** Set a column in a data table. */
    public boolean setColumn(String table, String name, DataColumn<?> col) {
        DataTable dt = _tables.get(table);
        if (dt == null) {
            return false;
        } else {
            // A cached schema is updated in place to match the new column; with no cached schema,
            // one is derived later from the table.
            Schema s = _schemas.get(table);
            if (s != null) {
                Field f = s.field(name);
                if (f != null)
                    f.type(col.getColumnType());
                else
                    s.field(Field.create(s, name, col.getColumnType(), null));
            }
            dt.setColumn(name, col);
            return true;
        }
    }
    
    /** Get the schema associated with a data table. */
    public Schema schema(String name) {
        // The name must name an existing table. The schema is built from its columns on first
        // request and cached until the table is set again or removed.
        Schema s = _schemas.get(name);
        if (s == null) {
            _schemas.put(name, s = DataTable.schema(get(name)));
        }
        return s;
    }
    
    /** Remove all tables and schemas from the data set. */
    public void clear() {
        _tables.clear();
        _schemas.clear();
        _names.clear();
    }
    
    /** Get all table names in the data set. */
    public Iterable<String> tables() {
        return _names;
    }
    
    /** Produce a shallow copy of this DataSet. */
    public DataSet copy() {
        // Shallow: tables and schema objects are shared with this set. Calling schema(name) also
        // fills this set's own cache.
        DataSet ds = new DataSet();
        for (String name : _names) {
            ds.set(name, get(name));
            ds._schemas.put(name, schema(name));
        }
        return ds;
    }

}
