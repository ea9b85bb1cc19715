/*
 * Names a value type, gives its class, and parses strings into it.
 */
package edu.stanford.vis.table;

public interface DataType<T> {
    
    public String name();
    
    public Class<T> type();
    
    public T parse(String s);
    
}
