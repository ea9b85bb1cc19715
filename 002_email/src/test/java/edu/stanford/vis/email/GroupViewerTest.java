/*
 * Tests the e-mail GroupViewer: its data load and its two windows. @BeforeClass loads the groups
 * file once into GroupViewer's static collections, which every test then reads. Each window test
 * opens a viewer and, on the Swing event thread, finds the window by its title. It sends key
 * presses straight to the display's listeners, checks mark alpha, visibility and dot positions,
 * and then disposes the window so that later title lookups skip it.
 */
package edu.stanford.vis.email;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import pv.mark.Mark;
import pv.mark.Scene;
import pv.render.gl.GLDisplay;
import pv.scene.DotItem;
import pv.scene.Item;

public class GroupViewerTest
{
   @BeforeClass
   public static void load()
   {
      GroupViewer.prepareData("data/groups_0.8_2000.txt");
   }

   /**
    * Only displayable frames match, so windows that earlier tests disposed are passed over; the
    * GLDisplay is taken to be the first component of the JFrame's content pane.
    */
   private static GLDisplay display(String title)
   {
      for (Frame f : Frame.getFrames())
         if (f.isDisplayable() && f.getTitle().equals(title))
            return (GLDisplay) ((JFrame) f).getContentPane().getComponent(0);
      throw new AssertionError("no window " + title);
   }

   /**
    * Calls each listener's keyPressed directly instead of posting to the event queue, so each
    * key's effect is complete when press returns.
    */
   private static void press(GLDisplay d, int key)
   {
      for (KeyListener l : d.getKeyListeners())
         l.keyPressed(new KeyEvent(d, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
   }

   /** The dot positions after one more update. */
   private static List<Point2D> dots(Scene vis)
   {
      // The update comes before the positions are read, so two calls in a row show whether the
      // layout moved the dots between updates.
      vis.update();
      List<Point2D> list = new ArrayList<Point2D>();
      for (Item g : vis.items().item(0).item(0).items)
         for (Item dot : g.items)
            if (dot instanceof DotItem)
               list.add(new Point2D.Double(dot.left, dot.top));
      return list;
   }

   @Test
   public void prepareDataCounts()
   {
      assertEquals(6, GroupViewer.groups.size());
      assertEquals(15, GroupViewer.people.size());
      assertEquals(23, GroupViewer.map.size());
      assertEquals(34, GroupViewer.pmap.size());
   }

   @Test
   public void personPersonKeys() throws Exception
   {
      GroupViewer.personPersonMap();
      SwingUtilities.invokeAndWait(() -> {
         GLDisplay d = display("E-Mail Person-Person Viewer");
         Scene vis = d.scenes().get(0);
         Mark nodes = vis.marks().get(0), labels = nodes.marks().get(0), edges = nodes.marks().get(1);
         Mark hpath = d.scenes().get(1).marks().get(0);
         // After H, E, N and L, the path, edges and nodes have alpha 0 while the labels stay
         // visible; pressing H again brings the path back to 1.
         press(d, KeyEvent.VK_H);
         press(d, KeyEvent.VK_E);
         press(d, KeyEvent.VK_N);
         press(d, KeyEvent.VK_L);
         assertEquals(0, hpath.alpha(), 0);
         assertEquals(0, edges.alpha(), 0);
         assertEquals(0, nodes.alpha(), 0);
         assertTrue(labels.visible());
         press(d, KeyEvent.VK_H);
         assertEquals(1, hpath.alpha(), 0);
         // After one F, two updates leave every dot in place; after a second F the positions
         // change from one update to the next.
         press(d, KeyEvent.VK_F);
         assertEquals(dots(vis), dots(vis));
         press(d, KeyEvent.VK_F);
         assertNotEquals(dots(vis), dots(vis));
         SwingUtilities.getWindowAncestor(d).dispose();
      });
   }

   @Test
   public void hullOutlinesGroupMembers() throws Exception
   {
      GroupViewer.personPersonMap();
      SwingUtilities.invokeAndWait(() -> {
         GLDisplay d = display("E-Mail Person-Person Viewer");
         Scene vis = d.scenes().get(0);
         vis.update();
         // The hull comes back closed, its last point equal to the first; a dot must lie inside
         // the outline exactly when it is in map's entry for key 3, and 5 dots do.
         List<Point2D> hull = new GroupViewer.ConvexHull(vis).points(3);
         assertEquals(hull.get(0), hull.get(hull.size() - 1));
         Path2D.Double outline = new Path2D.Double();
         outline.moveTo(hull.get(0).getX(), hull.get(0).getY());
         for (Point2D p : hull)
            outline.lineTo(p.getX(), p.getY());
         int inside = 0;
         for (Item dot : vis.items().item(0).item(0).item(0).items) {
            boolean member = GroupViewer.map.get(3).contains(dot.data);
            assertEquals(member, outline.contains(dot.left, dot.top));
            inside += member ? 1 : 0;
         }
         assertEquals(5, inside);
         SwingUtilities.getWindowAncestor(d).dispose();
      });
   }

   @Test
   public void groupPersonKeys() throws Exception
   {
      GroupViewer.groupPersonMap();
      SwingUtilities.invokeAndWait(() -> {
         GLDisplay d = display("E-Mail Group-Person Viewer");
         Scene vis = d.scenes().get(0);
         // 21 is 6 + 15, the group and person counts checked in prepareDataCounts.
         assertEquals(21, dots(vis).size());
         press(d, KeyEvent.VK_L);
         assertEquals(dots(vis), dots(vis));
         // T hides the first child mark of the scene's second mark.
         press(d, KeyEvent.VK_T);
         assertFalse(vis.marks().get(1).marks().get(0).visible());
         SwingUtilities.getWindowAncestor(d).dispose();
      });
   }
}
