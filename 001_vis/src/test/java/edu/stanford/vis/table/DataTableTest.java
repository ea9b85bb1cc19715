/*
 * Tests DataTable through JUnit, mostly on a three-row fixture from people() (ann 31, bob 25, cy
 * 40) whose cells each test reads and changes by column name or index. The tests cover typed
 * storage and value conversion, renaming, permuting and truncating rows, unions, change listeners
 * and read-only columns, derived columns computed by a TableFunction, and mixed columns that keep
 * text they cannot parse. One test runs DerivedColumnTest's main with System.out redirected, so
 * that it can compare the printed text.
 */
package edu.stanford.vis.table;

import static org.junit.Assert.*;

import edu.stanford.vis.table.column.ColumnListener;
import edu.stanford.vis.table.column.DataColumn;
import edu.stanford.vis.table.column.DenseMixedColumn;
import edu.stanford.vis.table.query.TableFunction;
import edu.stanford.vis.test.DerivedColumnTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DataTableTest {

    /**
     * Sets name by column name and age by index 1, so both ways of addressing a column are used;
     * each row index comes from addRow's return value.
     */
    private static DataTable people() {
        DataTable t = new DataTable();
        t.addColumn("name", String.class);
        t.addColumn("age", int.class);
        for ( Object[] r : new Object[][] { {"ann", 31}, {"bob", 25}, {"cy", 40} } ) {
            int row = t.addRow();
            t.set(row, "name", r[0]);
            t.setInt(row, 1, (Integer)r[1]);
        }
        return t;
    }

    @Test
    public void tableColumnsRowsAndTuples() {
        DataTable t = people();
        assertEquals(3, t.getRowCount());
        assertEquals(25, t.getInt(1, "age"));
        assertEquals(40.0, t.getDouble(2, 1), 0);
        assertEquals("bob", t.getString(1, 0));
        t.renameColumn("age", "years");
        assertEquals(1, t.columnIndex("years"));
        assertEquals("years", t.columnName(1));
        // Row i of the result takes old row p[i], so the order becomes cy, ann, bob; the next two
        // asserts check cy at row 0 and ann's 31 at row 1.
        t.permute(new int[] {2, 0, 1});
        assertEquals("cy", t.get(0, "name"));
        assertEquals(31, t.getInt(1, "years"));
        List<Tuple> tuples = t.tuples();
        // Tuples write through to the table: tuple 2 is bob after the permute, and the new 26
        // reads back as the int and also as the text "26".
        tuples.get(2).setInt("years", 26);
        assertEquals(26, t.getInt(2, 1));
        assertEquals("26", tuples.get(2).getString(1));
        // Shrinking to two rows limits tuples() to two; asking for three afterwards is rejected
        // with DataTableModelException.
        t.setEffectiveRowCount(2);
        assertEquals(2, t.tuples().size());
        try {
            t.setEffectiveRowCount(3);
            fail();
        } catch ( DataTableModelException e ) { }
        // After removal only years is left, and looking up the removed name gives null instead of
        // throwing.
        t.removeColumn("name");
        assertEquals(1, t.getColumnCount());
        assertNull(t.column("name"));
    }

    @Test
    public void unionAppendsMatchingColumns() {
        DataTable a = people(), b = people();
        b.addColumn("extra", String.class);
        // b's extra column does not block the union: a grows to 6 rows, b's rows land at 3 to 5
        // (bob at 4), and a's age column grows to the same length.
        a.union(b);
        assertEquals(6, a.getRowCount());
        assertEquals("bob", a.get(4, "name"));
        assertEquals(6, a.column("age").getRowCount());
    }

    @Test
    public void storedColumnsConvertValues() {
        // The constructor argument starts the table at one row, so row 0 can be written before any
        // addRow.
        DataTable t = new DataTable(1);
        t.addColumn("l", long.class);
        t.addColumn("d", double.class);
        t.addColumn("b", boolean.class);
        t.addColumn("s", String.class);
        // The third argument is the default value, which is read back both for row 0 and for the
        // row added later.
        t.addColumn("k", int.class, 7);
        // An Integer stored in a long column comes back as a Long, and the text "2.5" stored in a
        // double column parses, with getInt truncating it to 2.
        t.set(0, "l", Integer.valueOf(5));
        assertEquals(Long.valueOf(5), t.get(0, "l"));
        t.set(0, "d", "2.5");
        assertEquals(2, t.getInt(0, "d"));
        t.setString(0, "b", "true");
        assertTrue(t.getBoolean(0, "b"));
        assertEquals(Integer.valueOf(7), t.get(0, "k"));
        // The new row gets per-type defaults: 0L for long, false for boolean, null for String and
        // the given 7 for k.
        t.addRow();
        assertEquals(0L, t.get(1, "l"));
        assertEquals(false, t.get(1, "b"));
        assertNull(t.get(1, "s"));
        assertEquals(Integer.valueOf(7), t.get(1, "k"));
        // Each pair must throw DataTypeException: non-numeric text or a Boolean into long, an
        // Integer into String, and "maybe" into boolean.
        for ( Object[] bad : new Object[][] { {"l", "x"}, {"l", Boolean.TRUE}, {"s", 3}, {"b", "maybe"} } ) {
            try {
                t.set(0, (String)bad[0], bad[1]);
                fail(bad[0] + " took " + bad[1]);
            } catch ( DataTypeException e ) { }
        }
        // Reading a String column as an int is also a type error.
        try {
            t.getInt(0, "s");
            fail();
        } catch ( DataTypeException e ) { }
    }

    @Test
    public void readOnlyAndChangeEvents() {
        DataTable t = people();
        DataColumn<?> age = t.column("age");
        final List<Object> seen = new ArrayList<Object>();
        // Only the per-cell overload records anything, so seen gains an index and a previous value
        // for each single-cell write.
        age.addColumnListener(new ColumnListener() {
            public void columnChanged(DataColumn<?> src, int type, int start, int end) { }
            public void columnChanged(DataColumn<?> src, int idx, Object prev) {
                seen.add(idx);
                seen.add(prev);
            }
        });
        // One write to row 1 fires one event, with index 1 and previous value 25.
        t.setInt(1, "age", 26);
        assertEquals(2, seen.size());
        assertEquals(1, seen.get(0));
        assertEquals(25, seen.get(1));
        // Once the column is read-only, writes through the table throw DataReadOnlyException and
        // the stored 26 stays unchanged.
        age.setReadOnly(true);
        try {
            t.setInt(1, "age", 27);
            fail();
        } catch ( DataReadOnlyException e ) { }
        assertEquals(26, t.getInt(1, "age"));
    }

    @Test
    public void derivedColumnProgramPrintsSums() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out));
        try {
            DerivedColumnTest.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // Carriage returns are stripped, so the comparison passes with either line-ending
        // convention.
        assertEquals("2 == 2?\n4 == 4?\n5 == 5?\n", out.toString().replace("\r", ""));
    }

    @Test
    public void derivedColumnCachesAndRecomputes() {
        DataTable t = people();
        // A one-element array lets the anonymous function count its calls while the variable stays
        // effectively final.
        final int[] evals = {0};
        t.addColumn("next", new TableFunction() {
            public Object eval(DataTable table, int row) {
                evals[0]++;
                return table.getInt(row, "age") + 1;
            }
            public Class<?> type(DataTable table) {
                return int.class;
            }
        });
        // Two reads of row 0 (31 + 1 = 32) run eval only once, so the value is cached.
        assertEquals(32, t.getInt(0, "next"));
        assertEquals(32, t.getInt(0, "next"));
        assertEquals(1, evals[0]);
        // Changing age invalidates the cache: the next read recomputes 51, and the count becomes
        // 2.
        t.setInt(0, "age", 50);
        assertEquals(51, t.getInt(0, "next"));
        assertEquals(2, evals[0]);
        try {
            // Derived columns reject writes with UnsupportedOperationException.
            t.setInt(0, "next", 1);
            fail();
        } catch ( UnsupportedOperationException e ) { }
    }

    @Test
    public void mixedColumnKeepsRejectedValuesAsText() {
        DataTable t = new DataTable(2);
        // A mixed column declared with int reports int as its type and defaults to 0, yet
        // canSet(String) is true.
        t.addColumn("m", new Class<?>[] { int.class });
        assertEquals(0, t.get(0, "m"));
        assertEquals(int.class, t.column("m").getColumnType());
        assertTrue(t.column("m").canSet(String.class));
        // "12" parses to the int 12, while "n/a" is kept as text; getAllObjects(1) then gives null
        // for row 0 and "n/a" for row 1.
        t.set(0, "m", "12");
        t.set(1, "m", "n/a");
        assertEquals(12, t.get(0, "m"));
        assertEquals("n/a", t.get(1, "m"));
        assertArrayEquals(new Object[] { null, "n/a" }, t.column("m").getAllObjects(1));
        assertTrue(t.column("m") instanceof DenseMixedColumn);

        DataTable u = new DataTable(1);
        u.addColumn("m", new Class<?>[] { int.class });
        u.set(0, "m", "x");
        // A union with another mixed column carries its text "x" into row 2 and leaves row 0's 12
        // as it was.
        t.union(u);
        assertEquals(3, t.getRowCount());
        assertEquals("x", t.get(2, "m"));
        assertEquals(12, t.get(0, "m"));
        // a plain int column has the same column type but not the text part
        DataTable plain = new DataTable(1);
        plain.addColumn("m", int.class);
        t.union(plain);
        assertEquals(0, t.get(3, "m"));
    }

}
