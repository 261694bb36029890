/*
 * Turns results from the native library's async callback into typed values for an AsyncListener.
 * resultCallback maps the native integer code with MediaControlResult.toResult. It runs the
 * subclass's toResult only when that code is SUCCESS. It then passes the code and the converted
 * data (null otherwise) to notifyResult, which removes the handler from the shared pending map and
 * tells the listener at most once. Each nested subclass supplies one conversion from the native
 * type T to the public type DATA, and several fall back to null or a default value when conversion
 * fails.
 */
package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_nmc_async_resultListenerInterface;
import com.pv.util.Log;
import com.pv.util.TextUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;

/**
 * Handles an async result from the C library. The result is converted with
 * {@link #toResult(Object)} and passed on via
 * {@link AsyncHandlerBase#notifyResult(MediaControlResult, Object)}.
 * 
 * @param <T>
 *            The data type used by the C library.
 * @param <DATA>
 *            The result type exposed in the public API.
 */
abstract class AsyncHandler<T, DATA> extends AsyncHandlerBase<DATA> implements
        tm_nmc_async_resultListenerInterface<T> {

    AsyncHandler(AsyncListener<? super DATA> listener) {
        super(listener);
    }

    /**
     * Called only after a SUCCESS code; it may throw, because resultCallback logs the exception
     * and still reports SUCCESS, just with null data.
     */
    abstract DATA toResult(T result);

    @Override
    public void resultCallback(int id, int seq, T result, int r) {
        try {
            MediaControlResult mcr = MediaControlResult.toResult(r);
            DATA resultData = null;
            if (mcr == MediaControlResult.SUCCESS) {
                // Translate the result from the C library because it
                // successfully finished.
                // Here we can be a bit more lenient: the operation is not
                // treated as failed if the result object cannot be created
                // properly.
                try {
                    resultData = toResult(result);
                } catch (Exception e) {
                    Log.w(TAG, "Could not convert result: " + result, e);
                }
            }
            // Runs for every code, so a failed operation still reaches the listener with null
            // data; notifyResult clears the listener, so a repeated callback for this handler
            // reaches no one.
            notifyResult(mcr, resultData);
        } catch (Exception e) {
            // We catch and log all exceptions so none reach the C code.
            Log.w(TAG, "Exception in resultCallback", e);
        }
    }

    static class NullHandler extends AsyncHandler<Object, Object> {

        @SuppressWarnings("unchecked")
        NullHandler(AsyncListener<?> listener) {
            // The unchecked cast accepts a listener of any data type; that is sound because
            // toResult returns null and notifyResult's other caller also passes null, so no value
            // of the wrong type is delivered.
            super((AsyncListener<? super Object>) listener);
        }

        @Override
        Object toResult(Object result) {
            return null;
        }

    }

    static class StringToIntHandler extends AsyncHandler<String, Integer> {
        StringToIntHandler(AsyncListener<? super Integer> listener) {
            super(listener);
        }

        @Override
        Integer toResult(String result) {
            Integer toResult = null;
            // Null, empty or unparseable text all give null instead of failing: "42" yields 42,
            // while "12a" throws inside and is swallowed.
            try {
                if (result != null && result.length() != 0) {
                    toResult = new Integer(result);
                }
            } catch (Exception e) {
            }
            return toResult;
        }

    }

    static class ByteArrayToSoapActionResponseHandler extends
            AsyncHandler<Object[], SoapActionResponse> {
        ByteArrayToSoapActionResponseHandler(
                AsyncListener<? super SoapActionResponse> listener) {
            super(listener);
        }

        @Override
        SoapActionResponse toResult(Object[] result) {
            // Expects exactly three elements (an Integer and two byte arrays) and any other length
            // gives null; wrong element types throw ClassCastException, which resultCallback
            // catches, so SUCCESS arrives with null data.
            if (result != null && result.length == 3) {
                try {
                    return new SoapActionResponse(
                            (Integer) result[0],
                            new String((byte[]) result[1], "UTF-8"),
                            new String((byte[]) result[2], "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

    }

    static class MetadataHandler extends AsyncHandler<Object[], String[]> {
        /**
         * Returned in place of a result whenever conversion fails; it stays null when the
         * one-argument constructor is used.
         */
        private String[] mDefaultValue;

        MetadataHandler(AsyncListener<? super String[]> listener) {
            super(listener);
            this.mDefaultValue = null;
        }

        MetadataHandler(AsyncListener<? super String[]> listener,
                String[] defaultValue) {
            super(listener);
            this.mDefaultValue = defaultValue;
        }

        @Override
        String[] toResult(Object[] result) {
            try {
                if (result == null || result.length != 2) {
                    // 2 elements: The metadata and the mime-type
                    Log.w(TAG, "Metadata handler cannot convert result "
                            + result);
                    return mDefaultValue;
                }
                // result[0] is decoded from UTF-8 bytes, while result[1] must already be a String;
                // the pair comes back as {metadata, mimetype}.
                String[] name = null;
                try {
                    String metadata = new String((byte[]) result[0],
                            "UTF-8");
                    String mimetype = (String) result[1];
                    name = new String[2];
                    name[0] = metadata;
                    name[1] = mimetype;
                } catch (UnsupportedEncodingException e) {
                    Log.v(TAG,
                            "System does not handle UTF-8 character set.", e);
                    e.printStackTrace();
                    return mDefaultValue;
                } catch (ClassCastException e) {
                    Log.v(TAG,
                            "Was not able to convert the array element properly.",
                            e);
                    return mDefaultValue;
                }
                return name;
            } catch (Throwable e) {
                Log.w(TAG, "Could not convert result", e);
                return mDefaultValue;
            }
        }

    }

    static class StringHandler extends AsyncHandler<String, String> {
        private boolean mAllowNull;

        StringHandler(AsyncListener<? super String> listener, boolean allowNull) {
            super(listener);
            this.mAllowNull = allowNull;
        }

        @Override
        String toResult(String result) {
            // The flag decides which TextUtils normalization is applied to the native string
            // before it is delivered.
            if (mAllowNull) {
                return TextUtils.toNullIfEmpty(result);
            } else {
                return TextUtils.toEmptyIfNull(result);
            }
        }
    }

    static class ConstructionHandler<FROM, TO> extends AsyncHandler<FROM, TO> {
        private Class<TO> mToClass;

        ConstructionHandler(AsyncListener<? super TO> listener, Class<TO> toClass) {
            super(listener);
            this.mToClass = toClass;
            // Rejects a null target class, so toResult can call getConstructors on mToClass
            // without checking it.
            if (toClass == null) {
                throw new NullPointerException();
            }
        }

        @Override
        TO toResult(FROM from) {
            TO result = null;
            try {
                if (from != null) {
                    Constructor<?>[] constructors = mToClass.getConstructors();
                    // Every public one-argument constructor whose parameter type accepts from is
                    // called in the order getConstructors returns, each call overwriting result;
                    // if one throws, the loop ends and the last value set is returned.
                    for (Constructor<?> constructor : constructors) {
                        @SuppressWarnings({ "unchecked", "rawtypes" })
                        Constructor<TO> con = (Constructor<TO>) constructor;
                        if (con.getParameterTypes().length != 1) {
                            continue;
                        }
                        if (!(con.getParameterTypes()[0].isInstance(from))) {
                            continue;
                        }
                        result = con.newInstance(from);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "Could not construct result from " + from, e);
            }
            return result;
        }
    }

    static class StringToBookmarkHandler extends
            AsyncHandler<String, Bookmark> {

        StringToBookmarkHandler(AsyncListener<? super Bookmark> listener) {
            super(listener);
        }

        @Override
        Bookmark toResult(String result) {
            // Null stays null. Any other string goes through Bookmark.toBookmark, which prefers a
            // well-known instance and otherwise strips a trailing ",0" when that comma is the
            // first one and sits at index 2 or later: "ab,0" becomes "ab", but "a,0" is kept.
            return Bookmark.toBookmarkOrNull(result);
        }

    }

    static class ByteArrayToStringHandler extends AsyncHandler<byte[], String> {
        ByteArrayToStringHandler(AsyncListener<? super String> listener) {
            super(listener);
        }

        @Override
        String toResult(byte[] result) {
            String toResult = null;

            // An empty array gives null rather than an empty string, the same as a null array.
            if (result != null && result.length > 0) {
                try {
                    toResult = new String(result, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            return toResult;
        }
    }

    static class IdentityHandler<T> extends AsyncHandler<T, T> {
        private T mDefaultValue;

        IdentityHandler(AsyncListener<? super T> listener) {
            super(listener);
        }

        IdentityHandler(AsyncListener<? super T> listener, T defaultValue) {
            super(listener);
            this.mDefaultValue = defaultValue;
        }

        /**
         * Only a null native result is replaced; with the one-argument constructor the default is
         * itself null, so this just passes the value through.
         */
        @Override
        T toResult(T result) {
            if (result == null) {
                return mDefaultValue;
            } else {
                return result;
            }
        }
    }
}
