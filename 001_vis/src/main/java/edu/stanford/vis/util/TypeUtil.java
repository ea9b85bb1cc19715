/*
 * Translates between Java classes, JDBC type codes and per-target type names for PostgreSQL, Java
 * and JSON/JavaScript. It also renders single result-set columns as JSON literals and offers
 * reflection helpers for primitive and wrapper classes. The lookup tables and aggregate sets are
 * filled once in the static initializer, and no method changes them afterwards. getTypeName picks
 * a target's table by name and then looks up the JDBC code. jsonString dispatches on a JDBC code
 * to jsonQuote/jsonEscape or jsonDateTime. returnType gives the JDBC code an aggregate function
 * yields for a given input code.
 */
package edu.stanford.vis.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Utility class for converting JDBC types to various local data types */
public class TypeUtil {
	
	/**
	 * Maps both the primitive and the wrapper class to one JDBC code; java.util.Date maps to
	 * TIMESTAMP while java.sql.Date maps to DATE.
	 */
	private static Map<Class<?>, Integer> JAVA_TYPES	= new HashMap<Class<?>, Integer>();
	/**
	 * Keyword names to primitive classes, needed by forName because Class.forName cannot resolve a
	 * name such as "int".
	 */
	private static Map<String, Class<?>> PRIMITIVE_TYPES = new HashMap<String, Class<?>>();
	/**
	 * Target name to a table of JDBC code to type name; several alias keys share one map instance,
	 * so changing one alias's table changes the others.
	 */
	private static Map<String, Map<Integer, String>> TYPES = new HashMap<String, Map<Integer, String>>();
	
	/**
	 * Aggregates whose result keeps the input column's type; names are lowercase because
	 * returnType lowercases before lookup.
	 */
	private static Set<String> self = new HashSet<String>();
	/**
	 * Aggregates whose result is always DOUBLE regardless of input type.
	 */
	private static Set<String> real = new HashSet<String>();
	
	static {
		JAVA_TYPES.put(Byte.TYPE, Types.TINYINT);
		JAVA_TYPES.put(Byte.class, Types.TINYINT);
		JAVA_TYPES.put(Short.TYPE, Types.SMALLINT);
		JAVA_TYPES.put(Short.class, Types.SMALLINT);
		JAVA_TYPES.put(Integer.TYPE, Types.INTEGER);
		JAVA_TYPES.put(Integer.class, Types.INTEGER);
		JAVA_TYPES.put(Long.TYPE, Types.BIGINT);
		JAVA_TYPES.put(Long.class, Types.BIGINT);
		JAVA_TYPES.put(Float.TYPE, Types.FLOAT);
		JAVA_TYPES.put(Float.class, Types.FLOAT);
		JAVA_TYPES.put(Double.TYPE, Types.DOUBLE);
		JAVA_TYPES.put(Double.class, Types.DOUBLE);
		JAVA_TYPES.put(String.class, Types.VARCHAR);
		JAVA_TYPES.put(Date.class, Types.TIMESTAMP);
		JAVA_TYPES.put(java.sql.Date.class, Types.DATE);
		JAVA_TYPES.put(Time.class, Types.TIME);
		JAVA_TYPES.put(Timestamp.class, Types.TIMESTAMP);
		
		PRIMITIVE_TYPES.put("boolean",boolean.class);
		PRIMITIVE_TYPES.put("byte",byte.class);
		PRIMITIVE_TYPES.put("char",char.class);
		PRIMITIVE_TYPES.put("short",short.class);
		PRIMITIVE_TYPES.put("int",int.class);
		PRIMITIVE_TYPES.put("long",long.class);
		PRIMITIVE_TYPES.put("float",float.class);
		PRIMITIVE_TYPES.put("double",double.class);
		
		// A code mapped to null and a code never put both give null from get.
		Map<Integer, String> pg = new HashMap<Integer, String>();
		
		pg.put(Types.ARRAY, null);
		pg.put(Types.BIGINT, "bigint");
		pg.put(Types.BINARY, "bytea");
		pg.put(Types.BIT, "bit");
		pg.put(Types.BLOB, "");
		pg.put(Types.BOOLEAN, "boolean");
		pg.put(Types.CHAR, "char");
		pg.put(Types.CLOB, null);
		pg.put(Types.DATALINK, null);
		pg.put(Types.DATE, "date");
		pg.put(Types.DECIMAL,"decimal");
		pg.put(Types.DISTINCT, null);
		// DOUBLE is stored as "float8", FLOAT as "float4", and TINYINT below shares "smallint"
		// with SMALLINT.
		pg.put(Types.DOUBLE,"float8");
		pg.put(Types.FLOAT,"float4");
		pg.put(Types.INTEGER,"int4");
		pg.put(Types.JAVA_OBJECT, "");
		pg.put(Types.LONGNVARCHAR, "text");
		pg.put(Types.LONGVARBINARY, "bytea");
		pg.put(Types.LONGVARCHAR, "text");
		pg.put(Types.NCHAR, "char");
		pg.put(Types.NCLOB, null);
		pg.put(Types.NULL,"null");
		pg.put(Types.NUMERIC,"numeric");
		pg.put(Types.NVARCHAR,"varchar");
		pg.put(Types.OTHER,null);
		pg.put(Types.REAL,"real");
		pg.put(Types.REF,null);
		pg.put(Types.ROWID,null);
		pg.put(Types.SMALLINT,"smallint");
		pg.put(Types.SQLXML,"xml");
		pg.put(Types.STRUCT,null);
		pg.put(Types.TIME,"time");
		pg.put(Types.TIMESTAMP,"timestamp");
		pg.put(Types.TINYINT,"smallint");
		pg.put(Types.VARBINARY,"bytea");
		pg.put(Types.VARCHAR,"varchar");
		
		
		// All three aliases point at the same pg map.
		TYPES.put("postgresql", pg);
		TYPES.put("postgres", pg);
		TYPES.put("pg", pg);
		
		// Names are Java source spellings, such as "byte[]" or "java.sql.Date", not JDBC codes.
		Map<Integer, String> jvm = new HashMap<Integer, String>();
		
		jvm.put(Types.ARRAY, null);
		jvm.put(Types.BIGINT, "long");
		jvm.put(Types.BINARY, "byte[]");
		jvm.put(Types.BIT, "boolean");
		jvm.put(Types.BLOB, "");
		jvm.put(Types.BOOLEAN, "boolean");
		jvm.put(Types.CHAR, "String");
		jvm.put(Types.CLOB, null);
		jvm.put(Types.DATALINK, null);
		jvm.put(Types.DATE, "java.sql.Date");
		jvm.put(Types.DECIMAL,"double");
		jvm.put(Types.DISTINCT, null);
		jvm.put(Types.DOUBLE,"double");
		jvm.put(Types.FLOAT,"float");
		jvm.put(Types.INTEGER,"int");
		jvm.put(Types.JAVA_OBJECT, "java.lang.Object");
		jvm.put(Types.LONGNVARCHAR, "String");
		jvm.put(Types.LONGVARBINARY, "byte[]");
		jvm.put(Types.LONGVARCHAR, "String");
		jvm.put(Types.NCHAR, "String");
		jvm.put(Types.NCLOB, null);
		jvm.put(Types.NULL,"null");
		jvm.put(Types.NUMERIC,"double");
		jvm.put(Types.NVARCHAR,"String");
		jvm.put(Types.OTHER,null);
		jvm.put(Types.REAL,"double");
		jvm.put(Types.REF,null);
		jvm.put(Types.ROWID,null);
		jvm.put(Types.SMALLINT,"short");
		jvm.put(Types.SQLXML,null);
		jvm.put(Types.STRUCT,null);
		jvm.put(Types.TIME,"java.sql.Time");
		jvm.put(Types.TIMESTAMP,"java.sql.Timestamp");
		jvm.put(Types.TINYINT,"byte");
		jvm.put(Types.VARBINARY,"byte[]");
		jvm.put(Types.VARCHAR,"String");
		
		TYPES.put("java", jvm);
		TYPES.put("jvm", jvm);
		
		// BIGINT, INTEGER, SMALLINT and TINYINT all give "int", and DATE, TIME and TIMESTAMP all
		// give "Date".
		Map<Integer, String> js = new HashMap<Integer, String>();
		
		js.put(Types.ARRAY, null);
		js.put(Types.BIGINT, "int");
		js.put(Types.BINARY, "String");
		js.put(Types.BIT, "Boolean");
		js.put(Types.BLOB, "String");
		js.put(Types.BOOLEAN, "Boolean");
		js.put(Types.CHAR, "String");
		js.put(Types.CLOB, "String");
		js.put(Types.DATALINK, null);
		js.put(Types.DATE, "Date");
		js.put(Types.DECIMAL,"Number");
		js.put(Types.DISTINCT, null);
		js.put(Types.DOUBLE,"Number");
		js.put(Types.FLOAT,"Number");
		js.put(Types.INTEGER,"int");
		js.put(Types.JAVA_OBJECT, null);
		js.put(Types.LONGNVARCHAR, "String");
		js.put(Types.LONGVARBINARY, "String");
		js.put(Types.LONGVARCHAR, "String");
		js.put(Types.NCHAR, "String");
		js.put(Types.NCLOB, "String");
		js.put(Types.NULL, null);
		js.put(Types.NUMERIC,"Number");
		js.put(Types.NVARCHAR,"String");
		js.put(Types.OTHER,"String");
		js.put(Types.REAL,"Number");
		js.put(Types.REF,"String");
		js.put(Types.ROWID,"String");
		js.put(Types.SMALLINT,"int");
		js.put(Types.SQLXML,"String");
		js.put(Types.STRUCT,"String");
		js.put(Types.TIME,"Date");
		js.put(Types.TIMESTAMP,"Date");
		js.put(Types.TINYINT,"int");
		js.put(Types.VARBINARY,"String");
		js.put(Types.VARCHAR,"String");
		
		TYPES.put("json", js);
		TYPES.put("js", js);
		TYPES.put("javascript", js);
		
		self.add("sum");
		self.add("median");
		self.add("min");
		self.add("max");
		
		real.add("avg");
		real.add("variance");
		real.add("stdev");
		
	}
	
	/**
	 * Any class not in JAVA_TYPES, for example Boolean, boolean or Character, falls back to
	 * JAVA_OBJECT.
	 */
	public static int getTypeCode(Class<?> type) {
		Integer i = JAVA_TYPES.get(type);
		return (i == null ? Types.JAVA_OBJECT : i);
	}
	
	/**
	 * Target keys are case sensitive, so "PG" throws while "pg" with Types.INTEGER gives "int4"; a
	 * known target with an unlisted or null-mapped code returns null.
	 */
	public static String getTypeName(String resultType, int type) {
		Map<Integer, String> m = TYPES.get(resultType);
		if(m != null)
			return m.get(type);
		throw new RuntimeException("Unsupported database type: "+resultType);
	}
	
	/**
	 * Returns a JSON literal for one column. Numbers are passed through unquoted as the driver
	 * formats them, and text is quoted and escaped. Unlisted codes fall back to a quoted string.
	 * SQL NULL in a text, date or time column gives null.
	 */
	public static String jsonString(ResultSet set, int column, int type) throws SQLException {
		// Numeric codes return the driver's text unquoted; getString yields Java null for SQL
		// NULL, so the caller then gets null rather than the text null.
		switch (type) {
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
			return set.getString(column);
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.DATALINK:
		case Types.SQLXML:
		case Types.NCLOB:
		case Types.CLOB:
			return jsonQuote(set.getString(column));
		// getBoolean reports SQL NULL as false, so a NULL boolean renders as false; BIT is not
		// listed here and takes the default quoted branch.
		case Types.BOOLEAN:
			return set.getBoolean(column)?"true":"false";
		case Types.DATE:
			return jsonDateTime(set.getDate(column));
		case Types.TIME:
			return jsonDateTime(set.getTime(column));
		case Types.TIMESTAMP:
			return jsonDateTime(set.getTimestamp(column));
		// Handled like the numeric codes, passing getString's result through unquoted.
		case Types.NULL:
			return set.getString(column);
		// Covers codes such as BIT, BINARY and OTHER, which become quoted strings.
		default:
			return jsonQuote(set.getString(column));
		}
	}

	// Date in the "/Date(millis)/" JSON form
	public static String jsonDateTime(Date d) {
		// For example, 1000 epoch milliseconds gives "/Date(1000)/"; no date gives null.
		return d == null ? "null" : "/Date("+d.getTime()+")/";
	}

	// Quoted and escaped text, or null for no text
	private static String jsonQuote(String string) {
		// For example, ab becomes "ab" including the quotes, while null becomes the unquoted text
		// null.
		return string == null ? "null" : '"'+jsonEscape(string) + '"';
	}

	public static String jsonEscape(String string) {
		if(string == null)
			return string;
		// Capacity starts at the input length and grows as escapes lengthen the output.
		StringBuilder sb = new StringBuilder(string.length());
		for(int i = 0; i < string.length(); i++) {
			char ch = string.charAt(i);
			if(ch == '"' || ch == '\\')
				sb.append('\\').append(ch);
			else if(ch < 0x20)
				sb.append(String.format("\\u%04x", (int) ch));
			else
				sb.append(ch);
		}
		return sb.toString();
	}

	/**
	 * Matching ignores case: "AVG" gives DOUBLE, "Max" keeps the input code, and any name in
	 * neither set, such as "count", gives INTEGER; a null aggregate returns the type unchanged.
	 */
	public static int returnType(String aggregate, int type) {
		if(aggregate == null)
			return type;
		aggregate = aggregate.toLowerCase();
		if(real.contains(aggregate)) {
			return Types.DOUBLE;
		} else if(self.contains(aggregate)) {
			return type;
		}
		return Types.INTEGER;
	}

	public static boolean typeCheck(Class<?> c, Object o) {
		// Short-circuit order matters: isWrapperInstance runs only when c is primitive, since it
		// throws otherwise. For example, (int.class, Integer 5) passes but (long.class, Integer 5)
		// fails, because no widening applies; a null o throws from getClass.
		if(!c.isAssignableFrom(o.getClass()) && !(c.isPrimitive() && TypeUtil.isWrapperInstance(c, o)))
			return false;
		return true;
	}
	
	/**
	 * Compares runtime classes, so a null argument throws.
	 */
	public static Class<?> getSharedType(Object o1, Object o2) {
		return getSharedType(o1.getClass(),o2.getClass());
	}
	
	
	//find the lcd of the two data types (null if none exists)
	public static Class<?> getSharedType(Class<?> c1, Class<?> c2) {
		// Returns the more general class when one is assignable from the other, e.g. (Number,
		// Integer) gives Number; unrelated pairs such as (Integer, Long) or (int, Integer) give
		// null, with no search for a common superclass.
		if(c1 == c2)
			return c1;
		else if(c1.isAssignableFrom(c2))
			return c1;
		else if(c2.isAssignableFrom(c1))
			return c2;
		else
			return null;
	}
	
	/**
	 * Requires an exact wrapper match; void.class is primitive but matches no branch, so it
	 * returns false.
	 */
	public static boolean isWrapperInstance(Class<?> type, Object o) {
		if(!type.isPrimitive())
			throw new IllegalArgumentException("Input type must be a primitive");
		if(Integer.TYPE == type && o instanceof Integer)
			return true;
		if(Long.TYPE == type && o instanceof Long)
			return true;
		if(Float.TYPE == type && o instanceof Float)
			return true;
		if(Double.TYPE == type && o instanceof Double)
			return true;
		if(Boolean.TYPE == type && o instanceof Boolean)
			return true;
		if(Short.TYPE == type && o instanceof Short)
			return true;
		if(Byte.TYPE == type && o instanceof Byte)
			return true;
		if(Character.TYPE == type && o instanceof Character)
			return true;
		return false;
	}
	
	/**
	 * Accepts a numeric wrapper or its primitive and returns the primitive; Boolean, Character and
	 * every other class throw.
	 */
	public static Class<?> getPrimitiveType(Class<?> c) {
		if(Integer.class.equals(c) || c == int.class)
			return int.class;
		if(Long.class.equals(c) || c == long.class)
			return long.class;
		if(Float.class.equals(c) || c == float.class)
			return float.class;
		if(Double.class.equals(c) || c == double.class)
			return double.class;
		if(Byte.class.equals(c) || c == byte.class)
			return byte.class;
		if(Short.class.equals(c) || c == short.class)
			return short.class;
		throw new IllegalArgumentException("Input class must be a numeric type");
	}
	
	/**
	 * Non-primitive classes come back unchanged; void.class is primitive and matches no branch, so
	 * it throws.
	 */
	public static Class<?> getWrapperType(Class<?> type) {
		if(!type.isPrimitive())
			return type;
		if(Integer.TYPE == type)
			return Integer.class;
		if(Long.TYPE == type)
			return Long.class;
		if(Float.TYPE == type)
			return Float.class;
		if(Double.TYPE == type)
			return Double.class;
		if(Boolean.TYPE == type)
			return Boolean.class;
		if(Short.TYPE == type)
			return Short.class;
		if(Character.TYPE == type)
			return Character.class;
		if(Byte.TYPE == type)
			return Byte.class;
		throw new IllegalArgumentException();
	}
	
	/**
	 * Only primitive classes count, so Integer.class gives false; char is not included.
	 */
	public static boolean isIntegerType(Class<?> c) {
		if(c == byte.class || 
				c == short.class ||
				c == int.class ||
				c == long.class
				)
			return true;
		return false;
	}
	
	/**
	 * Wrapper classes give false, so callers holding a wrapper should convert with
	 * getPrimitiveType first.
	 */
	public static boolean isNumericType(Class<?> c) {
		if(c == byte.class || 
				c == short.class ||
				c == int.class ||
				c == long.class ||
				c == double.class ||
				c == float.class
				)
			return true;
		return false;
	}

	/**
	 * Widens by the order double, float, long, then int; byte and short promote to int, so (short,
	 * byte) gives int and (int, float) gives float. Wrappers throw.
	 */
	public static Class<?> getNumericType(Class<?> c1, Class<?> c2) {
		if(isNumericType(c1) && isNumericType(c2)) {
			if(c1 == double.class || c2 == double.class)
				return double.class;
			if(c1 == float.class || c2 == float.class)
				return float.class;
			if(c1 == long.class || c2 == long.class)
				return long.class;
			return int.class;
		}
		throw new IllegalArgumentException("Input types must be primitive number types");
	}
	
	/**
	 * Keyword names resolve to primitives; names without a dot get a java.lang prefix, so "String"
	 * loads java.lang.String, and dotted names such as "java.sql.Date" are loaded as given. An
	 * unknown name throws ClassNotFoundException.
	 */
	public static Class<?> forName(String name) throws ClassNotFoundException {
		if(PRIMITIVE_TYPES.containsKey(name))
			return PRIMITIVE_TYPES.get(name);
		if(name.indexOf(".") < 0)
			return Class.forName("java.lang."+name);
		return Class.forName(name);
	}

}
