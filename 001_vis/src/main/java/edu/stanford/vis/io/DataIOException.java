package edu.stanford.vis.io;

/**
 * Checked exception for a failed read or write of a data format.
 */
public class DataIOException extends Exception {

	private static final long serialVersionUID = 6280455117309652118L;

	public DataIOException(Throwable cause) {
		super(cause);
	}

}
