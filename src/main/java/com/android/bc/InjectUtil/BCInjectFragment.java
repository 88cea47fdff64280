/*
 * Builds a fragment's view at run time from annotations, using reflection. onCreateView inflates
 * the class's ContentView layout. onViewCreated then fills the FindView fields and hooks OnClick
 * and OnLongClick methods to their views, in that order, so the fields hold their views before any
 * click can arrive.
 */
package com.android.bc.InjectUtil;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.component.BCFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * A fragment whose view, views and listeners come from its annotations: {@link ContentView} on
 * the class, {@link FindView} on fields, {@link OnClick} and {@link OnLongClick} on methods.
 */
public class BCInjectFragment extends BCFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The annotation is read from the concrete subclass. Without ContentView, BCFragment's own
        // onCreateView decides the view.
        ContentView contentView = getClass().getAnnotation(ContentView.class);
        if (contentView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(contentView.value(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both steps look views up in the inflated layout, so they can only run once it exists,
        // here rather than in onCreateView.
        injectViews(view);
        injectListeners(view);
    }

    private void injectViews(View root) {
        // getDeclaredFields returns only the subclass's own fields, of any visibility, and no
        // inherited ones, so setAccessible is needed for private fields. An id missing from the
        // layout leaves the field null.
        for (Field field : getClass().getDeclaredFields()) {
            FindView findView = field.getAnnotation(FindView.class);
            if (findView == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(this, root.findViewById(findView.value()));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private void injectListeners(View root) {
        // A method may carry both annotations, even on different ids, and one proxy listener
        // serves both. An id not found in the layout is skipped silently.
        for (Method method : getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            OnLongClick onLongClick = method.getAnnotation(OnLongClick.class);
            if (onClick == null && onLongClick == null) {
                continue;
            }
            method.setAccessible(true);
            final View.OnClickListener listener = createClickListener(method);
            if (onClick != null) {
                View view = root.findViewById(onClick.value());
                if (view != null) {
                    view.setOnClickListener(listener);
                }
            }
            if (onLongClick != null) {
                View view = root.findViewById(onLongClick.value());
                if (view != null) {
                    // The annotated method returns nothing: a long click it handles is consumed.
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            listener.onClick(v);
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * The proxy implements OnClickListener, and its calls go to ListenerInvocationHandler, which
     * is given this fragment and a map from the interface method name onClick to the annotated
     * method.
     */
    private View.OnClickListener createClickListener(Method method) {
        Map<String, Method> methodMap = new HashMap<>();
        methodMap.put("onClick", method);
        return (View.OnClickListener) Proxy.newProxyInstance(View.OnClickListener.class.getClassLoader(),
                new Class[]{View.OnClickListener.class}, new ListenerInvocationHandler(this, methodMap));
    }
}
