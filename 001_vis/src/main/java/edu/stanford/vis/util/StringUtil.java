package edu.stanford.vis.util;

public class StringUtil {

	/**
	 * The string forms of the items, with sep between each two.
	 */
	public static String join(Iterable<?> items, String sep) {
		StringBuilder sb = new StringBuilder();
		for ( Object o : items ) {
			if ( sb.length() > 0 ) sb.append(sep);
			sb.append(o);
		}
		return sb.toString();
	}

	/**
	 * Wraps s in the quote character q, e.g. quote("a", '\'') gives 'a'.
	 */
	public static String quote(String s, char q) {
		return q + s + q;
	}

} // end of class StringUtil
