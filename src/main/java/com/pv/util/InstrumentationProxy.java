package com.pv.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InstrumentationProxy extends DynamicProxy {

	public InstrumentationProxy(Object instance, String ... packages) {
		super(instance);
		setup(packages);
	}

	@Override
	protected Object invoke(Method method, Object obj, Object[] args) throws Throwable {
		Instrumentation.Stopwatch sw = new Instrumentation.Stopwatch((Instrumentation.Counter)obj);
		sw.start();
		try {
			return doInvoke(method, args);
		} finally {
			sw.stop();
		}
	}

	/**
	 * Scratch state that is only valid inside populateMethodMap.
	 */
	private static Map<String, List<Method>> sStringMap;
	private static Map<String, String> sComplexNames;
	private static String sPrefix;

	@Override
	protected void addMethod(Method method) {
		// Add method to the map. This is complicated because
		// non-unique method names require disambiguating.
		String shortName = getSimpleName(method);
		String complexKey = getComplexName(method);
		// Holds the complex key of the first method seen under this short name, or "" once the
		// short name is shared by different signatures. Example: foo(int) first gets "P.foo()".
		// When foo(String) arrives, foo(int) is remapped to "P.foo(int)" and the new method gets
		// "P.foo(String)".
		String name = sComplexNames.get(shortName);
		if (name == null) {
			// Not in the map. Simple case. Add it.
			sComplexNames.put(shortName, complexKey);
			List<Method> l = new LinkedList<Method>();
			l.add(method);
			sStringMap.put(shortName, l);
		} else if (name.length() == 0) {
			// The short name is already ambiguous; use the complex key.
			shortName = complexKey;
		} else if (name.equals(complexKey)) {
			// Same signature seen before. Track it under the short name.
			sStringMap.get(shortName).add(method);
		} else {
			// We previously assigned a shortName to a method that
			// doesn't quite match this one. We need to go back
			// and update those methods with their complexKeys.
			List<Method> ml = sStringMap.get(shortName);
			for (Method m : ml) {
				getMethodMap().put(m, name);
			}
			sComplexNames.put(shortName, "");
			shortName = complexKey;
		}
		getMethodMap().put(method, shortName);
	}

	@Override
	protected void populateMethodMap(String ... packages) {
		// The scratch maps are static, so setup is serialized across instances.
		synchronized (InstrumentationProxy.class) {
			sPrefix = getReportingName() + ".";
			sStringMap = new HashMap<String, List<Method>>();
			sComplexNames = new HashMap<String, String>();
			super.populateMethodMap(packages);
			// Replaces each method's report name with its shared Counter, so methods with the same
			// name share one counter.
			for (Map.Entry<Method, Object> e : getMethodMap().entrySet()) {
				e.setValue(Instrumentation.getInstance().getCounter((String)e.getValue()));
			}
			sPrefix = null;
			sStringMap = null;
			sComplexNames = null;
		}
	}

	/**
	 * Ignores parameters, so every overload maps to the same "P.name()".
	 */
	protected String getSimpleName(Method method) {
		return sPrefix + method.getName() + "()";
	}

	protected String getComplexName(Method method) {
		StringBuilder sb = new StringBuilder();
		sb.append(sPrefix);
		sb.append(method.getName());
		sb.append('(');
		boolean comma = false;
		Class<?>[] params = method.getParameterTypes();
		for (Class<?> c : params) {
			if (comma)
				sb.append(", ");
			sb.append(getSimpleName(c));
			comma = true;
		}
		sb.append(')');
		return sb.toString();
	}

	protected String getSimpleName(Class<?> clazz) {
		String s = clazz.getSimpleName();
		// Anonymous classes have an empty simple name, so the full name is used instead.
		if (s.length() == 0) {
			s = clazz.getName();
		} else if (s.charAt(0) == '[') {
			s = getSimpleName(clazz.getComponentType()) + "[]";
		}
		return s;
	}
}
