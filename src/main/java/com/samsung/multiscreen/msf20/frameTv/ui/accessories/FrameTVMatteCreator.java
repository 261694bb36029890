/*
 * Turns a matte id of the form style_color into a tinted drawable for the preview. getMatte checks
 * and splits the id and looks up the color in FrameTVConstants.mMatteColorMap. generateMatte then
 * maps the style to one of six base resources. generateColorMatte tints a mutated copy and caches
 * it per color in that style's SparseArray, so repeat requests return the same Drawable instance.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.accessories;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.utils.Log;

public class FrameTVMatteCreator {

    /**
     * A matte in this color is returned without a color filter.
     */
    private static final int COLOR_STANDARD_VALUE =
        FrameTVConstants.mMatteColorMap.get("polar");
    private static SparseArray<Drawable> mModernMatteSparseArray = new SparseArray<>();
    private static SparseArray<Drawable> mShadowboxMatteSparseArray = new SparseArray<>();
    private static SparseArray<Drawable> mPanoramicMatteSparseArray = new SparseArray<>();
    private static SparseArray<Drawable> mTriptychMatteSparseArray = new SparseArray<>();
    private static SparseArray<Drawable> mMixedMatteSparseArray = new SparseArray<>();
    private static SparseArray<Drawable> mSquaresMatteSparseArray = new SparseArray<>();
    private static final String TAG = "FrameTVMatteCreator";

    public static Drawable getMatte(String selectedMatteId) {
        if (selectedMatteId == null || selectedMatteId.isEmpty()) {
            Log.e(TAG, "matteId is null or empty");
            return null;
        }
    Log.d(TAG,"FrameTVMatteCreator - matte Id :" + selectedMatteId);
        // Splits on a literal underscore. Java drops trailing empty parts, so modern_ gives one
        // part and is rejected below, while _polar gives two and fails the emptiness check; none
        // has no underscore and also returns null.
        String[] arrayMatte =  selectedMatteId.split("\\_");

    if (arrayMatte.length != 2) {
     Log.i(TAG, "wrong matte id : " + selectedMatteId);
     return null;
    }

    boolean isMatteValid = (arrayMatte[0] != null) && (!arrayMatte[0].isEmpty()) &&
                           (arrayMatte[1] != null) &&  (!arrayMatte[1].isEmpty());

    if (!isMatteValid) {
     Log.e(TAG,"Wrong Matte Id");
     return null;
    }

       // An unknown color name returns null before the lookup below.
       if (!FrameTVConstants.mMatteColorMap.containsKey (arrayMatte[1])) {
       Log.i(TAG,"matteId is not present hence crash  occurs");
      return  null;
       }

    return generateMatte(arrayMatte[0], FrameTVConstants.mMatteColorMap.get(arrayMatte[1]));
    }

    /**
     * Maps the style name to an index and the index to a builder; an unrecognised style leaves -1
     * and returns null. A null matteId would throw in the string switch, which getMatte prevents.
     */
    public static Drawable generateMatte(String matteId, int color){
        int matteIdInt = -1;
    switch (matteId) {
      case "shadowbox" :
    matteIdInt = 1;
    break;

      case "modern" :
    matteIdInt = 0;
    break;

      case "panoramic" :
    matteIdInt = 2;
    break;

      case "triptych" :
    matteIdInt = 3;
    break;

      case "mix" :
    matteIdInt = 4;
    break;

      case "squares" :
    matteIdInt = 5;
    break;

    }
        switch (matteIdInt) {
             case 0:
                        return getModernMatte(color);

             case 1:
                        return getShadowboxMatte(color);

             case 2:
                        return getPanoramicMatte(color);

             case 3:
                        return gettTriptychMatte(color);

             case 4:
                      return getMixedMatte(color);


             case 5:
                        return getsquaresMatte(color);
           default:
                       return null;

        }
        }

  private static Drawable getModernMatte(int color) {
    return  generateColorMatte(color, R.drawable.modern_polar, mModernMatteSparseArray);
  }

  private static Drawable getShadowboxMatte(int color) {
    return generateColorMatte(color, R.drawable.shadowbox_polar, mShadowboxMatteSparseArray);
  }

  private static Drawable getPanoramicMatte(int color) {
    return generateColorMatte(color, R.drawable.panoramic_polar, mPanoramicMatteSparseArray);
  }

  private static Drawable gettTriptychMatte(int color) {
    return generateColorMatte(color, R.drawable.triptych_polar, mTriptychMatteSparseArray);
  }

  private static Drawable getMixedMatte(int color) {
    return generateColorMatte(color, R.drawable.select_mix_polar, mMixedMatteSparseArray);
  }

  private static Drawable getsquaresMatte(int color) {
    return generateColorMatte(color, R.drawable.select_squares_polar, mSquaresMatteSparseArray);
  }

  /**
   * Returns the cached drawable for this style and color if present, otherwise builds, tints and
   * caches it; any exception yields null.
   */
  private static Drawable generateColorMatte(int selectedColor, int colorDefaultResourceId, SparseArray<Drawable> colorArray) {

    Log.d(TAG,"Selected Matte color : " + selectedColor + ", COLOR_STANDARD_VALUE : " + COLOR_STANDARD_VALUE);

    try {
     // Zero is treated as white, so both share one cache entry.
     if (selectedColor == FrameTVConstants.INT_ZERO) {
     selectedColor = Color.WHITE;
     }

     if (colorArray.get(selectedColor) != null) {
        return   colorArray.get(selectedColor);
      }

                  Resources resources = SmartViewApplication.getInstance().getResources();
                  // mutate gives this drawable its own state, so the color filter does not spread
                  // to other drawables from the same resource.
                  Drawable drawable = resources.getDrawable(colorDefaultResourceId).mutate();

                  if (! (drawable instanceof Drawable)) {
                         Log.e(TAG, "Wrong Bitmap format");
                         return null;
                   }

                  // MULTIPLY scales each channel of the base image by the chosen color, so white
                  // areas take that color and darker areas stay dark.
                  if (selectedColor != COLOR_STANDARD_VALUE) {
                  PorterDuffColorFilter colorFilter =
                        new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY);
                 drawable.setColorFilter(colorFilter);
                  }

                  // Cached by color in this style's array; later calls hand out this same object.
                  colorArray.put(selectedColor, drawable);

        return colorArray.get(selectedColor);

       } catch (Exception e) {
       e.printStackTrace();
       }
     return null;
  }
   }
