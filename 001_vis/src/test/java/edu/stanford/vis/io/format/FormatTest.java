/*
 * JUnit tests that feed in-memory text to each format and check the tables it produces. The Dot
 * tests compare edges by node name through a helper. The GraphML tests check typed columns and
 * error wrapping, and also run the GraphMLTest program with standard output and error redirected.
 * The delimited-text test checks type inference and then writes the table back out.
 */
package edu.stanford.vis.io.format;

import static org.junit.Assert.*;

import edu.stanford.vis.io.DataIOException;
import edu.stanford.vis.table.DataTable;
import edu.stanford.vis.test.GraphMLTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FormatTest {

    /**
     * The text is encoded as UTF-8 bytes.
     */
    private static ByteArrayInputStream in(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    /** The edges as "source->dest" by node name. */
    private static List<String> edges(DataTable[] g) {
        // Assumes every node_id lies between 0 and the node count minus one, since names.set
        // places each name at its id.
        List<String> names = new ArrayList<String>();
        // Filled with nulls first so names.set works whatever order the ids come in.
        for ( int i=0; i<g[0].getRowCount(); ++i ) names.add(null);
        for ( int i=0; i<g[0].getRowCount(); ++i )
            names.set((int)g[0].getLong(i, "node_id"), g[0].getString(i, "node_name"));
        List<String> list = new ArrayList<String>();
        for ( int i=0; i<g[1].getRowCount(); ++i )
            list.add(names.get((int)g[1].getLong(i, "source_id")) + "->"
                + names.get((int)g[1].getLong(i, "dest_id")));
        return list;
    }

    @Test
    public void dotGraphIntoNodeAndEdgeTables() throws Exception {
        // The chain a -> b -> c gives two edges and c -> a a third; d stands alone. The node
        // [shape=box] defaults create no node, leaving four.
        DataTable[] g = new DotGraphFormat().read(in(
            "digraph G {\n  node [shape=box];\n  a -> b -> c;\n  c -> a [color=red];\n  d;\n}\n"));
        assertEquals(4, g[0].getRowCount());
        assertEquals(3, g[1].getRowCount());
        // containsAll passes whatever order the edge rows come in.
        assertTrue(edges(g).containsAll(java.util.Arrays.asList("a->b", "b->c", "c->a")));
    }

    @Test
    public void dotUndirectedOperatorAndAttributesAfterId() throws Exception {
        // An undirected edge gives two rows, one in each direction.
        DataTable[] g = new DotGraphFormat().read(in("graph G { a -- b; }"));
        assertEquals(2, g[0].getRowCount());
        assertEquals(2, g[1].getRowCount());
        assertTrue(edges(g).contains("a->b"));
        assertTrue(edges(g).contains("b->a"));

        // Attributes written directly after the target id, with no space, must not become part of
        // the name.
        g = new DotGraphFormat().read(in("digraph { a -> b[label=\"x\"]; }"));
        assertEquals(2, g[0].getRowCount());
        assertEquals(java.util.Arrays.asList("a->b"), edges(g));
    }

    @Test
    public void dotPortsAndGraphAttributesMakeNoNodes() throws Exception {
        // Graph attributes such as rankdir, and ports such as a:p or b:q:n, must not add nodes.
        DataTable[] g = new DotGraphFormat().read(in(
            "digraph { rankdir=LR; size=\"4,4\"; label = \"a b\"; a:p -> b:q:n; }"));
        assertEquals(2, g[0].getRowCount());
        assertEquals(java.util.Arrays.asList("a->b"), edges(g));
    }

    @Test
    public void dotRejectsOtherGraphTypes() {
        try {
            // DataIOException wraps the parser's error, so the message is checked on the cause.
            new DotGraphFormat().read(in("tree T { a; }"));
            fail();
        } catch ( DataIOException e ) {
            assertEquals("Illegal Graph Type", e.getCause().getMessage());
        }
    }

    @Test
    public void graphMLIntoTypedTables() throws Exception {
        // k0 is for nodes only, k1 for edges only, and k2, with for='all', for both tables.
        DataTable[] g = new GraphMLFormat().read(in(
            "<graphml><key id='k0' for='node' attr.name='age' attr.type='int'/>"
            + "<key id='k1' for='edge' attr.name='w' attr.type='double'/>"
            + "<key id='k2' for='all' attr.name='tag' attr.type='string'/>"
            + "<graph><node id='x'><data key='k0'>7</data><data key='k2'>t</data></node>"
            + "<node id='y'/><edge source='x' target='y'><data key='k1'>0.5</data></edge>"
            + "</graph></graphml>"));
        // The fixed columns come first, followed by the key columns in the order the keys are
        // declared.
        assertEquals("[id, age, tag]", String.valueOf(g[0].columnNames()));
        assertEquals("[source, target, w, tag]", String.valueOf(g[1].columnNames()));
        // The text "7" is read into the int column and compares equal to the boxed 7.
        assertEquals(7, g[0].get(0, "age"));
        assertEquals("t", g[0].get(0, "tag"));
        assertEquals("y", g[1].get(0, "target"));
        assertEquals(0.5, g[1].getDouble(0, "w"), 0);
        try {
            // The unclosed node element makes the XML parser fail.
            new GraphMLFormat().read(in("<graphml><node id='x'></graphml>"));
            fail();
        } catch ( DataIOException e ) { }
    }

    @Test
    public void graphMLProgramPrintsTablesAndGoesOnPastErrors() {
        ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
        // The old streams are restored in finally, so a failing run does not leave the other
        // tests' output redirected.
        PrintStream oldOut = System.out, oldErr = System.err;
        System.setOut(new PrintStream(out));
        System.setErr(new PrintStream(err));
        try {
            // The missing file comes first; the program must report it on error output and still
            // go on to the second file.
            GraphMLTest.main(new String[] { "no-such.graphml", "etc/protovis.graphml" });
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        assertTrue(err.toString().contains("no-such.graphml"));
        String text = out.toString();
        // The expected text depends on etc/protovis.graphml, found relative to the working
        // directory.
        assertTrue(text.startsWith("-- TABLE 0 ----------------\nid\tgroup\na\t1\n"));
        assertTrue(text.contains("-- TABLE 1 ----------------\nsource\ttarget\tvalue\na\tb\t3\n"));
    }

    @Test
    public void delimitedTextInfersTypesAndWrites() throws Exception {
        // n holds 1 and 3, both ints. x holds 2 and 4.5, and 4.5 is not an int, so x is double.
        // name holds "ann", which is no number, so it stays String even though its other value is
        // "6".
        DataTable t = new DelimitedTextFormat().read(in("n\tx\tname\n1\t2\tann\n3\t4.5\t6\n"))[0];
        assertEquals(2, t.getRowCount());
        assertEquals(int.class, t.column("n").getColumnType());
        assertEquals(double.class, t.column("x").getColumnType());
        assertEquals(String.class, t.column("name").getColumnType());
        assertEquals(3, t.get(1, "n"));
        assertEquals("6", t.get(1, "name"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DelimitedTextFormat().write(new DataTable[] { t }, out);
        // The double 2 is written as "2.0".
        assertEquals("n\tx\tname\n1\t2.0\tann\n3\t4.5\t6\n", out.toString());
    }

}
