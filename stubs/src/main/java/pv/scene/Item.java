// Stand-in for the pv visualization toolkit: only what GroupViewer calls.
package pv.scene;

import java.util.ArrayList;
import java.util.List;

import pv.mark.Mark;

/** One datum of a mark, placed at left, top, with the groups of its child marks. */
public class Item
{
   public final Mark mark;
   public final Object data;
   public double left, top;
   public final List<Item> items = new ArrayList<Item>();

   public Item(Mark mark, Object data)
   {
      this.mark = mark;
      this.data = data;
   }

   public Item item(int i)
   {
      return items.get(i);
   }
}
