/*
 * Tests a boolean condition on a table row and can also act as a row function. Abstract adapts
 * test to eval and type, while And and Or combine child predicates added by chained calls or by
 * the create factories. Children are tested in insertion order, and the test stops at the first
 * child that decides the result.
 */
package edu.stanford.vis.table.query;

import edu.stanford.vis.table.DataTable;
import edu.stanford.vis.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/** TablePredicate tests a predicate expression on the values in a 
 * row of a column store.
 */
public interface TablePredicate extends TableFunction 
{
    public boolean test(DataTable table, int row);
    
    public static abstract class Abstract implements TablePredicate
    {
        public Object eval(DataTable table, int row) {
            // Returns the test result boxed as a Boolean, while type reports the primitive boolean
            // class.
            return test(table, row);
        }
        
        public Class<?> type(DataTable table) {
            return Boolean.TYPE;
        }
    }
    
    public static class And extends Abstract
    {
        private List<TablePredicate> list = new ArrayList<TablePredicate>();
        
        public And and(TablePredicate tp) {
            list.add(tp);
            return this;
        }
        
        /**
         * Stops at the first failing child, so later children are not evaluated; an empty And
         * passes every row.
         */
        public boolean test(DataTable table, int row) {
            for ( TablePredicate tp : list ) {
                if ( !tp.test(table, row) )
                    return false;
            }
            return true;
        }
        
        public String toString() {
            // Joins the children's text with &&, so two children print as a && b.
            return StringUtil.join(list, " && ");
        }
        
        public static And create() {
            return new And();
        }
        
        /**
         * Skips null entries, so the result combines only the non-null predicates; an input of
         * only nulls gives an empty And that passes every row.
         */
        public static And create(Iterable<TablePredicate> p) {
            And and = new And();
            for ( TablePredicate pred : p ) {
                if ( pred == null ) continue;
                and.and(pred);
            }
            return and;
        }
        
        /**
         * Array form of the same null-skipping factory.
         */
        public static And create(TablePredicate[] p) {
            And and = new And();
            for ( TablePredicate pred : p ) {
                if ( pred == null ) continue;
                and.and(pred);
            }
            return and;
        }
    }
    
    public static class Or extends Abstract
    {
        private List<TablePredicate> list = new ArrayList<TablePredicate>();
        
        public Or or(TablePredicate tp) {
            list.add(tp);
            return this;
        }
        
        /**
         * Stops at the first passing child; an empty Or rejects every row.
         */
        public boolean test(DataTable table, int row) {
            for ( TablePredicate tp : list ) {
                if ( tp.test(table, row) )
                    return true;
            }
            return false;
        }
        
        public String toString() {
            // Joins the children's text with ||, so two children print as a || b.
            return StringUtil.join(list, " || ");
        }
        
        public static Or create() {
            return new Or();
        }
        
        /**
         * Skips null entries; an input of only nulls gives an empty Or that rejects every row.
         */
        public static Or create(Iterable<TablePredicate> p) {
            Or or = new Or();
            for ( TablePredicate pred : p ) {
                if ( pred == null ) continue;
                or.or(pred);
            }
            return or;
        }
        
        /**
         * Array form of the same null-skipping factory.
         */
        public static Or create(TablePredicate[] p) {
            Or or = new Or();
            for ( TablePredicate pred : p ) {
                if ( pred == null ) continue;
                or.or(pred);
            }
            return or;
        }
    }
    
} // end of interface TablePredicate
