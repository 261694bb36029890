package com.pv.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A base class for proxy instances.
 */
public abstract class DynamicProxy
{

/**
 * A placeholder interface used in place of missing or {@code Object} types.
 */
private static interface DummyInterface
{
	//does nothing
}

/**
 * Indicates the reporting type name of an object.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ReportingInterface
{

	String name() default "";

}

/**
 * Allows retrieval of the proxy through a special kind of interface.
 */
public interface DynamicProxyAccess
{

	/**
	 * Retrieves the dynamic proxy.
	 *
	 * @return the proxy.
	 */
	DynamicProxy getDynamicProxy();

}

/**
 * Every call, including equals, hashCode and toString, returns false, zero or null, so such a
 * proxy equals nothing, not even itself, and has hash code 0.
 */
private final static InvocationHandler emptyInvocationHandler =
		new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args)
					throws Throwable
			{
				return getDefaultValue(method.getReturnType());
			}
		};

private static Map<String, Map<Method, Object>> globalMethodMaps =
		new HashMap<String, Map<Method, Object>>();
private Object source;
private Object proxy;
private Class<?>[] sourceInterfaces;
private String reportingName;
private Handler handler;
private Map<Method, Object> methods;
private DynamicProxy next;

/**
 * Wraps an object in the specified interface.  The object must actually
 * implement the interface, though this method used primarily for applying
 * extra interfaces to that object.
 *
 * @param source the object to wrap.
 * @param intf1 the type.
 * @param intf2 any extra interfaces that the wrapped object may implement.
 * @return a proxy instance.
 *
 * @throws java.lang.IllegalArgumentException if any of the arguments are not
 *   interfaces.
 * @throws java.lang.NullPointerException if any of the arguments are
 *   <code>null</code>.
 * @throws java.lang.ClassCastException if {@code source} does not implement the
 *   interface specified by {@code intf1}.
 */
public static <T> T wrap(final T source, Class<T> intf1, Class<?>... intf2)
{
	ClassLoader cl = source.getClass().getClassLoader();
	Class<?>[] interfaces = makeInterfaceArray(intf1, intf2);
	for(int i = interfaces.length; --i >= 0;)
	{
		if(!interfaces[i].isInstance(source))
			throw new ClassCastException(source + " is not a " +
					interfaces[i]);
	}
	// forwards every call to the wrapped object
	return (T)Proxy.newProxyInstance(cl, interfaces,
			new InvocationHandler()
			{
				public Object invoke(Object proxy, Method method, Object[] args)
						throws Throwable
				{
					try
					{
						return method.invoke(source, args);
					}
					catch(InvocationTargetException e)
					{
						throw e.getCause();
					}
				}
			});
}


/**
 * Creates a new placeholder proxy that does nothing but return default
 * values.  The returned object is intended to be a placeholder for
 * another object.
 *
 * @param type1 a required base interface.
 * @param typeRest any additional interfaces.
 * @return an 'empty' proxy.
 *
 * @throws java.lang.NullPointerException if <code>null</code> is passed for
 *   any of the parameters.
 * @throws java.lang.IllegalArgumentException if any of the arguments are not
 *   interfaces.
 */
public static <T> T newEmptyProxy(Class<T> type1,
		Class<?>... typeRest)
{
	// The first interface with a non-bootstrap class loader defines the proxy; null or Object
	// types have already become DummyInterface here.
	return (T)newEmptyProxy(makeInterfaceArray(type1, typeRest));
}

/**
 * Same as {@link #newEmptyProxy(Class, Class...)}.
 */
public static Object newEmptyProxy(Class<?>[] interfaces)
{
	ClassLoader loader = null;
	for(int i = 0; loader == null && i < interfaces.length; i++)
		loader = interfaces[i].getClassLoader();
	return Proxy.newProxyInstance(
			loader,
			interfaces, emptyInvocationHandler);
}

/**
 * Keeps type1 first and typeRest in order, replacing null or Object entries with DummyInterface so
 * Proxy receives only interfaces; (Runnable, null) gives [Runnable, DummyInterface]. Two such
 * entries give a repeated interface, which Proxy rejects with IllegalArgumentException.
 */
private static Class<?>[] makeInterfaceArray(Class<?> type1,
		Class<?>... typeRest)
{
	Class<?>[] ret;
	if(typeRest != null && typeRest.length != 0)
	{
		ret = new Class<?>[1 + typeRest.length];
		ret[0] = type1;
		for(int i = typeRest.length; --i >= 0;)
			ret[i + 1] = typeRest[i];
	}
	else
		ret = new Class<?>[] {type1};
	for(int i = ret.length; --i >= 0;)
	{
		if(ret[i] == null || ret[i] == Object.class)
			ret[i] = DummyInterface.class;
	}
	return ret;
}

/**
 * Returns a default value for the given type.  The type of an
 * appropriate object with the same value is returned for primitive
 * types; <code>null</code> is returned for {@link java.lang.Void}
 * and all other classes;
 *
 * @param type the requested type.
 * @return the requested default.
 */
public static Object getDefaultValue(Class<?> type)
{
	// Primitive returns get boxed zeros because a null result for a primitive return type makes
	// the proxy throw NullPointerException; wrapper types still get null.
	if(type == void.class || !type.isPrimitive())
		return null;
	else if(type == boolean.class)
		return Boolean.FALSE;
	else if(type == int.class)
		return new Integer(0);
	else if(type == byte.class)
		return new Byte((byte)0);
	else if(type == char.class)
		return new Character((char)0);
	else if(type == short.class)
		return new Short((short)0);
	else if(type == long.class)
		return new Long(0L);
	else if(type == float.class)
		return new Float(0.0f);
	else
		return new Double(0.0);
}

/**
 * Determines the reporting names of an object.
 *
 * @param source the object to check.
 * @param interfaces the interfaces to check; if <code>null</code> or empty,
 *   then {@link #getInterfacesArray(Class)} is called with the class of
 *   <code>source</code>.
 * @return a reporting name deduced from the class of <code>source</code>.
 */
public static String getReportingName(Object source, Class<?>[] interfaces)
{
	// Search order: the class and its superclasses up to Object, then the given or collected
	// interfaces, then their direct super-interfaces; the first annotated type wins.
	Class<?> bestName;
	ReportingInterface annotation;
	bestName = source.getClass();
	Class<?> type = source.getClass();
	annotation = null;
	while(type != Object.class)
	{
		annotation = type.getAnnotation(ReportingInterface.class);
		if(annotation != null)
		{
			bestName = type;
			break;
		}
		type = type.getSuperclass();
	}
	if(annotation == null)
	{
		if(interfaces == null || interfaces.length == 0)
			interfaces = getInterfacesArray(source.getClass());
		for(Class<?> intf : interfaces)
		{
			annotation = intf.getAnnotation(ReportingInterface.class);
			if(annotation != null)
			{
				bestName = intf;
				break;
			}
		}
	}
	// Only one level of super-interfaces is checked here.
	if(annotation == null)
	{
		loop:
		for(Class<?> intf : interfaces)
		{
			for(Class<?> intf2 : intf.getInterfaces())
			{
				annotation = intf2.getAnnotation(ReportingInterface.class);
				if(annotation != null)
				{
					bestName = intf2;
					break loop;
				}
			}
		}
	}
	String ret;
	if(annotation != null)
		ret = annotation.name();
	else
		ret = null;
	// An empty annotation name falls back to the type's simple name; anonymous classes have none,
	// so the binary name after the last dot is used, e.g. com.a.Foo$1 gives Foo$1.
	if(TextUtils.isEmpty(ret))
	{
		ret = bestName.getSimpleName();
		if(TextUtils.isEmpty(ret))
		{
			ret = bestName.getName();
			ret = ret.substring(ret.lastIndexOf('.') + 1);
		}
	}
	return ret;
}

/**
 * Returns all the interfaces implemented or extended by a class.
 *
 * @param cls the class to inspect.
 * @return a set containing its hierarchy of interfaces.
 */
public static Set<Class<?>> getInterfaces(Class<?> cls)
{
	Set<Class<?>> ret = new HashSet<Class<?>>();
	addInterfaces(cls, ret);
	return ret;
}

/**
 * Same as {@link #getInterfaces(Class)}, but returns an array.
 *
 * @param cls the value to pass to {@code getInterfaces()}.
 * @return the interfaces, in an array.
 */
public static Class<?>[] getInterfacesArray(Class<?> cls)
{
	Set<Class<?>> interfaces = getInterfaces(cls);
	return interfaces.toArray(new Class<?>[interfaces.size()]);
}

/**
 * Collects interfaces of the class, its superclasses and all super-interfaces; the set drops
 * duplicates and has no fixed order, so getReportingName may meet several annotated interfaces in
 * any order.
 */
private static void addInterfaces(Class<?> cls, Set<Class<?>> interfaces)
{
	if(cls.isInterface())
		interfaces.add(cls);
	else
	{
		Class<?> parent = cls.getSuperclass();
		if(parent != null)
			addInterfaces(parent, interfaces);
	}
	for(Class<?> iface : cls.getInterfaces())
		addInterfaces(iface, interfaces);
}

/**
 * Wrapping another DynamicProxy, or its proxy, chains to it: the underlying source is taken over
 * and unmapped calls pass to the inner handler through next.
 */
protected DynamicProxy(Object source, Class<?>... typeOverride)
{
	if(source instanceof DynamicProxy)
	{
		next = (DynamicProxy)source;
		source = next.source;
	}
	else if(source instanceof DynamicProxyAccess)
	{
		next = ((DynamicProxyAccess)source).getDynamicProxy();
		source = next.source;
	}
	sourceInterfaces = getInterfacesArray(source.getClass());
	// A source with no interfaces cannot be proxied.
	if(sourceInterfaces.length == 0)
		throw new IllegalArgumentException(
				"Object does not implement any interfaces!");
	// typeOverride, when given, both names the proxy and replaces the source's interfaces on it.
	reportingName = getReportingName(source,
			typeOverride == null || typeOverride.length == 0 ? sourceInterfaces :
					typeOverride);
	this.source = source;
	handler = new Handler();
	if(ObjectUtils.isEmpty(typeOverride))
		typeOverride = sourceInterfaces;
	Class<?>[] interfaces = new Class<?>[typeOverride.length + 1];
	System.arraycopy(typeOverride, 0, interfaces, 0, typeOverride.length);
	// DynamicProxyAccess is always appended so the proxy can be turned back into this object.
	interfaces[typeOverride.length] = DynamicProxyAccess.class;
	ClassLoader classLoader = DynamicProxy.class.getClassLoader();
	ClassLoader sourceClassLoader = source.getClass().getClassLoader();
	// Uses the source's loader only when DynamicProxy's loader is among its ancestors, so that
	// loader sees both this class and the source's interfaces; otherwise DynamicProxy's own loader
	// is used.
	for (ClassLoader cl = sourceClassLoader; cl != null; cl = cl.getParent())
	{
		if(cl == classLoader)
		{
			classLoader = source.getClass().getClassLoader();
			break;
		}
	}
	proxy = Proxy.newProxyInstance(classLoader, interfaces,
			handler);
}

/**
 * Returns the proxy object that has been created.
 *
 * @return the proxy.
 */
public Object getProxy()
{
	return proxy;
}

/**
 * Retrieves the source object.
 *
 * @return the source.
 */
public Object getSource()
{
	return source;
}

/**
 * Returns the reporting name of the wrapped object.
 *
 * @return the name of the object type.
 */
public String getReportingName()
{
	return reportingName;
}

/**
 * Sets up the method map associating interface methods with their
 * corresponding methods in the proxied instance.
 *
 * @param excludedMethods a varargs list of the names of the methods to map;
 *   if none are given, all interface methods are mapped. If any of
 *   the names don't match a specific class' method, an exception is thrown.
 */
protected void setup(String... excludedMethods)
{
	// Maps are cached by subclass, source class and the listed names in order, and shared by every
	// instance with that key, so populateMethodMap and addMethod must depend on nothing else.
	StringBuilder key = new StringBuilder();
	key.append(getClass());
	key.append(';');
	key.append(source.getClass());
	key.append(';');
	if(excludedMethods != null)
	{
		for(String s : excludedMethods)
		{
			key.append(s);
			key.append(';');
		}
	}
	String keyString = key.toString();
	synchronized(globalMethodMaps)
	{
		methods = globalMethodMaps.get(keyString);
		if(methods == null)
		{
			methods = new HashMap<Method, Object>();
			populateMethodMap(excludedMethods);
			// Stored only after it is filled, under the same lock, so no other instance sees a
			// partial map.
			globalMethodMaps.put(keyString, methods);
		}
	}
}

/**
 * Fills in the method map.
 *
 * @param exclusions the names of the methods to map, or none to map all
 *   interface methods.
 */
protected void populateMethodMap(String... exclusions)
{
	if(exclusions == null || exclusions.length == 0)
	{
		for(Class<?> cls : sourceInterfaces)
		{
			for(Method intfMethod : cls.getMethods())
			{
				if(intfMethod.getDeclaringClass() != Object.class)
					addMethod(intfMethod);
			}
		}
		return;
	}
	// Each listed name maps every overload of that name on every source interface; a name found
	// nowhere throws.
	for(String s : exclusions)
	{
		boolean found = false;
		for(Class<?> cls : sourceInterfaces)
		{
			for(Method intfMethod : cls.getMethods())
			{
				if(s.equals(intfMethod.getName()))
				{
					addMethod(intfMethod);
					found = true;
				}
			}
		}
		if(!found)
			throw new IllegalArgumentException("No such method: " + s);
	}
}

/**
 * Returns the method map.  The keys are the interface's methods;
 * the values are the source object's methods.
 *
 * @return the method map.
 */
protected final Map<Method, Object> getMethodMap()
{
	return methods;
}

/**
 * Adds a new method to the mapping.
 *
 * @param intfMethod an interface method to map to the source.
 */
protected void addMethod(Method intfMethod)
{
	// By default the interface method maps to itself; overrides may store another value, which
	// invoke receives as proxyMethodImpl.
	methods.put(intfMethod, intfMethod);
}


/**
 * Invokes the method on this class or forwards it to the next proxy.
 *
 * @param method the method that was invoked.
 * @param args the arguments passed to that method.
 * @return the return value.
 * @throws java.lang.Throwable if an exception occurs.
 */
protected Object doInvoke(Method method, Object[] args) throws Throwable
{
	// With a chain, the inner handler applies its own map before reaching the source.
	if(next == null)
	{
		try
		{
			return method.invoke(source, args);
		}
		catch(InvocationTargetException e)
		{
			throw e.getCause();
		}
	}
	else
		return next.handler.invoke(next.proxy, method, args);
}

/**
 * Invokes the specified method.
 *
 * @param method the method that was wrapped by a proxy.
 * @param proxyMethodImpl the value mapped to {@code method} in the method map.
 * @param args the arguments with which to invoke {@code proxyMethodImpl}.
 * @return the return value.
 * @throws Throwable if anything is thrown.
 */
protected abstract Object invoke(Method method, Object proxyMethodImpl,
		Object[] args) throws Throwable;

private class Handler implements InvocationHandler
{


	public Handler()
	{
		//do nothing
	}

	/**
	 * setup must have run first, since methods stays null until then. Mapped methods go to the
	 * subclass, DynamicProxyAccess calls return this object, and everything else is forwarded.
	 */
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable
	{
		Object proxyMethodImpl = methods.get(method);
		if(proxyMethodImpl != null)
			return DynamicProxy.this.invoke(method, proxyMethodImpl, args);
		else if(method.getDeclaringClass() == DynamicProxyAccess.class)
			return DynamicProxy.this;
		return doInvoke(method, args);
	}

}

}
