// Stand-in for the pv visualization toolkit: only what GroupViewer calls.
package pv.mark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pv.mark.property.DynamicProperty;
import pv.scene.DotItem;
import pv.scene.GroupItem;
import pv.scene.Item;
import pv.style.Fill;
import pv.style.Stroke;

/**
 * A mark keeps the values its fluent setters are given; a String value of the
 * form {{...}} is an expression over data and the mark's vars.
 */
public class Mark
{
   protected String type;
   protected Mark parent;
   protected List<Mark> marks = new ArrayList<Mark>();
   protected Map<String, Object> props = new HashMap<String, Object>();
   protected Map<String, Object> vars = new HashMap<String, Object>();

   public Mark(String type, Mark parent)
   {
      this.type = type;
      this.parent = parent;
   }

   public String type()
   {
      return type;
   }

   public List<Mark> marks()
   {
      return marks;
   }

   /** Makes a child mark of the given type ("Dot", "Label", "Link", "Path"). */
   public Mark add(String type)
   {
      Mark m = new Mark(type, this);
      marks.add(m);
      return m;
   }

   public Scene scene()
   {
      return parent == null ? (Scene) this : parent.scene();
   }

   /** The value given to a setter, as it was given. */
   public Object get(String name)
   {
      return props.get(name);
   }

   protected Mark set(String name, Object value)
   {
      props.put(name, value);
      return this;
   }

   /** The value of a property for one datum, with expressions evaluated. */
   public Object value(String name, Object data)
   {
      Object v = props.get(name);
      if (v instanceof String && ((String) v).startsWith("{{"))
         return DynamicProperty.create((String) v, Object.class).value(data, this);
      return v;
   }

   public Mark data(Object data) { return set("data", data); }
   public Mark datatype(Class<?> type) { return set("datatype", type); }
   public Mark shape(String shape) { return set("shape", shape); }
   public Mark size(double size) { return set("size", size); }
   public Mark stroke(Stroke stroke) { return set("stroke", stroke); }
   public Mark fill(Fill fill) { return set("fill", fill); }
   public Mark left(String left) { return set("left", left); }
   public Mark top(String top) { return set("top", top); }
   public Mark text(String text) { return set("text", text); }
   public Mark textAlign(String align) { return set("textAlign", align); }
   public Mark textBaseline(String baseline) { return set("textBaseline", baseline); }
   public Mark nodeKey(String key) { return set("nodeKey", key); }
   public Mark sourceKey(String key) { return set("sourceKey", key); }
   public Mark targetKey(String key) { return set("targetKey", key); }
   public Mark sourceNodes(Mark nodes) { return set("sourceNodes", nodes); }
   public Mark targetNodes(Mark nodes) { return set("targetNodes", nodes); }
   /** Takes on a layout's role, such as ForceDirectedLayout.node(). */
   public Mark extend(Mark proto) { return set("extend", proto); }
   public Mark alpha(double alpha) { return set("alpha", alpha); }
   public Mark visible(boolean visible) { return set("visible", visible); }

   public double alpha()
   {
      Object a = props.get("alpha");
      return a == null ? 1 : ((Number) a).doubleValue();
   }

   public boolean visible()
   {
      return !Boolean.FALSE.equals(props.get("visible"));
   }

   public Mark var(String name, Object value)
   {
      vars.put(name, value);
      return this;
   }

   /** A var of this mark or of the marks it lies in; null when there is none. */
   public Object var(String name)
   {
      if (vars.containsKey(name))
         return vars.get(name);
      return parent == null ? null : parent.var(name);
   }

   /**
    * The group of this mark's items in the instance whose datum is parentData:
    * one item per datum, the data defaulting to the parent's datum alone.
    */
   protected GroupItem build(Object parentData)
   {
      GroupItem group = new GroupItem(this, parentData);
      Object data = props.containsKey("data") ? value("data", parentData) : parentData;
      Iterable<?> list = data instanceof Iterable ? (Iterable<?>) data : Collections.singletonList(data);
      for (Object d : list) {
         Item item = "Dot".equals(type) ? new DotItem(this, d) : new GroupItem(this, d);
         Object left = value("left", d), top = value("top", d), size = get("size");
         if (left != null)
            item.left = ((Number) left).doubleValue();
         if (top != null)
            item.top = ((Number) top).doubleValue();
         if (item instanceof DotItem)
            ((DotItem) item).radius = Math.sqrt(size == null ? 16 : ((Number) size).doubleValue());
         for (Mark m : marks)
            item.items.add(m.build(d));
         group.items.add(item);
      }
      return group;
   }
}
