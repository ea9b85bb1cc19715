package edu.stanford.vis.test;

import edu.stanford.vis.io.format.DelimitedTextFormat;
import edu.stanford.vis.io.format.GraphMLFormat;
import edu.stanford.vis.table.DataTable;

import java.io.FileInputStream;

public class GraphMLTest {
	
	public static String[] INFILES = {
		"etc/eagereyes.graphml",
		"etc/protovis.graphml"
	};
	
	public static void main(String argv[]) {
		// Command-line paths replace the default files. Relative paths resolve against the working
		// directory.
		String[] files = (argv.length>0 ? argv : INFILES);
		for ( String infile : files )
			parseAndPrint(infile);
	}

	public static void parseAndPrint(String file) {
		// Errors are caught per file, so the remaining files are still processed; each file is
		// closed either way.
		try ( FileInputStream in = new FileInputStream(file) ) {
			GraphMLFormat gml = new GraphMLFormat();
			DelimitedTextFormat tab = new DelimitedTextFormat();
			DataTable[] g = gml.read(in);
			for ( int i=0; i<g.length; ++i ) {
				System.out.println("-- TABLE "+i+" ----------------");
				tab.write(new DataTable[] { g[i] }, System.out);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
	}
	
} // end of class GraphMLTest
