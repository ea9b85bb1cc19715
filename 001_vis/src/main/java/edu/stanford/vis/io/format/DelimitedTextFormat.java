/*
 * Reads tab-separated text into one DataTable and writes tables back in the same layout. read
 * first buffers every non-blank line as an array of fields. It then works one column at a time:
 * two stats managers, one for int and one for double, try to parse each cell, their verdicts pick
 * the column type, and the raw strings are stored in the new column. write gives each table its
 * names line, then a line per row of the cells' string forms, joined by the delimiter.
 */
package edu.stanford.vis.io.format;

import edu.stanford.vis.io.DataIOException;
import edu.stanford.vis.io.parser.stats.AbstractStatsManager;
import edu.stanford.vis.table.DataTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * I/O for delimited text: a line of column names, then a line per row.
 */
public class DelimitedTextFormat implements DataFormat {

    /**
     * Used both to split on read and to join on write; String.split reads it as a regular
     * expression, and a tab has no special meaning there.
     */
    private String m_delimiter;

    /**
     * Tab-separated text.
     */
    public DelimitedTextFormat() {
        m_delimiter = "\t";
    }

    /**
     * Reads one table. A column is int when all its values parse as int, else double when all
     * parse as numbers, else String.
     */
    @Override
    public DataTable[] read(InputStream in) throws DataIOException {
        List<String[]> rows = new ArrayList<String[]>();
        String[] header;
        try {
            // With no charset given, the reader decodes bytes with the platform default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line = br.readLine();
            // An empty stream gives an empty header and so a table with no columns. The limit of
            // -1 keeps trailing empty fields, so "a\t" gives two names.
            header = line == null ? new String[0] : line.split(m_delimiter, -1);
            while ( (line = br.readLine()) != null ) {
                // Blank lines add no rows.
                if ( line.length() > 0 )
                    rows.add(line.split(m_delimiter, -1));
            }
        } catch ( IOException e ) {
            throw new DataIOException(e);
        }

        // The table is sized for every row before any column exists, so each column added below
        // gets that row count.
        DataTable dt = new DataTable(rows.size());
        for ( int c=0; c<header.length; ++c ) {
            // Each column gets new managers, so failures in one column do not affect the type
            // chosen for the next.
            AbstractStatsManager<?> ints = AbstractStatsManager.GetManager(int.class);
            AbstractStatsManager<?> reals = AbstractStatsManager.GetManager(Double.class);
            for ( String[] row : rows ) {
                // A row shorter than the header gives an empty string here, and that fails both
                // the int parse and the double parse.
                String s = c < row.length ? row[c] : "";
                // Once a manager's shouldParse returns false, this cell is not parsed for it.
                // ScannerStatsTest shows it backing off after a long run of invalid entries.
                if ( ints.shouldParse() ) {
                    try {
                        // Trimming lets " 3 " count as an int.
                        ints.updateValidEntries(Integer.valueOf(s.trim()));
                    } catch ( NumberFormatException e ) {
                        ints.updateInvalidEntries(s);
                    }
                }
                if ( reals.shouldParse() ) {
                    try {
                        reals.updateValidEntries(Double.valueOf(s.trim()));
                    } catch ( NumberFormatException e ) {
                        reals.updateInvalidEntries(s);
                    }
                }
            }
            // int wins over double because every int also parses as a double. In the test's x
            // column, "2" and "4.5" both parse as doubles, but "4.5" fails the int parse, so the
            // column becomes double.
            Class<?> type = ints.hasConsistentType() ? int.class
                : reals.hasConsistentType() ? double.class : String.class;
            // The raw strings go to dt.set. The test shows them coming back as the inferred type,
            // so "3" in an int column reads as 3.
            dt.addColumn(header[c], type);
            for ( int r=0; r<rows.size(); ++r ) {
                // Cells that a short row lacks are never set, so they keep the column's default
                // value.
                if ( c < rows.get(r).length )
                    dt.set(r, c, rows.get(r)[c]);
            }
        }
        // read always returns exactly one table.
        return new DataTable[] { dt };
    }

    /**
     * Writes each table as its names line and its rows; the stream is flushed, not closed.
     */
    @Override
    public void write(DataTable[] tables, OutputStream out) throws DataIOException {
        try {
            // Encodes with the platform default charset; the caller owns the stream.
            Writer w = new OutputStreamWriter(out);
            for ( DataTable t : tables ) {
                for ( int c=0; c<t.getColumnCount(); ++c ) {
                    if ( c > 0 ) w.write(m_delimiter);
                    w.write(t.columnName(c));
                }
                // Rows end with "\n" whatever the platform.
                w.write("\n");
                for ( int r=0; r<t.getRowCount(); ++r ) {
                    for ( int c=0; c<t.getColumnCount(); ++c ) {
                        if ( c > 0 ) w.write(m_delimiter);
                        // String.valueOf turns a null cell into "null". A double column prints 2
                        // as "2.0", as the test expects.
                        w.write(String.valueOf(t.getString(r, c)));
                    }
                    w.write("\n");
                }
            }
            // The writer buffers, so without this flush output could stay unwritten; the stream is
            // deliberately left open.
            w.flush();
        } catch ( IOException e ) {
            throw new DataIOException(e);
        }
    }

} // end of class DelimitedTextFormat
