package edu.stanford.vis.io;

/**
 * Checked exception for input that does not follow its format.
 */
public class DataParseException extends Exception {

	private static final long serialVersionUID = 2093720935118874417L;

	public DataParseException(String message) {
		super(message);
	}

}
