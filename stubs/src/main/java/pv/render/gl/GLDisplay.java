// Stand-in for the pv visualization toolkit: only what GroupViewer calls.
package pv.render.gl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.Timer;

import pv.mark.Mark;
import pv.mark.Scene;
import pv.render.Display;
import pv.scene.DotItem;
import pv.scene.Item;
import pv.style.Fill;
import pv.style.Stroke;

/**
 * Paints with Java2D, not OpenGL: dots as circles and each path's points as
 * a polygon, scaled to fit, leaving out marks whose alpha is 0 or that are
 * not visible. Repaints on a Swing timer.
 */
public class GLDisplay extends JComponent implements Display
{
   private List<Scene> scenes = new ArrayList<Scene>();

   public GLDisplay()
   {
      setFocusable(true);
      new Timer(40, e -> repaint()).start();
   }

   public void setSize(int width, int height)
   {
      super.setSize(width, height);
      setPreferredSize(new Dimension(width, height));
   }

   public void addScene(Scene scene)
   {
      scenes.add(scene);
   }

   public List<Scene> scenes()
   {
      return scenes;
   }

   public Component asComponent()
   {
      return this;
   }

   @Override
   protected void paintComponent(Graphics graphics)
   {
      Graphics2D g = (Graphics2D) graphics;
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      Rectangle2D box = null;
      for (Scene s : scenes)
         box = extent(s.items(), box);
      if (box == null)
         return;
      double scale = 0.9 * Math.min(getWidth() / Math.max(box.getWidth(), 1), getHeight() / Math.max(box.getHeight(), 1));
      g.translate(getWidth() / 2.0, getHeight() / 2.0);
      g.scale(scale, scale);
      g.translate(-box.getCenterX(), -box.getCenterY());
      for (Scene s : scenes)
         paint(g, s.items());
   }

   private static boolean shown(Mark m)
   {
      return m == null || (m.alpha() > 0 && m.visible());
   }

   /** The group of a path's points, which are its items. */
   private static boolean isPath(Item item)
   {
      return item.mark != null && "Path".equals(item.mark.type()) && !item.items.isEmpty();
   }

   private static Rectangle2D extent(Item item, Rectangle2D box)
   {
      if (!shown(item.mark))
         return box;
      if (item instanceof DotItem) {
         double r = ((DotItem) item).radius;
         Rectangle2D b = new Rectangle2D.Double(item.left - r, item.top - r, 2 * r, 2 * r);
         box = box == null ? b : box.createUnion(b);
      } else if (isPath(item)) {
         for (Item pt : item.items) {
            Rectangle2D b = new Rectangle2D.Double(pt.left, pt.top, 0, 0);
            box = box == null ? b : box.createUnion(b);
         }
      }
      for (Item c : item.items)
         box = extent(c, box);
      return box;
   }

   private static Color color(int rgb, double alpha)
   {
      return new Color((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, (int) Math.round(255 * alpha));
   }

   private static void paint(Graphics2D g, Item item)
   {
      Mark m = item.mark;
      if (!shown(m))
         return;
      Fill fill = m == null ? null : (Fill) m.get("fill");
      Stroke stroke = m == null ? null : (Stroke) m.get("stroke");
      Shape shape = null;
      if (item instanceof DotItem) {
         double r = ((DotItem) item).radius;
         shape = new Ellipse2D.Double(item.left - r, item.top - r, 2 * r, 2 * r);
      } else if (isPath(item)) {
         Path2D.Double p = new Path2D.Double();
         p.moveTo(item.items.get(0).left, item.items.get(0).top);
         for (Item pt : item.items)
            p.lineTo(pt.left, pt.top);
         p.closePath();
         shape = p;
      }
      if (fill == null && stroke == null)
         stroke = Stroke.solid(1, 0x1F77B4); // a mark with no style of its own
      if (shape != null) {
         if (fill != null) {
            g.setColor(color(fill.color, fill.alpha * m.alpha()));
            g.fill(shape);
         }
         if (stroke != null && stroke.width > 0) {
            g.setColor(color(stroke.color, stroke.alpha * m.alpha()));
            g.setStroke(new BasicStroke((float) stroke.width));
            g.draw(shape);
         }
      }
      for (Item c : item.items)
         paint(g, c);
   }
}
