// Stand-in for the pv visualization toolkit: only what GroupViewer calls.
package pv.util;

public class Geometry
{
   /**
    * The convex hull of the len/2 points (x, y pairs) in pts, as x, y pairs
    * in order around it (monotone chain). idx and stack are scratch space of
    * at least len/2 and len entries; angles is not needed here.
    */
   public static double[] convexHull(double[] pts, int len, float[] angles, int[] idx, int[] stack)
   {
      int n = len / 2;
      // point indices sorted by x, then y
      for (int i = 0; i < n; i++) {
         int j = i;
         for (; j > 0 && before(pts, i, idx[j - 1]); j--)
            idx[j] = idx[j - 1];
         idx[j] = i;
      }
      int k = 0;
      for (int i = 0; i < n; i++) { // lower chain
         while (k >= 2 && cross(pts, stack[k - 2], stack[k - 1], idx[i]) <= 0)
            k--;
         stack[k++] = idx[i];
      }
      for (int i = n - 2, t = k + 1; i >= 0; i--) { // upper chain
         while (k >= t && cross(pts, stack[k - 2], stack[k - 1], idx[i]) <= 0)
            k--;
         stack[k++] = idx[i];
      }
      // the last point on the stack repeats the first
      double[] hull = new double[2 * Math.max(k - 1, 0)];
      for (int i = 0; i < k - 1; i++) {
         hull[2 * i] = pts[2 * stack[i]];
         hull[2 * i + 1] = pts[2 * stack[i] + 1];
      }
      return hull;
   }

   private static boolean before(double[] pts, int a, int b)
   {
      return pts[2 * a] < pts[2 * b] || (pts[2 * a] == pts[2 * b] && pts[2 * a + 1] < pts[2 * b + 1]);
   }

   private static double cross(double[] pts, int o, int a, int b)
   {
      return (pts[2 * a] - pts[2 * o]) * (pts[2 * b + 1] - pts[2 * o + 1])
            - (pts[2 * a + 1] - pts[2 * o + 1]) * (pts[2 * b] - pts[2 * o]);
   }
}
