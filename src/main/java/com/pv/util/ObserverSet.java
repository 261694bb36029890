/*
 * Keeps an ordered set of listeners of one interface type, compared by identity, and fans calls
 * out to all of them. Writers lock on the copy-on-write listener list, and a second list marks
 * special listeners that clear and retainAll keep. A dynamic proxy of the interface, or a Callback
 * given to invokeForAll or invokeOnUiThread, runs on each listener and logs its exceptions instead
 * of propagating them. Subclass hooks fire when the set goes from empty to non-empty and back
 * again. After close, the add, remove and clear calls do nothing.
 */
package com.pv.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A set of event listeners that notifies them about events.
 * <p>
 * To listen for events, create an instance of a listener interface and register it with the {@code ObserverSet}.
 * <p>
 * To unregister, call {@link #remove(Object)} to remove the listener from the set.
 * <p>
 * Listeners are notified through {@link #proxy()}, {@link #invokeForAll(Callback)} or
 * {@link #invokeOnUiThread(Callback)}.
 * <p>
 * The set does maintain the listeners in order received.
 */
public class ObserverSet<T> implements Set<T> {

  private static final String TAG = "ObserverSet";

  /**
   * Iteration works on a snapshot of this copy-on-write list, so listeners that change
   * registrations during a dispatch do not disturb the loop in progress; writers also synchronize
   * on this list.
   */
  private List<T> mListeners = new CopyOnWriteArrayList<>();
  /**
   * Listeners marked by addSpecial; guarded by the mListeners lock.
   */
  private List<T> mSpecialListeners = new ArrayList<>();
  private Class<T> mListenerClass;
  private boolean mClosed;
  /**
   * Set by the two-argument constructor for UI-thread dispatch, otherwise created lazily by
   * proxy(); once set it is returned unchanged.
   */
  private T mProxy;

  public interface Callback<T> {
    void execute(T listener) throws Exception;
  }

  /**
   * Replays one proxied call with its captured arguments on a given listener; an exception thrown
   * by the listener itself arrives wrapped by Method.invoke.
   */
  public static class InvocationCallback<T> implements Callback<T> {

    private Method mMethod;
    private Object[] mArgs;

    public InvocationCallback(Method method, Object[] args) {
      this.mMethod = method;
      this.mArgs = args;
    }

    @Override
    public void execute(T listener) throws Exception {
      mMethod.invoke(listener, mArgs);
    }

  }

  public ObserverSet(Class<T> listenerClass) {
    if (listenerClass == null) throw new NullPointerException();
    this.mListenerClass = listenerClass;
  }

  /**
   * Each call on this proxy posts to the UI thread and returns at once with DynamicProxy's default
   * value for the return type, since listener results are not collected.
   */
  public ObserverSet(Class<T> listenerClass, boolean onUiThread) {
    this(listenerClass);
    if (onUiThread) {
      mProxy = (T)Proxy.newProxyInstance(
        mListenerClass.getClassLoader(),
        new Class[]{mListenerClass},
        new InvocationHandler() {

          @Override
          public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
            invokeOnUiThread(new InvocationCallback<T>(method, args));
            return DynamicProxy.getDefaultValue(method.getReturnType());
          }

        }
      );
    }
  }

  public T proxy() {
    if (mProxy == null) {
      mProxy = (T)Proxy.newProxyInstance(
        mListenerClass.getClassLoader(),
        new Class[]{mListenerClass},
        newInvocationHandler()
      );
    }
    return mProxy;
  }

  /**
   * Subclasses may override this to implement custom listener invocation.
   */
  protected InvocationHandler newInvocationHandler() {
    return new InvocationHandler() {
      @Override
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Runs synchronously in registration order; one listener's exception is logged and the
        // remaining listeners still run.
        for (T listener : mListeners) {
          try {
            method.invoke(listener, args);
          } catch (Exception e) {
            Log.w(TAG, "exception in callback", e);
          }
        }
        return DynamicProxy.getDefaultValue(method.getReturnType());
      }
    };
  }

  @Override
  public Iterator<T> iterator() {
    return mListeners.iterator();
  }

  /**
   * Null or an object that does not implement the listener class throws, while a closed set or an
   * object already present (by ==, not equals) just returns false.
   */
  @Override
  public boolean add(T object) {
    if (object == null) throw new NullPointerException();
    if (!mListenerClass.isInstance(object)) throw new ClassCastException();
    synchronized (mListeners) {
      if (mClosed) {
        return false;
      }
      for (int i = mListeners.size(); --i >= 0; ) {
        if (mListeners.get(i) == object) {
          return false;
        }
      }
      mListeners.add(object);
      // A size of 1 just after adding means the set was empty, which is when the install hook
      // runs.
      if (mListeners.size() == 1) {
        installListener();
      }
      return true;
    }
  }

  /**
   * The reentrant lock lets the nested add take it again; an object that was already a listener is
   * still marked special.
   */
  public void addSpecial(T object) {
    synchronized (mListeners) {
      add(object);
      for (int i = mSpecialListeners.size(); --i >= 0; ) {
        if (mSpecialListeners.get(i) == object) {
          return;
        }
      }
      mSpecialListeners.add(object);
    }
  }

  @Override
  public boolean remove(Object object) {
    synchronized (mListeners) {
      if (mClosed) {
        return false;
      }
      // Every special entry for the object is removed, then at most one listener entry; the
      // uninstall hook runs only if that removal empties the list.
      for (int i = mSpecialListeners.size(); --i >= 0; ) {
        if (mSpecialListeners.get(i) == object) {
          mSpecialListeners.remove(i);
        }
      }
      for (int i = mListeners.size(); --i >= 0; ) {
        if (mListeners.get(i) == object) {
          mListeners.remove(i);
          if (mListeners.isEmpty()) {
            uninstallListener();
          }
          return true;
        }
      }
      return false;
    }
  }

  @Override
  public void clear() {
    synchronized (mListeners) {
      if (mClosed) {
        return;
      }
      if (!mListeners.isEmpty()) {
        // With a, b and special s registered, the list becomes [s] and no hook runs; with no
        // specials the list empties and uninstallListener fires.
        mListeners.retainAll(mSpecialListeners);
        if (mListeners.isEmpty()) {
          uninstallListener();
        }
      }
    }
  }

  @Override
  public boolean addAll(Collection<? extends T> collection) {
    boolean modified = false;
    for (T object : collection) {
      if (add(object)) {
        modified = true;
      }
    }
    return modified;
  }

  @Override
  public boolean contains(Object object) {
    synchronized (mListeners) {
      for (T listener : mListeners) {
        if (listener == object) {
          return true;
        }
      }
      return false;
    }
  }

  @Override
  public boolean containsAll(Collection<?> collection) {
    synchronized (mListeners) {
      for (Object object : collection) {
        if (!contains(object)) {
          return false;
        }
      }
      return true;
    }
  }

  @Override
  public boolean isEmpty() {
    return mListeners.isEmpty();
  }

  @Override
  public boolean removeAll(Collection<?> collection) {
    synchronized (mListeners) {
      boolean modified = false;
      for (Object object : collection) {
        if (remove(object)) {
          modified = true;
        }
      }
      return modified;
    }
  }

  @Override
  public boolean retainAll(Collection<?> collection) {
    synchronized (mListeners) {
      boolean modified = false;
      // Walks backward so removals don't shift unvisited indices; a listener stays if the
      // collection holds it by identity or it is special, and going through remove keeps the hook
      // in step.
      for (int i = mListeners.size(); --i >= 0; ) {
        T listener = mListeners.get(i);
        boolean keep = false;
        for (Object object : collection) {
          if (object == listener) {
            keep = true;
            break;
          }
        }
        if (!keep) {
          for (T special : mSpecialListeners) {
            if (special == listener) {
              keep = true;
              break;
            }
          }
          if (!keep) {
            remove(listener);
            modified = true;
          }
        }
      }
      return modified;
    }
  }

  @Override
  public int size() {
    return mListeners.size();
  }

  @Override
  public Object[] toArray() {
    return mListeners.toArray();
  }

  @Override
  public <E>E[] toArray(E[] array) {
    return mListeners.toArray(array);
  }

  /**
   * After closing, adds and removals are ignored and all listeners are dropped.
   * If clearListeners is true, the listeners are cleared first.
   */
  public void close(boolean clearListeners) {
    // Specials are dropped first, so clear() keeps nothing and fires the uninstall hook if the
    // list was non-empty; with clearListeners false the list is emptied without the hook.
    synchronized (mListeners) {
      mSpecialListeners.clear();
      if (clearListeners) {
        clear(); // this calls uninstallListener
      }
      mListeners.clear();
      mClosed = true;
    }
  }

  /**
   * Calls the callback for each listener, logging any exception it throws.
   */
  public void invokeForAll(Callback<? super T> callback) {
    for (T listener : mListeners) {
      try {
        callback.execute(listener);
      } catch (Exception e) {
        Log.w(TAG, "exception in callback", e);
      }
    }
  }

  public void invokeOnUiThread(final Callback<? super T> callback) {
    // Nothing is posted when there are no listeners; otherwise the runnable dispatches to whoever
    // is registered when it runs, not when it was posted.
    if (!mListeners.isEmpty()) {
      ThreadUtils.runOnUiThread(
        new Runnable() {
          public void run() {
            invokeForAll(callback);
          }
        },
        false
      );
    }
  }

  /**
   * Called when the first listener is added. Default does nothing.
   */
  protected void installListener() {
  }

  /**
   * Called when the last listener removed. Default does nothing.
   */
  protected void uninstallListener() {
  }

}
