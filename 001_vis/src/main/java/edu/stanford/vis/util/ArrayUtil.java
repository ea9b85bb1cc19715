/*
 * Reorders data in place by a permutation array, with one overload for each storage kind: lists,
 * object arrays, a BitSet and each primitive array type. Each overload walks every cycle of the
 * permutation once, shifting elements along it through a single saved temporary, while a boolean
 * array of p.length marks positions already placed, so the work is linear in p.length.
 */
package edu.stanford.vis.util;

import java.util.BitSet;
import java.util.List;

public class ArrayUtil {
	
	/**
	 * Afterwards position k holds what position p[k] held before, for every k below p.length; p
	 * must list each index from 0 to p.length - 1 exactly once, and data must have at least that
	 * many elements. For example, data {a, b, c} with p {2, 0, 1} becomes {c, a, b}.
	 */
	public static <T> void permute(List<T> data, int[] p) {
		boolean done[] = new boolean[p.length];
		for ( int i=0; i<p.length; ++i ) {
			// A marked index was already moved as part of an earlier cycle; rotating that cycle
			// again would undo it.
			if ( done[i] ) continue;
			T t = data.get(i);
			int j = i;
			do {
				done[j] = true;
				// Reaching the index whose source is i closes the cycle; that slot takes the saved
				// start value, since data[i] was overwritten on the first step.
				if ( p[j] == i ) break;
				data.set(j, data.get(p[j]));
				j = p[j];
			} while ( true );
			data.set(j, t);
		}
	}
	
	public static <T> void permute(T[] data, int[] p) {
		boolean done[] = new boolean[p.length];
		for ( int i=0; i<p.length; ++i ) {
			if ( done[i] ) continue;
			T t = data[i];
			int j = i;
			do {
				done[j] = true;
				if ( p[j] == i ) break;
				data[j] = data[p[j]];
				j = p[j];
			} while ( true );
			data[j] = t;
		}
	}
	
	/**
	 * Same cycle walk as the list version, with bits read and written through the BitSet.
	 */
	public static void permute(BitSet data, int[] p) {
		boolean done[] = new boolean[p.length];
		for ( int i=0; i<p.length; ++i ) {
			if ( done[i] ) continue;
			boolean t = data.get(i);
			int j = i;
			do {
				done[j] = true;
				if ( p[j] == i ) break;
				data.set(j, data.get(p[j]));
				j = p[j];
			} while ( true );
			data.set(j, t);
		}
	}
	
	public static void permute(boolean[] data, int[] p) {
		boolean done[] = new boolean[p.length];
		for ( int i=0; i<p.length; ++i ) {
			if ( done[i] ) continue;
			boolean t = data[i];
			int j = i;
			do {
				done[j] = true;
				if ( p[j] == i ) break;
				data[j] = data[p[j]];
				j = p[j];
			} while ( true );
			data[j] = t;
		}
	}
	
	public static void permute(byte[] data, int[] p) {
		boolean done[] = new boolean[p.length];
		for ( int i=0; i<p.length; ++i ) {
			if ( done[i] ) continue;
			byte t = data[i];
			int j = i;
			do {
				done[j] = true;
				if ( p[j] == i ) break;
				data[j] = data[p[j]];
				j = p[j];
			} while ( true );
			data[j] = t;
		}
	}
	
	public static void permute(short[] data, int[] p) {
		boolean done[] = new boolean[p.length];
		for ( int i=0; i<p.length; ++i ) {
			if ( done[i] ) continue;
			short t = data[i];
			int j = i;
			do {
				done[j] = true;
				if ( p[j] == i ) break;
				data[j] = data[p[j]];
				j = p[j];
			} while ( true );
			data[j] = t;
		}
	}
	
	public static void permute(int[] data, int[] p) {
		boolean done[] = new boolean[p.length];
		for ( int i=0; i<p.length; ++i ) {
			if ( done[i] ) continue;
			int t = data[i];
			int j = i;
			do {
				done[j] = true;
				if ( p[j] == i ) break;
				data[j] = data[p[j]];
				j = p[j];
			} while ( true );
			data[j] = t;
		}
	}
	
	public static void permute(long[] data, int[] p) {
		boolean done[] = new boolean[p.length];
		for ( int i=0; i<p.length; ++i ) {
			if ( done[i] ) continue;
			long t = data[i];
			int j = i;
			do {
				done[j] = true;
				if ( p[j] == i ) break;
				data[j] = data[p[j]];
				j = p[j];
			} while ( true );
			data[j] = t;
		}
	}
	
	public static void permute(float[] data, int[] p) {
		boolean done[] = new boolean[p.length];
		for ( int i=0; i<p.length; ++i ) {
			if ( done[i] ) continue;
			float t = data[i];
			int j = i;
			do {
				done[j] = true;
				if ( p[j] == i ) break;
				data[j] = data[p[j]];
				j = p[j];
			} while ( true );
			data[j] = t;
		}
	}
	
	public static void permute(double[] data, int[] p) {
		boolean done[] = new boolean[p.length];
		for ( int i=0; i<p.length; ++i ) {
			if ( done[i] ) continue;
			double t = data[i];
			int j = i;
			do {
				done[j] = true;
				if ( p[j] == i ) break;
				data[j] = data[p[j]];
				j = p[j];
			} while ( true );
			data[j] = t;
		}
	}
	
} // end of class ArrayUtil
