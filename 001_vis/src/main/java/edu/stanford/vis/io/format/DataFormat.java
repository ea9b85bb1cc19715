package edu.stanford.vis.io.format;

import edu.stanford.vis.io.DataIOException;
import edu.stanford.vis.table.DataTable;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes DataTables in one file format.
 */
public interface DataFormat {

    public DataTable[] read(InputStream in) throws DataIOException;

    public void write(DataTable[] tables, OutputStream out) throws DataIOException;

}
