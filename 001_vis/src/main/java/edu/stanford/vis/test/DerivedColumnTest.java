/*
 * Builds a two-row table whose third column, dc1, is derived by a function that sums columns 0 and
 * 1, then prints each expected sum beside the value the table returns.
 */
package edu.stanford.vis.test;

import edu.stanford.vis.table.DataTable;
import edu.stanford.vis.table.query.TableFunction;

public class DerivedColumnTest {

    public static void main(String[] args) {
        TableFunction tf1 = new TableFunction() {
            public Class<?> type(DataTable table) {
                return Integer.TYPE;
            }

            public Object eval(DataTable table, int row) {
                return table.getInt(row, 0) + table.getInt(row, 1);
            }
        };

        DataTable t = new DataTable();
        t.addColumn("one", Integer.TYPE);
        t.addColumn("two", Integer.TYPE);
        t.addColumn("dc1", tf1);
        int r = t.addRow();
        t.setInt(r, 0, 1);
        t.setInt(r, 1, 1);
        r = t.addRow();
        t.setInt(r, 0, 2);
        t.setInt(r, 1, 2);
        System.out.println("2 == " + t.getInt(0, 2) + "?");
        System.out.println("4 == " + t.getInt(1, 2) + "?");
        // Only row 1's second input changes after the first reads, so the last line checks whether
        // dc1 follows the new sum, 2 + 3.
        t.setInt(r, 1, 3);
        System.out.println("5 == " + t.getInt(1, 2) + "?");
    }
}
