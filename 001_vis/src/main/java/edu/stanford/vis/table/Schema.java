/*
 * Describes a table's columns as an ordered list of Field objects, with a map from name to an
 * entry holding the field and its list position. A key list holds a subset of those fields.
 * Adding, removing and renaming a field update the list, the map and the keys together so that
 * each stored index still matches the field's place in the list. description prints the result one
 * field per line.
 */
package edu.stanford.vis.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Schema {
    
    String name;
    List<Field> keys = new ArrayList<Field>();
    List<Field> fields = new ArrayList<Field>();
    /**
     * Each entry's index must equal its field's position in fields. field(Field) and remove
     * maintain this.
     */
    Map<String,FieldEntry> map = new HashMap<String,FieldEntry>();

    public String name() {
        return name;
    }

    public void name(String n) {
        name = n;
    }

    public Iterable<Field> keys() {
        return keys;
    }
    
    public boolean isKey(Field f) {
        return keys.contains(f);
    }

    /**
     * Names that are unknown or already keys are ignored. The schema is returned for chaining.
     */
    public Schema key(String name) {
        Field f = field(name);
        if (f != null && !isKey(f))
            keys.add(f);
        return this;
    }
    
    public void clearKeys() {
        keys.clear();
    }

    public Iterable<Field> fields() {
        return fields;
    }
    
    public Field field(String name) {
        FieldEntry e = map.get(name);
        return e==null ? null : e.field;
    }

    /**
     * A field whose name already exists replaces the old one at the same index, and in the keys
     * if the old one was a key; a new name is appended.
     */
    public Schema field(Field field) {
        FieldEntry e = map.get(field.name());
        // Defaults to the append position. With 3 fields, a new name gets index 3.
        int index = fields.size();
        if (e != null) {
            // The assignment inside the call reuses the old position, so replacing a field does
            // not reorder the others.
            fields.set(index=e.index, field);
            if (isKey(e.field))
                keys.set(keys.indexOf(e.field), field);
        } else 
            fields.add(field);
        map.put(field.name(), FieldEntry.create(index, field));
        return this;
    }
    
    public int indexOf(String name) {
        FieldEntry fe = map.get(name);
        return fe==null ? -1 : fe.index;
    }
    
    public int indexOf(Field field) {
        return fields.indexOf(field);
    }

    public void remove(String name) {
        FieldEntry e = map.remove(name);
        if (e != null) {
            // Removing an element from the list shifts later elements down. For example, with a, b
            // and c, removing a moves b to 0 and c to 1, and the loop below applies the same shift
            // to the map.
            fields.remove(e.index);
            keys.remove(e.field);
            // every later field moves down one place
            for (FieldEntry fe : map.values())
                if (fe.index > e.index) fe.index--;
        }
    }
    
    public boolean rename(String oldName, String newName) {
        FieldEntry e = map.remove(oldName);
        if (e == null)
            return false;
        // The Field object is renamed in place, so its index and any key entry stay valid without
        // further updates.
        e.field.name(newName);
        map.put(newName, e);
        return true;
    }

    public static Schema create(String name) {
        Schema s = new Schema();
        s.name = name;
        return s;
    }

    private static class FieldEntry {
        int index;
        Field field;
        public static FieldEntry create(int index, Field field) {
            FieldEntry fe = new FieldEntry();
            fe.index = index;
            fe.field = field;
            return fe;
        }
    }
    
    /**
     * For each field it prints a line such as "id(class java.lang.Integer) KEY", because appending
     * a Class uses its toString.
     */
    public String description() {
        StringBuffer sb = new StringBuffer();
        sb.append(name).append(":\n");
        for (Field f : fields) {
            sb.append(f.name()).append("(")
              .append(f.type()).append(")");
            if (isKey(f))
                sb.append(" KEY");
            if (f.refs() != null) {
                sb.append(" REFERENCES ")
                  .append(f.refs().table().name())
                  .append(".").append(f.refs().name());
            }   
            sb.append("\n");
        }
        return sb.toString();
    }

}
