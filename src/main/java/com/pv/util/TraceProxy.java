/*
 * Wraps an object in a DynamicProxy that logs the calls passing through it: the call with its
 * arguments at verbose level before running it, then either its return or the exception it threw.
 * The static newProxy overloads build the wrapper and hand back the proxy. The verbose flag adds
 * argument and return values to the log.
 */
package com.pv.util;

import java.lang.reflect.Method;

public class TraceProxy extends DynamicProxy {

  private static final Object[] emptyObjectArray = new Object[0];

  public static <T>T newProxy(T proxied) {
    return newProxy(proxied, null, false, new String[0]);
  }

  public static <T>T newProxy(T proxied, boolean verbose, String... excepting) {
    return newProxy(proxied, null, verbose, excepting);
  }

  /**
   * @param externalName Null to use simple class name
   */
  @SuppressWarnings("unchecked")
  public static <T>T newProxy(T proxied, String externalName, boolean verbose, String... excepting) {
    return (T)new TraceProxy(proxied, externalName, verbose, excepting).getProxy();
  }

  private String tag;
  private boolean verbose;

  /**
   * Without a given name the tag is the proxied object's simple class name, falling back to the
   * full name for anonymous classes, whose simple name is empty.
   */
  public TraceProxy(Object proxied, String nameToShow, boolean verbose, String... excepting) {
    super(proxied);
    if (nameToShow == null) {
      nameToShow = getSource().getClass().getSimpleName();
      if (nameToShow.length() == 0) {
        nameToShow = getSource().getClass().getName();
      }
    }
    this.tag = nameToShow;
    this.verbose = verbose;
    setup(excepting);
  }

  @Override
  protected Object invoke(Method method, Object target, Object[] args) throws Throwable {
    StringBuilder sb = new StringBuilder();
    Object retval = null;
    if (args == null) {
      args = emptyObjectArray;
    }
    sb.append(getReportingName());
    sb.append(".");
    sb.append(method.getName());
    sb.append("(");
    // Non-verbose lines show ... in place of arguments, so line and call are the same string; in
    // verbose mode line lists each argument while call is rebuilt in the short form, giving
    // Player.play(5) and Player.play(...) for reporting name Player.
    if (!verbose || args.length == 0) {
      if (args.length != 0) {
        sb.append("...");
      }
    } else {
      boolean separator = false;
      for (Object arg : args) {
        if (separator) {
          sb.append(", ");
        }
        sb.append(arg);
        separator = true;
      }
    }
    sb.append(")");
    String line = sb.toString();
    if (verbose && args.length != 0) {
      sb.setLength(0);
      sb.append(getReportingName());
      sb.append(".");
      sb.append(method.getName());
      sb.append("(");
      sb.append(args.length == 0 ? "" : "...");
      sb.append(")");
    }
    String call = sb.toString();
    Log.v(this.tag, line);
    try {
      retval = doInvoke(method, args);
    } catch (Throwable ex) {
      // The exception is logged with its stack and rethrown unchanged, so callers see the same
      // failure as they would without tracing.
      Log.d(this.tag, call + " threw " + ex.getClass().getSimpleName(), ex);
      throw ex;
    }
    if (verbose && method.getReturnType() != void.class) {
      Log.v(this.tag, call + " returned " + retval);
    } else {
      Log.v(this.tag, call + " returned");
    }
    return retval;
  }

}
