// Stand-in for android.support.v7.media.MediaRouteSelector (mediarouter-v7, not on Maven Central):
// the control categories a route must support.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds just the category list, unlike the real selector, which also offers asBundle, fromBundle
 * and hasControlCategory.
 */
public final class MediaRouteSelector {
    private final List<String> mControlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        mControlCategories = Collections.unmodifiableList(controlCategories);
    }

    public List<String> getControlCategories() {
        return mControlCategories;
    }

    public static final class Builder {
        private final List<String> mCategories = new ArrayList<String>();

        public Builder addControlCategory(String category) {
            if (category == null) {
                throw new IllegalArgumentException("category must not be null");
            }
            if (!mCategories.contains(category)) {
                mCategories.add(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<String>(mCategories));
        }
    }
}
