package edu.stanford.vis.io.format;

import edu.stanford.vis.io.DataIOException;
import edu.stanford.vis.io.DataParseException;
import edu.stanford.vis.table.DataTable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * I/O for DOT graph file.
 */
public class DotGraphFormat implements DataFormat {

    /**
     * Statements whose first token matches one of these, in any case, are attribute statements and
     * create no nodes or edges.
     */
    public static final String GRAPH = "GRAPH";
    public static final String NODE = "NODE";
    public static final String EDGE = "EDGE";
    /**
     * Marker stored in m_currentNodes for a ':' so that a port name stays grouped with the node ID
     * before it.
     */
    public static final String PORT_STRING = ":";
    public static final char LEFT_BRACKET = '[';
    public static final char RIGHT_BRACKET = ']';
    public static final char EQUALS = '=';
    public static final char PORT = ':';
    public static final char QUOTE = '"';
    public static final String DIRECTED_EDGE_OP = "->";
    public static final String UNDIRECTED_EDGE_OP = "--";

    /**
     * Parse state lives in fields and is reset by read, so one instance can read several streams
     * in turn, but concurrent reads on one instance would share this state.
     */
    int m_openBrackets;
    boolean m_inAttrList;
    boolean m_sawEqualsOnRight;
    boolean m_sawEqualsOnLeft;
    int m_edgeOps;
    int m_ports;
    int m_nodes;
    boolean m_inQuotes;
    boolean m_endOfStream;
    /**
     * Starts at -1 so that the first node gets id 0.
     */
    long m_nodeIdSequence;
    boolean m_sawEdgeOpOnRight;
    boolean m_sawPortOnLeft;
    boolean m_sawPortOnRight;
    boolean m_beforeDirectedEdgeOp;
    String m_nodeIdentifier;
    String m_startEdgeIdentifier;
    String m_endEdgeIdentifier;
    ArrayList<String> m_currentNodes;
    ArrayList<String> m_currentAttrStrings;
    Map<String, NodeInfo> m_allNodes;
    String m_attrName;

    @Override
    public void write(DataTable[] tables, OutputStream out) throws DataIOException {
        throw(new UnsupportedOperationException("Not yet implemented"));
    }

    /**
     * A graph node with its name, id and outgoing edges.
     */
    public class NodeInfo {
        /**
         * Keyed through NodeComparator, so two NodeInfo objects with the same id count as one
         * destination, and edges iterate in ascending destination id.
         */
        Map<NodeInfo, AttributeSet> edges;  // node and attributes
        private String m_name;
        private long m_nodeId;

        // Create a comparator to evaluate l8r
        class NodeComparator implements Comparator<NodeInfo> {

            @Override
            public int compare(NodeInfo o1, NodeInfo o2) {
                // Comparing directly avoids the overflow a long subtraction cast to int could
                // give.
                if (o1.getNodeID() < o2.getNodeID()) {
                    return -1;
                } else if (o1.getNodeID() > o2.getNodeID()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }

        /**
         * Constructor for nodes
         * @param name
         * @param nodeId
         */
        public NodeInfo(String name, long nodeId) {
            m_nodeId = nodeId;
            m_name = name;
            edges = new TreeMap<NodeInfo, AttributeSet>(new NodeComparator());
        }

        public long getNodeID() {
            return m_nodeId;
        }

        public String getName() {
            return m_name;
        }

        /**
         * True if edge was not already present
         * @param endNode
         * @param newAttrs
         * @return whether the edge was added
         */
        public boolean addEdge(NodeInfo endNode, AttributeSet newAttrs) {
            // A repeated edge keeps its first attribute set and is not counted again.
            if (edges.containsKey(endNode))
                return (false);
            edges.put(endNode, newAttrs);
            return (true);
        }


        public Iterator<Map.Entry<NodeInfo, AttributeSet>> getEdges() {
            return edges.entrySet().iterator();
        }
    }

    public class AttributeSet {
        
    }

    boolean m_isDirected = false;
    private int m_totalEdges;

    /**
     * {@inheritDoc}
     */
    @Override
    public DataTable[] read(InputStream in) throws DataIOException {
        m_openBrackets = 0;
        m_inAttrList = false;
        m_sawEqualsOnRight = false;
        m_sawEqualsOnLeft = false;
        m_edgeOps = 0;
        m_ports = 0;
        m_nodes = 0;
        m_inQuotes = false;
        m_sawEdgeOpOnRight = false;
        m_sawPortOnLeft = false;
        m_sawPortOnRight = false;
        m_beforeDirectedEdgeOp = false;
        m_nodeIdentifier = null;
        m_startEdgeIdentifier = null;
        m_endEdgeIdentifier = null;
        m_currentNodes = new ArrayList<String>();
        m_currentAttrStrings = new ArrayList<String>();
        m_attrName = null;
        m_isDirected = false;
        // nextNodeId preincrements, so ids run 0, 1, 2 in order of first appearance.
        m_nodeIdSequence = -1;
        m_totalEdges = 0;
        m_allNodes = new HashMap<String, NodeInfo>();

        return (parse(in));
    }

    public void stackTest(int i) {
        if (i == 0) return;

        stackTest(i - 1);
    }


    /**
     * Parses a DOT graph from the stream into a node table and an edge table.
     *
     * @exception DataIOException  on read errors or an illegal graph type
     */
    public DataTable[] parse(InputStream in) throws DataIOException {
        String t = "";

        try {
            // Check for strict/normal
            t = getNextToken(in).toLowerCase();
            // The keywords were lowercased, so "STRICT", "Graph" or "DiGraph" are accepted; the
            // graph name read below keeps its case.
            if (t.equals("strict")) {
                t = getNextToken(in).toLowerCase();
            }

            // Should be at directed/graph
            if (t.equals("graph")) {
                m_isDirected = false;
            } else
                if (t.equals("digraph")) {
                    m_isDirected = true;
                } else {
                    throw (new DataIOException(new DataParseException("Illegal Graph Type")));
                }
            // graph name or "{"
            t = getNextToken(in);

            // Name, come back
            if (!t.equals("{")) {
                // The token after a graph name is consumed as the opening brace.
                t = getNextToken(in);
            }

            // At location of node/edge definitions, or attributes
            do {
                t = getNextToken(in);

                // The last token before the end of the stream is accepted only if it is exactly
                // "}".
                if (m_endOfStream && !t.equals("}")) {
                    throw (new DataParseException("Unexpected end of graph"));
                }

                if (t.equals("}")) { // We're done... handle pending statements
                    processStatement();
                } else {
                    // In attribute?
                    if (m_inAttrList) {
                        // The tokenizer drops '=' itself, so it is put back on the side where it
                        // was seen; "color=red" and "color = red" both yield color, =, red.
                        if (m_sawEqualsOnLeft)
                            m_currentAttrStrings.add("=");
                        m_currentAttrStrings.add(t);
                        if (m_sawEqualsOnRight)
                            m_currentAttrStrings.add("=");
                    } else if (m_sawEqualsOnRight) {
                        // "name=value" outside brackets sets a graph attribute: neither the name
                        // nor the value after it is a node.
                        m_attrName = t;
                    } else if (m_attrName != null) {
                        m_attrName = null;
                    } else if (m_sawEqualsOnLeft && m_currentNodes.size() > 0) {
                        // In "name = value" the name was taken as a node before the '=' was seen.
                        m_currentNodes.remove(m_currentNodes.size() - 1);
                        --m_nodes;
                    } else {
                        // Seems like every pair of ops is followed by a node. Check
                        int effectiveOps = m_edgeOps + m_ports;
                        // An operator or port right after the current token belongs to the
                        // following node, so it is not counted yet. A token with no operator
                        // before it leaves fewer ops than nodes and starts a new statement: in "a
                        // -> b c", at "c" ops is 1 and nodes is 2.
                        if (m_sawEdgeOpOnRight)
                            effectiveOps--;
                        if (m_sawPortOnRight)
                            effectiveOps--;

                        if ((m_currentNodes.size() == 0) || ((effectiveOps < m_nodes) && !m_inAttrList)) {
                            // Save everything as new statement
                            processStatement();
                            m_currentNodes.clear();
                            m_edgeOps = 0;
                            m_ports = 0;
                            m_nodes = 0;
                            // The operator or port after this first token belongs to the new
                            // statement, so it is carried over after the reset.
                            if (m_sawEdgeOpOnRight)
                                m_edgeOps++;
                            if (m_sawPortOnRight)
                                m_ports++;
                            m_currentAttrStrings.clear();
                        }

                        // "a:p" gives a, ":", p; the port counts like an operator in effectiveOps,
                        // so p stays in the same statement.
                        if (m_sawPortOnLeft)
                            m_currentNodes.add(PORT_STRING);
                        m_currentNodes.add(t);
                        ++m_nodes;
                        if (m_sawPortOnRight)
                            m_currentNodes.add(PORT_STRING);
                    }
                }
            } while (!t.equals("}"));
        } catch (IOException ioe) {
            throw (new DataIOException(ioe));
        } catch (DataParseException dpe) {
            throw (new DataIOException(dpe));
        }

        return (constructTables());
    }

    private void processStatement() throws DataParseException {
        if (!processAttrStatement() && m_currentNodes.size() > 0) {
            processNodeOrEdgeStatement();
        }
    }

    private void processNodeOrEdgeStatement() throws DataParseException {
        // Iterate through nodes and ports
        int currentIndex = 0;
        ArrayList<ArrayList<NodeInfo>> ports = new ArrayList<ArrayList<NodeInfo>>();
        ArrayList<NodeInfo> currentPort = new ArrayList<NodeInfo>();
        String currentNode;

        while (currentIndex < m_currentNodes.size()) {
            currentNode = m_currentNodes.get(currentIndex);

            // Is it a port?
            if (currentNode.equals(PORT_STRING)) {
                // The port name is no node of the graph, so it is not registered in m_allNodes.
                if (currentIndex + 1 >= m_currentNodes.size())
                    throw (new DataParseException("Node ID must follow port"));
                // Skips the marker and the name after it; the node ID before them is the edge
                // end.
                currentIndex += 2;
            } else { // It's a node ID
                currentPort = new ArrayList<NodeInfo>();
                currentPort.add(getNodeInfo(currentNode));
                ports.add(currentPort);
                currentIndex++;
            }
        }

        // A chain a -> b -> c yields the edges a->b and b->c.
        if (ports.size() > 0) {
            NodeInfo startNodeInfo = ports.get(0).get(0);

            // Just move along
            for (int i = 0; i < ports.size() - 1; i++) {
                // For this part, just use first node in group
                NodeInfo endNodeInfo = ports.get(i + 1).get(0);

                // Define the new edge
                addEdge(startNodeInfo, endNodeInfo, new AttributeSet());

                // Crawl on...
                startNodeInfo = endNodeInfo;
            }
        }
    }

    private void addEdge(NodeInfo startNodeInfo, NodeInfo endNodeInfo, AttributeSet as) {
        if (startNodeInfo.addEdge(endNodeInfo, as))
            ++m_totalEdges;

        // Undirected edges are stored in both directions and each one counts, so m_totalEdges
        // equals the number of edge table rows.
        if (!m_isDirected) {
            if (endNodeInfo.addEdge(startNodeInfo, as))
                ++m_totalEdges;
        }
    }

    private NodeInfo getNodeInfo(String nodeName) {
        if (!m_allNodes.containsKey(nodeName)) {
            m_allNodes.put(nodeName, new NodeInfo(nodeName, nextNodeId()));
        }

        return m_allNodes.get(nodeName);
    }

    private long nextNodeId() {
        ++m_nodeIdSequence;
        return m_nodeIdSequence;
    }

    private DataTable[] constructTables() {
        // TODO: Support edge attributes
        DataTable nodeTable = new DataTable(m_allNodes.size());
        nodeTable.addColumn("node_id", long.class);
        nodeTable.addColumn("node_name", String.class);

        DataTable edgeTable = new DataTable(m_totalEdges);
        edgeTable.addColumn("source_id", long.class);
        edgeTable.addColumn("dest_id", long.class);

        Iterator<Map.Entry<String, NodeInfo>> it = m_allNodes.entrySet().iterator();
        int nodeIndex = 0;
        int edgeIndex = 0;
        while (it.hasNext()) {
            Map.Entry<String, NodeInfo> pairs = it.next();

            nodeTable.set(nodeIndex, 0, Long.valueOf(pairs.getValue().getNodeID()));
            nodeTable.set(nodeIndex, 1, pairs.getKey());

            // Add all destinations
            Iterator<Map.Entry<NodeInfo, AttributeSet>> edgeIt = pairs.getValue().getEdges();
            while (edgeIt.hasNext()) {
                // Put edge into edge table
                edgeTable.set(edgeIndex, 0, Long.valueOf(pairs.getValue().getNodeID()));
                edgeTable.set(edgeIndex, 1, Long.valueOf(edgeIt.next().getKey().getNodeID()));

                ++edgeIndex;
            }

            ++nodeIndex;
        }

        return (new DataTable[] {nodeTable, edgeTable});
    }

    private boolean processAttrStatement() {
        String attr;

        if (m_currentNodes.size() > 0) {
            // Only the first token decides whether the statement sets attributes.
            attr = m_currentNodes.get(0).toUpperCase();
            if (attr.equals(GRAPH))
                return (true);
            if (attr.equals(NODE))
                return (true);
            if (attr.equals(EDGE))
                return (true);
        }

        return (false);
    }

    /**
     * Reads the next token of DOT text.  Tokens are delimited by whitespace
     * outside quotes, semicolons, commas, ports, equals signs and brackets.
     * An edge operator (-> or --) ends the token but is not returned; ports,
     * equals signs and edge operators are recorded in flags and counters.
     * @param in
     * @return the token, or what was read before the end of the stream
     * @throws IOException
     */
    public String getNextToken(InputStream in) throws IOException {
        StringBuffer sb = new StringBuffer();
        int i;
        char c;
        char lastChar = ' ';

        m_sawEqualsOnRight = false;
        m_sawEqualsOnLeft = false;
        m_sawPortOnRight = false;
        m_sawPortOnLeft = false;
        m_sawEdgeOpOnRight = false;
        m_endOfStream = false;

        do {
            // Reset flags
            if (m_openBrackets > 0)
                m_inAttrList = true;
            else
                m_inAttrList = false;

            // m_inAttrList was set from the bracket count before this read, so a token ended by
            // ']' still counts as attribute text and one ended by '[' does not.
            i = in.read();
            if (i == -1) {
                m_endOfStream = true;
                break;
            }

            c = (char) i;

            switch (c) {
            case QUOTE:
                // The quote character itself is kept in the token. Inside quotes whitespace, ';'
                // and ',' don't end the token, so size="4,4" keeps its value whole.
                updateQuotes(lastChar);
                break;

            case PORT:
                ++m_ports;

                // A ':' right after text ends the token; a ':' before any text is remembered for
                // the next token.
                if (sb.length() > 0) {
                    m_sawPortOnRight = true;
                    return (sb.toString());
                }

                m_sawPortOnLeft = true;
                continue;

            case EQUALS:
                if (sb.length() > 0) {
                    m_sawEqualsOnRight = true;
                    return (sb.toString());
                }

                m_sawEqualsOnLeft = true;
                continue;

            case LEFT_BRACKET:
                ++m_openBrackets;

                // Outside a statement or straight after an ID, end the token here; otherwise just
                // track bracket
                if (m_currentNodes.size() == 0 || sb.length() > 0) {
                    return (sb.toString());
                }

                continue; // Don't add bracket to token

            case RIGHT_BRACKET:
                --m_openBrackets;

                if (sb.length() > 0) {
                    return (sb.toString());
                }

                continue; // Don't add bracket to token
            }

            // Syntax spec says whitespace, semicolons and commas
            if (!m_inQuotes && (Character.isWhitespace(c) || c == ';' || c == ','))
                if (sb.length() > 0)
                    return (sb.toString());
                else
                    continue;

            // sb already holds the '-'. "a->b" or "a--b" returns "a" with the operator on its
            // right; a lone "->" or "--" only clears the buffer and counts the operator.
            if (lastChar == '-' && (c == '>' || c == '-')) {
                ++m_edgeOps;

                if (sb.length() > 1) {
                    m_sawEdgeOpOnRight = true;
                    return (sb.substring(0, sb.length() - 1));
                } else {
                    sb = new StringBuffer();
                }
            } else {
                sb.append(c);
            }

            lastChar = c;
        } while (true);

        // At the end of the stream, returns whatever was read, possibly empty.
        return (sb.toString());
    }

    private void updateQuotes(char lastChar) {
        // Toggle quote status
        if (m_inQuotes) {
            m_inQuotes = false;
        } else {
            m_inQuotes = true;
        }
    }
}
