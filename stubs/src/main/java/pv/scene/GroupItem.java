// Stand-in for the pv visualization toolkit: only what GroupViewer calls.
package pv.scene;

import pv.mark.Mark;

/** Holds the items of a mark, or stands for one datum of a mark that is not a dot. */
public class GroupItem extends Item
{
   public GroupItem(Mark mark, Object data)
   {
      super(mark, data);
   }
}
