// Stand-in for the pv visualization toolkit: only what GroupViewer calls.
package pv.render;

/** Pan and zoom are not offered: attach does nothing. */
public class CameraControl
{
   public void attach(Display d)
   {
   }
}
