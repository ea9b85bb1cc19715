/*
 * Describes one named, typed column of a Schema. It can optionally reference another Field, which
 * Schema.description prints as a REFERENCES clause. The setters return this so calls can be
 * chained, and create fills the package-private fields directly.
 */
package edu.stanford.vis.table;

public class Field {

    Schema table;
    String name;
    Class<?> type;
    Field ref;

    public Schema table() {
        return table;
    }

    public String name() {
        return name;
    }

    public Field name(String n) {
        this.name = n;
        return this;
    }

    public Class<?> type() {
        return type;
    }

    public Field type(Class<?> t) {
        this.type = t;
        return this;
    }

    public Field refs() {
        return ref;
    }

    public Field refs(Field f) {
        this.ref = f;
        return this;
    }

    public static Field create(Schema table, String name, Class<?> type, Field ref) {
        Field f = new Field();
        f.table = table;
        f.name = name;
        f.type = type;
        f.ref = ref;
        return f;
    }
    
    @Override
    public String toString() {
        // Relies on table being set, which create does but the no-argument constructor does not.
        return table.name+"."+name;
    }

}
