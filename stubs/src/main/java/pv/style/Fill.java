// Stand-in for the pv visualization toolkit: only what GroupViewer calls.
package pv.style;

/** A fill colour (0xRRGGBB) with its alpha. */
public class Fill
{
   public final int color;
   public final double alpha;

   private Fill(int color, double alpha)
   {
      this.color = color;
      this.alpha = alpha;
   }

   public static Fill solid(int color, double alpha)
   {
      return new Fill(color, alpha);
   }
}
