/*
 * Integer codes for insert, update and delete, plus an all-columns marker.
 */
package edu.stanford.vis.table;

public interface EventConstants {

    public static final int INSERT = 1;
    public static final int UPDATE = 0;
    public static final int DELETE = -1;
    
    public static final int ALL_COLUMNS = -1;

}
