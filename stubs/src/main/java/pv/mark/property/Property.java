// Stand-in for the pv visualization toolkit: only what GroupViewer calls.
package pv.mark.property;

import pv.mark.Mark;

/** A value computed for one datum of a mark. */
public interface Property
{
   public Object value(Object data, Mark mark);
}
