/*
 * Unchecked exception whose four constructors hand an optional message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package edu.stanford.vis.table;

public class DataReadOnlyException extends RuntimeException {
	
	private static final long serialVersionUID = 138965506097316833L;
	
	public DataReadOnlyException() {
		super();
	}
	
	public DataReadOnlyException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public DataReadOnlyException(String message) {
		super(message);
	}
	
	public DataReadOnlyException(Throwable cause) {
		super(cause);
	}
	
}
