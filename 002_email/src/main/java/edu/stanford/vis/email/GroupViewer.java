/*
 * Reads group and person id pairs from a delimited file and shows them as a force-directed graph
 * in a window. main must call prepareData first: it fills the static sets and multimaps, and both
 * views and ConvexHull read them. With the argument "groups" the program draws a bipartite
 * group-to-person graph. Otherwise it draws a person-to-person co-membership graph, with a
 * translucent hull around each group's member dots. Key presses toggle the layout and the
 * visibility of marks.
 */
package edu.stanford.vis.email;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import edu.stanford.vis.io.format.DelimitedTextFormat;
import edu.stanford.vis.table.DataTable;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

import pv.layout.ForceDirectedLayout;
import pv.mark.Mark;
import pv.mark.Scene;
import pv.mark.eval.MapCache;
import pv.mark.property.DynamicProperty;
import pv.mark.property.Property;
import pv.render.CameraControl;
import pv.render.Display;
import pv.render.gl.GLDisplay;
import pv.scene.DotItem;
import pv.scene.GroupItem;
import pv.scene.Item;
import pv.style.Fill;
import pv.style.Stroke;
import pv.util.Geometry;

public class GroupViewer
{
   /**
    * Insertion-ordered, so each id appears once, in the order it was first read from the file.
    */
   static Set<Integer> groups = new LinkedHashSet<Integer>();
   static Set<Integer> people = new LinkedHashSet<Integer>();
   /**
    * Group id to member person ids, one entry per row; repeated rows are kept.
    */
   static Multimap<Integer, Integer> map = ArrayListMultimap.create();
   /**
    * One entry for each unordered pair within a group, keyed by the member listed earlier; a pair
    * that shares two groups appears twice.
    */
   static Multimap<Integer, Integer> pmap = ArrayListMultimap.create();

   public static void main(String[] args)
   {
      String infile = "data/groups_0.8_2000.txt";
      prepareData(infile);
      // Any argument other than "groups", or no argument at all, selects the person-to-person
      // view.
      if (args.length > 0 && args[0].equals("groups"))
         groupPersonMap();
      else
         personPersonMap();
   }

   static void prepareData(String infile)
   {
      System.out.println("LOADING DATA...");
      DataTable raw = load(infile);
      // load returns null on any read or parse failure, so nothing can be drawn.
      if (raw == null)
         throw new IllegalStateException("Could not load " + infile);

      // Column 0 holds the group id and column 1 the person id.
      for (int i = 0; i < raw.getRowCount(); i++) {
         int g = raw.getInt(i, 0);
         int p = raw.getInt(i, 1);
         groups.add(g);
         people.add(p);
         map.put(g, p);
      }
      
      for (int g : map.keySet()) {
         // For a group with members [a, b, c] the loops add (a,b), (a,c) and (b,c), which is
         // n(n-1)/2 = 3 edges.
         List<Integer> p = (List<Integer>) map.get(g);
         for (int i = 0; i < p.size(); ++i) {
            for (int j = i + 1; j < p.size(); ++j) {
               pmap.put(p.get(i), p.get(j));
            }
         }
      }
      System.out.println("NUM GROUPS: " + groups.size());
      System.out.println("NUM PEOPLE: " + people.size());
      System.out.println("GROUP X PEOPLE EDGES: " + map.size());
      System.out.println("PEOPLE X PEOPLE EDGES: " + pmap.size());
      System.out.println("DONE");
   }

   static void personPersonMap()
   {
      ForceDirectedLayout fdl = new ForceDirectedLayout();
      fdl.simulation().attraction(-2f);
      fdl.iterations(2);
      fdl.defaultSpringLength(20f);
      // A square 1400 units wide, centred on the origin, from -700 to 700 on each axis.
      fdl.bounds(new Rectangle2D.Double(-700, -700, 1400, 1400));

      Scene vis = new Scene();
      vis.sceneUpdate(fdl.update());
      final Mark nodes = vis.add("Dot")
            .data(people)
            .shape("circle")
            .stroke(Stroke.solid(1, 0x2345BA))
            .size(9).extend(fdl.node());
      final Mark labels = nodes
            .add("Label")
            .visible(false)
            .textAlign("center")
            .textBaseline("middle")
            .text("{{String.valueOf(data)}}");
      // Each link finds its endpoints by matching the entry's key and value against the person ids
      // bound to the dots.
      final Mark edges = nodes
            .add("Link")
            .data(pmap.entries())
            .datatype(Map.Entry.class)
            .nodeKey("{{data}}")
            .sourceKey("{{data.getKey()}}")
            .targetKey("{{data.getValue()}}")
            .stroke(Stroke.solid(1, 0xCCCCCC, 0.3))
            .extend(fdl.edge());
      
      // A separate scene with one Path per group id, drawn over vis.
      Scene hulls = new Scene().data(map.keySet()).scene();
      // The hull reads live dot positions from vis, so hulls follow the layout.
      ConvexHull hull = new ConvexHull(vis);
      final Mark hpath = hulls.add("Path")
            .var("hull", hull)
            .data("{{hull.points(data)}}")
            .datatype(Point2D.class)
            .left("{{data.getX()}}")
            .top("{{data.getY()}}")
            .stroke(Stroke.none)
            .fill(Fill.solid(0x0088FF, 0.15));
      
      Display d = new GLDisplay();
      d.setSize(700, 700);
      d.addScene(vis);
      d.addScene(hulls);
      new CameraControl().attach(d);

      d.addKeyListener(new KeyAdapter()
      {
         boolean lv = false, hv = true, nv = true, ev = true;
         @Override
         public void keyPressed(KeyEvent e)
         {
            switch (e.getKeyCode()) {
            case KeyEvent.VK_F:
               fdl.enabled(!fdl.enabled());
               break;
            case KeyEvent.VK_H:
               // The flag flips before it is used, so the first press hides the hulls, since hv
               // starts true.
               hpath.alpha((hv = !hv) ? 1 : 0);
               break;
            case KeyEvent.VK_E:
               edges.alpha((ev = !ev) ? 1 : 0);
               break;
            case KeyEvent.VK_N:
               nodes.alpha((nv = !nv) ? 1 : 0);
               break;
            case KeyEvent.VK_L:
               // lv starts false to match visible(false) above, so the first press shows the
               // labels.
               labels.visible(lv = !lv);
               break;
            default:
            }
         }
      });
      
      JFrame frame = new JFrame("E-Mail Person-Person Viewer");
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.getContentPane().add(d.asComponent());
      frame.pack();
      frame.setVisible(true);
      
      // Both scenes keep updating, so layout steps and hull shapes are recomputed continuously.
      vis.repeatedUpdate(true);
      hulls.repeatedUpdate(true);
   }

   static void groupPersonMap()
   {
      ForceDirectedLayout fdl = new ForceDirectedLayout();

      Scene vis = new Scene();
      vis.sceneUpdate(fdl.update());

      Mark gdot = vis.add("Dot").data(groups).shape("diamond")
            .extend(fdl.node());
      Mark pdot = vis.add("Dot").data(people).shape("circle")
            .extend(fdl.node());
      Mark lab = pdot.add("Label").visible(true)
            .text("{{String.valueOf(data)}}");

      // Giving separate source and target marks means a group id and a person id with the same
      // number resolve to different dots.
      vis.add("Link").data(map.entries()).datatype(Map.Entry.class)
            .sourceNodes(gdot).targetNodes(pdot).nodeKey("{{data}}")
            .sourceKey("{{data.getKey()}}")
            .targetKey("{{data.getValue()}}")
            .extend(fdl.edge());

      Display d = new GLDisplay();
      d.setSize(700, 700);
      d.addScene(vis);
      new CameraControl().attach(d);

      d.addKeyListener(new KeyAdapter() {
         boolean lv = true;
         
         @Override
         public void keyPressed(KeyEvent e)
         {
            switch (e.getKeyCode()) {
            // In this view L toggles the layout and T toggles the labels, unlike the person view.
            case KeyEvent.VK_L:
               fdl.enabled(!fdl.enabled());
               break;
            case KeyEvent.VK_T:
               lab.visible(lv = !lv);
               break;
            default:
            }
         }
      });

      JFrame frame = new JFrame("E-Mail Group-Person Viewer");
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.getContentPane().add(d.asComponent());
      frame.pack();
      frame.setVisible(true);

      vis.repeatedUpdate(true);
   }

   /**
    * Builds a closed outline around a group's member dots from their current positions; the three
    * arrays are scratch space reused by every call.
    */
   public static class ConvexHull
   {
      /**
       * Evaluates to an item's data, which serves as the key to look up each dot item by person
       * id.
       */
      Property p = DynamicProperty.create("{{data}}", Object.class);
      Scene vis;
      float[] angles = new float[2000];
      int[] idx = new int[2000];
      int[] stack = new int[2000];

      public ConvexHull(Scene vis)
      {
         this.vis = vis;
      }

      @SuppressWarnings("unchecked")
      public List<Point2D> points(Object o)
      {
         Integer g = (Integer) o;
         Collection<Integer> pp = map.get(g);
         Map<Object, Item> items = MapCache.get(p,
               (GroupItem) vis.items().item(0).item(0).item(0));
         List<Point2D> list = new ArrayList<Point2D>();
         // No cache yet, before the first render, gives an empty outline.
         if (items == null)
            return list;

         // Four corners per member, two coordinates each; a group of 3 members needs 24 doubles.
         double[] pts = new double[pp.size() * 2 * 4];
         int i = 0;
         for (int p : pp) {
            DotItem item = (DotItem) items.get(p);
            // A dot at exactly (0,0) is taken as not yet placed, so the group gets no hull this
            // update.
            if (item.left == 0 && item.top == 0)
               return list;
            pts[i++] = item.left-item.radius;
            pts[i++] = item.top-item.radius;
            pts[i++] = item.left+item.radius;
            pts[i++] = item.top-item.radius;
            pts[i++] = item.left-item.radius;
            pts[i++] = item.top+item.radius;
            pts[i++] = item.left+item.radius;
            pts[i++] = item.top+item.radius;            
         }

         try {
            // If the hull computation throws, the trace is printed and the raw corner points are
            // drawn instead.
            pts = Geometry.convexHull(pts, pts.length, angles, idx, stack);
         } catch (Exception e) {
            e.printStackTrace();
         }
         for (i = 0; i < pts.length; i += 2) {
            list.add(new Point2D.Double(pts[i], pts[i + 1]));
         }
         list.add(list.get(0)); // for closure
         return list;
      }
   }

   /**
    * Returns the first table parsed from the file, or null after printing the trace on any
    * failure; try-with-resources closes the stream either way.
    */
   public static DataTable load(String file)
   {
      try (FileInputStream in = new FileInputStream(file)) {
         return new DelimitedTextFormat().read(in)[0];
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
}
