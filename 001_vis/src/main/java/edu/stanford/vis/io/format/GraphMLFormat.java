/*
 * Parses a GraphML document with the JDK DOM parser into two tables, nodes first and edges second.
 * read sizes each table by counting its elements and adds the fixed id, source and target columns.
 * Each key element then becomes a typed column on the node table, the edge table or both, and the
 * key's id is recorded against the column name in a map for that table. Each node and edge then
 * fills its row from its attributes, and from its data children through readData, which resolves
 * each data key using that table's map.
 */
package edu.stanford.vis.io.format;

import edu.stanford.vis.io.DataIOException;
import edu.stanford.vis.table.DataTable;
import edu.stanford.vis.util.TypeUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * I/O for GraphML files: a node table with an id column and an edge table
 * with source and target columns, each followed by a column per key declared
 * for it.
 */
public class GraphMLFormat implements DataFormat {

    /**
     * Element tag names, and also the values of a key's "for" attribute; ALL marks a key that
     * applies to both nodes and edges.
     */
    public static final String NODE = "node";
    public static final String EDGE = "edge";
    public static final String ALL = "all";

    @Override
    public void write(DataTable[] tables, OutputStream out) throws DataIOException {
        throw(new UnsupportedOperationException("Not yet implemented"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DataTable[] read(InputStream in) throws DataIOException {
        Document doc;
        try {
            // Any parser failure, malformed XML included, is wrapped in DataIOException. The test
            // relies on this for an unclosed element.
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch ( Exception e ) {
            throw new DataIOException(e);
        }
        // getElementsByTagName searches the whole document in order, so row i holds the i-th node
        // element wherever it is nested.
        NodeList nodes = doc.getElementsByTagName(NODE);
        NodeList edges = doc.getElementsByTagName(EDGE);
        // Row counts are fixed here, before any key columns are added.
        DataTable nodeTable = new DataTable(nodes.getLength());
        nodeTable.addColumn("id", String.class);
        DataTable edgeTable = new DataTable(edges.getLength());
        edgeTable.addColumn("source", String.class);
        edgeTable.addColumn("target", String.class);

        // key id -> column name, one map per table
        Map<String,String> nodeKeys = new HashMap<String,String>();
        // A key for "all" is entered in both maps.
        Map<String,String> edgeKeys = new HashMap<String,String>();
        NodeList keys = doc.getElementsByTagName("key");
        try {
            for ( int i=0; i<keys.getLength(); ++i ) {
                Element key = (Element)keys.item(i);
                String name = key.getAttribute("attr.name");
                String type = key.getAttribute("attr.type");
                // GraphML's "string" becomes "String". Other type names such as "int" or "double"
                // go to TypeUtil.forName unchanged. Its ClassNotFoundException is wrapped below.
                Class<?> c = TypeUtil.forName(type.equals("string") ? "String" : type);
                String target = key.getAttribute("for");
                // A key whose "for" is anything else, such as "graph" or no attribute at all, adds
                // no column.
                if ( target.equals(NODE) || target.equals(ALL) ) {
                    nodeTable.addColumn(name, c);
                    nodeKeys.put(key.getAttribute("id"), name);
                }
                // This is deliberately not an else, so an "all" key adds a column to both tables.
                if ( target.equals(EDGE) || target.equals(ALL) ) {
                    edgeTable.addColumn(name, c);
                    edgeKeys.put(key.getAttribute("id"), name);
                }
            }
        } catch ( ClassNotFoundException e ) {
            throw new DataIOException(e);
        }

        for ( int i=0; i<nodes.getLength(); ++i ) {
            Element node = (Element)nodes.item(i);
            // Cells are set by column name, so the fixed columns and the key columns can be filled
            // in any order.
            nodeTable.set(i, "id", node.getAttribute("id"));
            readData(node, nodeKeys, nodeTable, i);
        }
        for ( int i=0; i<edges.getLength(); ++i ) {
            Element edge = (Element)edges.item(i);
            edgeTable.set(i, "source", edge.getAttribute("source"));
            edgeTable.set(i, "target", edge.getAttribute("target"));
            readData(edge, edgeKeys, edgeTable, i);
        }
        return new DataTable[] { nodeTable, edgeTable };
    }

    /**
     * Fills row from the element's data children; a key not declared for the table is skipped.
     */
    private void readData(Element e, Map<String,String> keys, DataTable table, int row) {
        // This also finds data elements nested at any depth under the element, not just its direct
        // children.
        NodeList data = e.getElementsByTagName("data");
        for ( int i=0; i<data.getLength(); ++i ) {
            Element d = (Element)data.item(i);
            // A key declared for the other table, or not declared at all, maps to null and is
            // skipped.
            String name = keys.get(d.getAttribute("key"));
            // The text is stored as a string. The test shows "7" reading back as 7 in an int
            // column.
            if ( name != null )
                table.set(row, name, d.getTextContent());
        }
    }

} // end of class GraphMLFormat
