/*
 * Unchecked exception whose four constructors hand an optional message and cause straight to
 * RuntimeException. DataTable throws it when an effective row count exceeds the current one.
 */
package edu.stanford.vis.table;

public class DataTableModelException extends RuntimeException {
	
	private static final long serialVersionUID = 5417038637065208023L;
	
	public DataTableModelException() {
		super();
	}
	
	public DataTableModelException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public DataTableModelException(String message) {
		super(message);
	}
	
	public DataTableModelException(Throwable cause) {
		super(cause);
	}
	
}
