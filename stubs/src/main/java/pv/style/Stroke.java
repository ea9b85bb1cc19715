// Stand-in for the pv visualization toolkit: only what GroupViewer calls.
package pv.style;

/** A line width and colour (0xRRGGBB) with its alpha; none draws nothing. */
public class Stroke
{
   public static final Stroke none = new Stroke(0, 0, 0);

   public final double width;
   public final int color;
   public final double alpha;

   private Stroke(double width, int color, double alpha)
   {
      this.width = width;
      this.color = color;
      this.alpha = alpha;
   }

   public static Stroke solid(double width, int color)
   {
      return solid(width, color, 1);
   }

   public static Stroke solid(double width, int color, double alpha)
   {
      return new Stroke(width, color, alpha);
   }
}
