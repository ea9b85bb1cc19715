// Stand-in for the pv visualization toolkit: only what GroupViewer calls.
package pv.mark;

import java.util.function.Consumer;

import javax.swing.Timer;

import pv.scene.GroupItem;

/**
 * The top mark. Each update builds its items anew, then runs the
 * sceneUpdate hook.
 */
public class Scene extends Mark
{
   private GroupItem items;
   private Consumer<Scene> hook;
   private Timer timer = new Timer(40, e -> update());

   public Scene()
   {
      super("Scene", null);
   }

   public Scene sceneUpdate(Consumer<Scene> hook)
   {
      this.hook = hook;
      return this;
   }

   /**
    * Its only child is the scene's group: item(0) of that is the first
    * instance, whose item(0) is the group of the first mark added.
    */
   public GroupItem items()
   {
      if (items == null)
         update();
      return items;
   }

   public void update()
   {
      GroupItem root = new GroupItem(null, null);
      root.items.add(build(null));
      items = root;
      if (hook != null)
         hook.accept(this);
   }

   /** Keeps updating on a Swing timer while on. */
   public Scene repeatedUpdate(boolean on)
   {
      if (on)
         timer.start();
      else
         timer.stop();
      return this;
   }
}
