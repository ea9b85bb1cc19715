package edu.stanford.vis.util;

import static org.junit.Assert.*;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import org.junit.Test;

public class UtilTest {

    @Test
    public void typeCodesAndNamesPerDialect() {
        assertEquals(Types.INTEGER, TypeUtil.getTypeCode(int.class));
        assertEquals(Types.TIMESTAMP, TypeUtil.getTypeCode(java.util.Date.class));
        assertEquals(Types.JAVA_OBJECT, TypeUtil.getTypeCode(Boolean.class));
        assertEquals("float8", TypeUtil.getTypeName("pg", Types.DOUBLE));
        assertEquals("long", TypeUtil.getTypeName("java", Types.BIGINT));
        assertEquals("int", TypeUtil.getTypeName("json", Types.BIGINT));
        try {
            TypeUtil.getTypeName("oracle", Types.DOUBLE);
            fail();
        } catch ( RuntimeException e ) { }
    }

    @Test
    public void aggregateReturnTypes() {
        assertEquals(Types.DOUBLE, TypeUtil.returnType("AVG", Types.INTEGER));
        assertEquals(Types.VARCHAR, TypeUtil.returnType("max", Types.VARCHAR));
        assertEquals(Types.INTEGER, TypeUtil.returnType("count", Types.VARCHAR));
        assertEquals(Types.DATE, TypeUtil.returnType(null, Types.DATE));
    }

    @Test
    public void typeRules() throws Exception {
        assertEquals(int.class, TypeUtil.forName("int"));
        assertEquals(String.class, TypeUtil.forName("String"));
        assertEquals(java.util.Date.class, TypeUtil.forName("java.util.Date"));
        try {
            TypeUtil.forName("Date");
            fail();
        } catch ( ClassNotFoundException e ) { }
        assertEquals(float.class, TypeUtil.getNumericType(int.class, float.class));
        assertEquals(int.class, TypeUtil.getNumericType(byte.class, short.class));
        assertEquals(long.class, TypeUtil.getNumericType(long.class, int.class));
        try {
            TypeUtil.getNumericType(int.class, Integer.class);
            fail();
        } catch ( IllegalArgumentException e ) { }
        assertTrue(TypeUtil.typeCheck(int.class, 5));
        assertTrue(TypeUtil.typeCheck(Number.class, 5));
        assertFalse(TypeUtil.typeCheck(String.class, 5));
        assertFalse(TypeUtil.typeCheck(long.class, 5));
        assertEquals(Integer.class, TypeUtil.getWrapperType(int.class));
        assertEquals(double.class, TypeUtil.getPrimitiveType(Double.class));
        assertFalse(TypeUtil.isNumericType(Integer.class));
    }

    @Test
    public void jsonLiteralsFromResultSet() throws Exception {
        CachedRowSet rs = RowSetProvider.newFactory().createCachedRowSet();
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        md.setColumnCount(4);
        int[] types = {Types.INTEGER, Types.VARCHAR, Types.BOOLEAN, Types.TIMESTAMP};
        for ( int i=0; i<4; ++i ) md.setColumnType(i+1, types[i]);
        rs.setMetaData(md);
        rs.moveToInsertRow();
        rs.updateInt(1, 42);
        rs.updateString(2, "say \"hi\"\n");
        rs.updateBoolean(3, true);
        rs.updateTimestamp(4, new Timestamp(1000));
        rs.insertRow();
        // a row of SQL NULLs, which the row set puts before the first
        for ( int i=1; i<=4; ++i ) rs.updateNull(i);
        rs.insertRow();
        rs.moveToCurrentRow();
        rs.beforeFirst();
        assertTrue(rs.next());
        assertEquals("null", TypeUtil.jsonString(rs, 2, Types.VARCHAR));
        assertEquals("null", TypeUtil.jsonString(rs, 4, Types.TIMESTAMP));
        assertTrue(rs.next());
        assertEquals("42", TypeUtil.jsonString(rs, 1, Types.INTEGER));
        assertEquals("\"say \\\"hi\\\"\\u000a\"", TypeUtil.jsonString(rs, 2, Types.VARCHAR));
        assertEquals("true", TypeUtil.jsonString(rs, 3, Types.BOOLEAN));
        assertEquals("/Date(1000)/", TypeUtil.jsonString(rs, 4, Types.TIMESTAMP));
    }

    @Test
    public void permuteInPlace() {
        int[] p = {2, 0, 3, 1};
        List<String> list = Arrays.asList("a", "b", "c", "d");
        ArrayUtil.permute(list, p);
        assertEquals(Arrays.asList("c", "a", "d", "b"), list);
        double[] d = {0, 1, 2, 3};
        ArrayUtil.permute(d, p);
        assertArrayEquals(new double[] {2, 0, 3, 1}, d, 0);
        BitSet bits = new BitSet();
        bits.set(2);
        ArrayUtil.permute(bits, p);
        assertEquals("{0}", bits.toString());
    }

}
