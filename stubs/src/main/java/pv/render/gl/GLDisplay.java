// Stand-in for the pv visualization toolkit: only what GroupViewer calls.
package pv.render.gl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.Timer;

import pv.mark.Mark;
import pv.mark.Scene;
import pv.mark.eval.MapCache;
import pv.mark.property.DynamicProperty;
import pv.render.Display;
import pv.scene.DotItem;
import pv.scene.GroupItem;
import pv.scene.Item;
import pv.style.Fill;
import pv.style.Stroke;

/**
 * Paints with Java2D, not OpenGL: dots as circles or diamonds, each path's
 * points as a polygon, links as lines and labels as text, scaled to fit,
 * leaving out marks whose alpha is 0 or that are not visible. Repaints on a
 * Swing timer.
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
         paint(g, s.items(), s.items(), new HashSet<Mark>());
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

   /** The first item of the mark, which is the group of its items. */
   private static Item group(Item item, Mark m)
   {
      if (item.mark == m)
         return item;
      for (Item c : item.items) {
         Item found = group(c, m);
         if (found != null)
            return found;
      }
      return null;
   }

   /** A line per datum of the link group, between the node items whose nodeKey matches its keys. */
   private static void links(Graphics2D g, Item links, Mark nodes, Item root)
   {
      Mark m = links.mark;
      DynamicProperty key = DynamicProperty.create((String) m.get("nodeKey"), Object.class);
      Mark source = m.get("sourceNodes") != null ? (Mark) m.get("sourceNodes") : nodes;
      Mark target = m.get("targetNodes") != null ? (Mark) m.get("targetNodes") : nodes;
      Map<Object, Item> sources = MapCache.get(key, (GroupItem) group(root, source));
      Map<Object, Item> targets = MapCache.get(key, (GroupItem) group(root, target));
      for (Item link : links.items) {
         Item s = sources.get(m.value("sourceKey", link.data));
         Item t = targets.get(m.value("targetKey", link.data));
         draw(g, m, new Line2D.Double(s.left, s.top, t.left, t.top));
      }
   }

   /** Each label's text at the position of the item the label group lies in, in screen pixels. */
   private static void labels(Graphics2D g, Item labels, Item at)
   {
      Mark m = labels.mark;
      Graphics2D t = (Graphics2D) g.create();
      t.translate(at.left, at.top);
      t.scale(1 / g.getTransform().getScaleX(), 1 / g.getTransform().getScaleY());
      t.setColor(color(0, m.alpha()));
      FontMetrics fm = t.getFontMetrics();
      for (Item label : labels.items) {
         String text = String.valueOf(m.value("text", label.data));
         float x = "center".equals(m.get("textAlign")) ? -fm.stringWidth(text) / 2f : 0;
         float y = "middle".equals(m.get("textBaseline")) ? (fm.getAscent() - fm.getDescent()) / 2f : 0;
         t.drawString(text, x, y);
      }
      t.dispose();
   }

   private static void paint(Graphics2D g, Item item, Item root, Set<Mark> drawn)
   {
      Mark m = item.mark;
      if (!shown(m))
         return;
      Shape shape = null;
      if (item instanceof DotItem) {
         double r = ((DotItem) item).radius;
         if ("diamond".equals(m.get("shape"))) {
            Path2D.Double p = new Path2D.Double();
            p.moveTo(item.left, item.top - r);
            p.lineTo(item.left + r, item.top);
            p.lineTo(item.left, item.top + r);
            p.lineTo(item.left - r, item.top);
            p.closePath();
            shape = p;
         } else
            shape = new Ellipse2D.Double(item.left - r, item.top - r, 2 * r, 2 * r);
      } else if (isPath(item)) {
         Path2D.Double p = new Path2D.Double();
         p.moveTo(item.items.get(0).left, item.items.get(0).top);
         for (Item pt : item.items)
            p.lineTo(pt.left, pt.top);
         p.closePath();
         shape = p;
      }
      if (shape != null)
         draw(g, m, shape);
      for (Item c : item.items) {
         // A link or label group, as against one of its items, has another mark than the item it lies in.
         String type = c.mark == item.mark ? null : c.mark.type();
         if ("Label".equals(type)) {
            if (shown(c.mark))
               labels(g, c, item);
         } else if ("Link".equals(type)) {
            if (shown(c.mark) && drawn.add(c.mark)) // once, not once per instance of the mark it lies in
               links(g, c, item.mark, root);
         } else
            paint(g, c, root, drawn);
      }
   }

   private static void draw(Graphics2D g, Mark m, Shape shape)
   {
      Fill fill = (Fill) m.get("fill");
      Stroke stroke = (Stroke) m.get("stroke");
      if (fill == null && stroke == null)
         stroke = Stroke.solid(1, 0x1F77B4); // a mark with no style of its own
      if (fill != null) {
         g.setColor(color(fill.color, fill.alpha * m.alpha()));
         g.fill(shape);
      }
      if (stroke != null && stroke.width > 0) {
         g.setColor(color(stroke.color, stroke.alpha * m.alpha()));
         g.setStroke(new BasicStroke((float) (stroke.width / g.getTransform().getScaleX()))); // in screen pixels, as GL lines are
         g.draw(shape);
      }
   }
}
