package edu.stanford.vis.table;

/**
 * Unchecked exception for a value that a column cannot hold or give as the requested type.
 */
public class DataTypeException extends RuntimeException {
	
	private static final long serialVersionUID = 3716590371496384137L;
	
	public DataTypeException() {
		super();
	}
	
	public DataTypeException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public DataTypeException(String message) {
		super(message);
	}
	
	public DataTypeException(Throwable cause) {
		super(cause);
	}
	
}
