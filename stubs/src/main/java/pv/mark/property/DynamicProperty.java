// Stand-in for the pv visualization toolkit: only what GroupViewer calls.
package pv.mark.property;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;

import pv.mark.Mark;

/**
 * An expression between {{ and }}, evaluated by reflection. It takes the
 * forms data, data.m(), Name.m(data) for a java.lang class, and var.m(data)
 * for a var of the mark. Methods on data are looked up on the mark's
 * datatype when it has one.
 */
public class DynamicProperty implements Property
{
   private String expr;

   public static DynamicProperty create(String expr, Class<?> type)
   {
      DynamicProperty p = new DynamicProperty();
      p.expr = expr.replace("{{", "").replace("}}", "").trim();
      return p;
   }

   public Object value(Object data, Mark mark)
   {
      try {
         return eval(expr, data, mark);
      } catch (Exception e) {
         throw new RuntimeException("Can't evaluate " + expr, e);
      }
   }

   private static Object eval(String e, Object data, Mark mark) throws Exception
   {
      if (e.equals("data"))
         return data;
      int dot = e.indexOf('.'), open = e.indexOf('(');
      String target = e.substring(0, dot), name = e.substring(dot + 1, open);
      String inner = e.substring(open + 1, e.lastIndexOf(')')).trim();
      Object[] args = inner.isEmpty() ? new Object[0] : new Object[] { eval(inner, data, mark) };
      Object obj = null;
      Class<?> c;
      if (target.equals("data")) {
         obj = data;
         Object t = mark == null ? null : mark.get("datatype");
         c = t != null ? (Class<?>) t : data.getClass();
      } else if (mark != null && mark.var(target) != null) {
         obj = mark.var(target);
         c = obj.getClass();
      } else {
         c = Class.forName("java.lang." + target);
      }
      for (Method m : c.getMethods()) {
         if (m.getName().equals(name) && fits(m.getParameterTypes(), args))
            return m.invoke(obj, args);
      }
      throw new NoSuchMethodException(c.getName() + "." + name);
   }

   private static boolean fits(Class<?>[] params, Object[] args)
   {
      if (params.length != args.length)
         return false;
      for (int i = 0; i < args.length; i++) {
         Class<?> w = MethodType.methodType(params[i]).wrap().returnType();
         if (args[i] != null && !w.isInstance(args[i]))
            return false;
      }
      return true;
   }
}
