// Stand-in for the pv visualization toolkit: only what GroupViewer calls.
package pv.render;

import java.awt.Component;
import java.awt.event.KeyListener;

import pv.mark.Scene;

/** Shows scenes in a Swing component. */
public interface Display
{
   public void setSize(int width, int height);
   public void addScene(Scene scene);
   public void addKeyListener(KeyListener l);
   public Component asComponent();
}
