// Stand-in for the pv visualization toolkit: only what GroupViewer calls.
package pv.layout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import pv.mark.Mark;
import pv.mark.Scene;
import pv.scene.Item;

/**
 * Places the items of the marks extended with node() on an even circle
 * inside bounds(), turning it a little on each update while enabled. No
 * forces are simulated: the other settings are only kept.
 */
public class ForceDirectedLayout
{
   public static class Simulation
   {
      private float attraction;

      public Simulation attraction(float attraction)
      {
         this.attraction = attraction;
         return this;
      }
   }

   private Simulation simulation = new Simulation();
   private int iterations = 1;
   private float springLength = 30f;
   private Rectangle2D bounds = new Rectangle2D.Double(-350, -350, 700, 700);
   private boolean enabled = true;
   private double phase = 0;
   private Mark node = new Mark("node", null);
   private Mark edge = new Mark("edge", null);

   public Simulation simulation() { return simulation; }
   public void iterations(int n) { iterations = n; }
   public void defaultSpringLength(float length) { springLength = length; }
   public void bounds(Rectangle2D r) { bounds = r; }
   public Rectangle2D bounds() { return bounds; }
   public boolean enabled() { return enabled; }
   public void enabled(boolean on) { enabled = on; }
   public Mark node() { return node; }
   public Mark edge() { return edge; }

   /** The scene hook; while disabled the items stay where they were. */
   public Consumer<Scene> update()
   {
      return scene -> {
         List<Item> nodes = new ArrayList<Item>();
         collect(scene.items(), nodes);
         if (enabled)
            phase += 0.01;
         double r = 0.45 * Math.min(bounds.getWidth(), bounds.getHeight());
         for (int i = 0; i < nodes.size(); i++) {
            double a = phase + 2 * Math.PI * i / nodes.size();
            nodes.get(i).left = bounds.getCenterX() + r * Math.cos(a);
            nodes.get(i).top = bounds.getCenterY() + r * Math.sin(a);
         }
      };
   }

   /** The items of node marks: those whose group has the same mark. */
   private void collect(Item group, List<Item> nodes)
   {
      for (Item item : group.items) {
         if (item.mark != null && item.mark == group.mark && item.mark.get("extend") == node)
            nodes.add(item);
         collect(item, nodes);
      }
   }
}
