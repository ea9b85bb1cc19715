/*
 * Tests Schema's field, key and reference bookkeeping, its renames and removals and its
 * description text, and tests DataSet, which keeps DataTables and their schemas under one name.
 * abcd() builds the int fields a to d at indexes 0 to 3.
 */
package edu.stanford.vis.table;

import static org.junit.Assert.*;

import edu.stanford.vis.table.column.ColumnFactory;

import org.junit.Test;

public class SchemaDataSetTest {

    private static Schema abcd() {
        Schema s = Schema.create("t");
        for ( String n : new String[] {"a", "b", "c", "d"} )
            s.field(Field.create(s, n, int.class, null));
        return s;
    }

    @Test
    public void schemaFieldsKeysReferencesAndRename() {
        Schema s = abcd();
        Schema other = Schema.create("u");
        other.field(Field.create(other, "id", long.class, null));
        // Adding key a twice and the unknown zz leaves a single KEY on a in the description, and
        // nothing for zz.
        s.key("a").key("a").key("zz");
        s.field("b").refs(other.field("id"));
        // Adding c again with String replaces its type while it keeps index 2; adding a again
        // keeps its key status.
        s.field(Field.create(s, "c", String.class, null));
        Field a = Field.create(s, "a", int.class, null);
        s.field(a);
        assertTrue(s.isKey(a));
        assertEquals(2, s.indexOf("c"));
        assertEquals(String.class, s.field("c").type());
        // A second rename of d fails because the name is gone; the renamed field keeps index 3.
        assertTrue(s.rename("d", "e"));
        assertFalse(s.rename("d", "f"));
        assertEquals(3, s.indexOf("e"));
        // Each line is name(type), where the type prints as Class.toString, followed by KEY or
        // REFERENCES table.field when set.
        assertEquals("t:\n"
            + "a(int) KEY\n"
            + "b(int) REFERENCES u.id\n"
            + "c(class java.lang.String)\n"
            + "e(int)\n", s.description());
    }

    @Test
    public void schemaRemoveKeepsLaterIndexes() {
        Schema s = abcd();
        s.key("b");
        // Removing a and b renumbers c and d to 0 and 1 and drops b's key.
        s.remove("a");
        s.remove("b");
        assertEquals("c", s.fields().iterator().next().name());
        assertEquals(0, s.indexOf("c"));
        assertEquals(1, s.indexOf("d"));
        assertFalse(s.keys().iterator().hasNext());
        s = abcd();
        // After a and d are removed, b and c remain at 0 and 1, and fields() reports an exact size
        // of 2.
        s.remove("a");
        s.remove("d");
        assertNull(s.field("d"));
        assertEquals(1, s.indexOf("c"));
        assertEquals(2, s.fields().spliterator().getExactSizeIfKnown());
    }

    @Test
    public void dataSetTablesSchemasAndCopy() {
        DataTable t = new DataTable(2);
        t.addColumn("x", int.class);
        DataSet ds = new DataSet();
        // Storing the table names it "one"; the schema built from its columns is returned as the
        // same object on each call.
        ds.set("one", t);
        assertEquals("one", t.name());
        Schema s = ds.schema("one");
        assertSame(s, ds.schema("one"));
        assertEquals(int.class, s.field("x").type());

        // setColumn adds y both to the table (index 1) and to the schema as double, and returns
        // false for an unknown table name.
        assertTrue(ds.setColumn("one", "y", ColumnFactory.getColumn(double.class, 2)));
        assertFalse(ds.setColumn("none", "y", ColumnFactory.getColumn(double.class, 2)));
        assertEquals(double.class, s.field("y").type());
        assertEquals(1, t.columnIndex("y"));

        // The rename moves both the table and its schema; renaming the old name again fails.
        assertTrue(ds.rename("one", "two"));
        assertFalse(ds.rename("one", "three"));
        assertSame(t, ds.get("two"));
        assertEquals("two", ds.schema("two").name());
        assertEquals("two", ds.tables().iterator().next());

        // The copy shares the table and schema objects but has its own name map, so removing "two"
        // from ds leaves the copy intact.
        DataSet copy = ds.copy();
        assertSame(t, copy.get("two"));
        assertSame(ds.schema("two"), copy.schema("two"));
        ds.remove("two");
        assertNull(ds.get("two"));
        assertSame(t, copy.get("two"));
    }

}
