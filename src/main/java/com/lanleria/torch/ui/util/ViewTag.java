/*
 * Gives list rows a holder object stored as the root view's tag and created by reflection from the
 * subclass's no-argument constructor, which may be protected because it is made accessible. One
 * shared inflater built from the application instance serves every holder, and rows are inflated
 * with no parent.
 */
package com.lanleria.torch.ui.util;

import android.view.LayoutInflater;
import android.view.View;

import com.lanleria.torch.TorchApplication;

import java.lang.reflect.Constructor;

/**
 * View holder that owns its row: the constructor inflates {@link #getLayoutId()} and tags the
 * root view with the holder, so subclasses may look up their views in field initialisers.
 * Instances come from {@link #recycleView(Class, View)}, which reuses the holder of a convert view
 * of the same class.
 */
public abstract class ViewTag {

    protected static final LayoutInflater inflater = LayoutInflater.from(TorchApplication.instance);

    private final View view;

    protected ViewTag() {
        // Runs before subclass field initialisers, so getLayoutId must not depend on subclass
        // fields; this order is what lets those initialisers call getView(int).
        view = inflater.inflate(getLayoutId(), null);
        view.setTag(this);
    }

    protected abstract int getLayoutId();

    public View getView() {
        return view;
    }

    protected View getView(int id) {
        return view.findViewById(id);
    }

    /**
     * Returns the holder of convertView when it is of the given class, else a new holder with a
     * newly inflated view.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewTag> T recycleView(Class<T> tagClass, View convertView) {
        // An exact class match is needed: a holder of a subclass is not reused for its parent
        // class, and a convert view with any other tag gets a freshly inflated replacement.
        if (convertView != null && convertView.getTag() != null && convertView.getTag().getClass() == tagClass) {
            return (T) convertView.getTag();
        }
        try {
            Constructor<T> constructor = tagClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create view tag " + tagClass.getSimpleName(), e);
        }
    }
}
