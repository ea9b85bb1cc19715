// Stand-in for the pv visualization toolkit: only what GroupViewer calls.
package pv.scene;

import pv.mark.Mark;

/** One datum of a "Dot" mark: a circle of the given radius. */
public class DotItem extends Item
{
   public double radius;

   public DotItem(Mark mark, Object data)
   {
      super(mark, data);
   }
}
