// Stand-in for the pv visualization toolkit: only what GroupViewer calls.
package pv.mark.eval;

import java.util.HashMap;
import java.util.Map;

import pv.mark.property.Property;
import pv.scene.GroupItem;
import pv.scene.Item;

public class MapCache
{
   /**
    * Maps the property's value for each item of the group to that item;
    * null when the group has no items yet. Built anew on each call.
    */
   public static Map<Object, Item> get(Property p, GroupItem group)
   {
      if (group.items.isEmpty())
         return null;
      Map<Object, Item> map = new HashMap<Object, Item>();
      for (Item item : group.items)
         map.put(p.value(item.data, item.mark), item);
      return map;
   }
}
