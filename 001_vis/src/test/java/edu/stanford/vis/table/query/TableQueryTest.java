/*
 * Tests TableQuery's fluent select, where, group and order against the five-row staff() table,
 * together with the AggregateFunction, ColumnValue, TableComparator and TablePredicate pieces it
 * uses. Each query returns a new DataTable. keys() maps each input row to its output row, or to -1
 * when the row was filtered out.
 */
package edu.stanford.vis.table.query;

import static org.junit.Assert.*;

import edu.stanford.vis.table.DataTable;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TableQueryTest {

    /** dept, salary, bonus: a 10 1.5, b 20 2.0, a 30 0.5, c 5 1.0, b 40 3.0 */
    private static DataTable staff() {
        DataTable t = new DataTable();
        t.addColumn("dept", String.class);
        t.addColumn("salary", int.class);
        t.addColumn("bonus", double.class);
        Object[][] rows = { {"a", 10, 1.5}, {"b", 20, 2.0}, {"a", 30, 0.5}, {"c", 5, 1.0}, {"b", 40, 3.0} };
        for ( Object[] r : rows ) {
            int i = t.addRow();
            // Values are set by column index from boxed Objects: Integer for salary and Double for
            // bonus.
            for ( int c=0; c<3; ++c ) t.set(i, c, r[c]);
        }
        return t;
    }

    /**
     * Compares getInt of the column with min, so a double column is truncated first; toString
     * gives "col>min", which And's toString joins.
     */
    private static TablePredicate more(final String col, final int min) {
        return new TablePredicate.Abstract() {
            public boolean test(DataTable t, int row) {
                return t.getInt(row, col) > min;
            }
            public String toString() {
                return col + ">" + min;
            }
        };
    }

    @Test
    public void selectWhereOrder() {
        // salary>9 drops c's 5, leaving 4 rows; the "-" prefix sorts descending, giving 40, 30,
        // 20, 10, with b's 40 first.
        DataTable r = TableQuery.create()
            .select("dept").select("salary")
            .where(more("salary", 9))
            .order("-salary")
            .execute(staff());
        assertEquals(4, r.getRowCount());
        assertEquals(40, r.getInt(0, "salary"));
        assertEquals(10, r.getInt(3, "salary"));
        assertEquals("b", r.get(0, "dept"));
    }

    @Test
    public void groupWithEveryAggregate() {
        ColumnValue sal = ColumnValue.create("salary");
        DataTable r = TableQuery.create()
            .select("dept")
            .select("n", new AggregateFunction.Count())
            .select("distinct", new AggregateFunction.Distinct(ColumnValue.create("dept")))
            .select("sum", new AggregateFunction.Sum(sal))
            .select("product", new AggregateFunction.Product(sal))
            .select("avg", new AggregateFunction.Average(ColumnValue.create("bonus")))
            .select("var", new AggregateFunction.Variance(sal))
            .select("stdev", new AggregateFunction.Variance(sal, true))
            .select("varp", new AggregateFunction.Variance(sal, false, false))
            .select("min", new AggregateFunction.Min(sal))
            .select("max", new AggregateFunction.Max(sal))
            .select("median", new AggregateFunction.Median(sal))
            .group("dept")
            .execute(staff());
        assertEquals(3, r.getRowCount());
        // rows in order of first appearance: a, b, c
        assertEquals("a", r.get(0, "dept"));
        assertEquals(2, r.getInt(0, "n"));
        assertEquals(1, r.getInt(0, "distinct"));
        // Sum and Product return Long: for dept a, 10 + 30 = 40 and 10 × 30 = 300.
        assertEquals(40L, r.get(0, "sum"));
        assertEquals(300L, r.get(0, "product"));
        // The average bonus for a is (1.5 + 0.5) / 2 = 1.0.
        assertEquals(1.0, r.getDouble(0, "avg"), 1e-9);
        // For salaries 10 and 30 the mean is 20 and the squared deviations add up to 200; dividing
        // by n − 1 = 1 gives 200, its square root is the stdev, and dividing by n = 2 gives the
        // population value of 100.
        assertEquals(200.0, r.getDouble(0, "var"), 1e-9);
        assertEquals(Math.sqrt(200), r.getDouble(0, "stdev"), 1e-9);
        assertEquals(100.0, r.getDouble(0, "varp"), 1e-9);
        assertEquals(10, r.getInt(0, "min"));
        assertEquals(30, r.getInt(0, "max"));
        // With two values the median is the upper middle one, 30, not their mean.
        assertEquals(30, r.getInt(0, "median"));
        assertEquals(5L, r.get(2, "sum"));
        assertEquals(1, r.getInt(2, "n"));
    }

    @Test
    public void aggregateWithoutGroupGivesOneRow() {
        TableQuery q = TableQuery.create()
            .select("total", new AggregateFunction.Sum(ColumnValue.create("salary")))
            .where(more("salary", 15));
        DataTable r = q.execute(staff());
        assertEquals(1, r.getRowCount());
        assertEquals(90L, r.get(0, "total"));
        // Rows 0 and 3 (salaries 10 and 5) fail the filter and map to -1; the other rows all map
        // to output row 0.
        assertArrayEquals(new int[] {-1, 0, 0, -1, 0}, q.keys());

        // Even when no row passes, one row comes out, with count 0 and a null plain column.
        r = TableQuery.create().select("dept")
            .select("n", new AggregateFunction.Count())
            .where(more("salary", 99))
            .execute(staff());
        assertEquals(1, r.getRowCount());
        assertEquals(0, r.get(0, "n"));
        assertNull(r.get(0, "dept"));
    }

    @Test
    public void medianSkipsKeysWithoutRows() {
        AggregateFunction median = new AggregateFunction.Median(ColumnValue.create("salary"));
        // Used directly, an aggregate needs init() before any update; update(key, table, row) adds
        // the row's value under that key.
        median.init();
        median.update(1, staff(), 1);
        median.update(1, staff(), 0);
        // Key 1 holds salaries 20 and 10, and the upper middle of the sorted pair is 20; key 0 got
        // no rows, so it yields null.
        assertEquals(20, median.value(1));
        assertNull(median.value(0));
    }

    @Test
    public void comparatorsOrderAndBreakTies() {
        // false sorts dept descending (c, b, a), and the salary comparator, ascending, orders the
        // rows within each dept.
        TableComparator byDept = TableComparator.Column.create("dept", false);
        TableComparator bySalary = TableComparator.Column.create("salary", true);
        DataTable r = TableQuery.create()
            .select("dept").select("salary")
            .order(byDept).order(bySalary)
            .execute(staff());
        String got = "";
        for ( int i=0; i<r.getRowCount(); ++i )
            got += r.get(i, "dept") + r.getString(i, "salary") + " ";
        assertEquals("c5 b20 b40 a10 a30 ", got);
    }

    @Test
    public void keysFollowSortedGroups() {
        // Grouping then ordering by count puts c (1 row) first; a and b both have 2.
        TableQuery q = TableQuery.create()
            .select("dept")
            .select("n", new AggregateFunction.Count())
            .group("dept")
            .order("n");
        DataTable r = q.execute(staff());
        assertEquals("c", r.get(0, "dept"));
        int[] keys = q.keys();
        DataTable in = staff();
        // keys() follows the sorted groups: each input row points to the output row of its own
        // dept.
        for ( int row=0; row<keys.length; ++row )
            assertEquals(in.get(row, "dept"), r.get(keys[row], "dept"));
    }

    @Test
    public void columnValuesAndLookups() {
        DataTable t = staff();
        Map<String,String> names = new HashMap<String,String>();
        names.put("a", "Accounts");
        // Maps the dept value through the map: "a" gives "Accounts", a missing key gives null, and
        // the type is String here but Object for an empty Object map.
        ColumnValue byName = ColumnValue.lookup("dept", names);
        assertEquals("Accounts", byName.eval(t, 2));
        assertNull(byName.eval(t, 1));
        assertEquals(String.class, byName.type(t));
        assertEquals(Object.class, ColumnValue.lookup(0, new HashMap<Object,Object>()).type(t));
        // Indexes the int array by salary; length 41 covers the largest salary, 40, and unset
        // entries read 0.
        ColumnValue idx = ColumnValue.lookup(1, new int[41]);
        assertEquals(0, idx.eval(t, 0));
        assertEquals(int.class, idx.type(t));
        assertEquals(double.class, ColumnValue.create(2).type(t));
        assertEquals(20, ColumnValue.create("salary").eval(t, 1));
    }

    @Test
    public void andOrPredicates() {
        DataTable t = staff();
        TablePredicate.And and = TablePredicate.And.create(
            new TablePredicate[] { more("salary", 9), null, more("salary", 25) });
        TablePredicate.Or or = TablePredicate.Or.create().or(more("salary", 35)).or(more("bonus", 0));
        assertFalse(and.test(t, 0));
        assertTrue(and.test(t, 2));
        assertEquals("salary>9 && salary>25", and.toString());
        // Row 0's bonus 1.5 truncates to 1 > 0; row 2's 0.5 truncates to 0, and its 30 is not over
        // 35, so it fails.
        assertTrue(or.test(t, 0));
        assertFalse(or.test(t, 2));
        assertEquals(Boolean.TRUE, or.eval(t, 4));
        // An empty And is true and an empty Or is false.
        assertTrue(TablePredicate.And.create().test(t, 0));
        assertFalse(TablePredicate.Or.create().test(t, 0));
    }

}
