/*
 * Base for dialog fragments that find their style, layout and view ids by resource name at runtime
 * rather than through R constants. onCreate applies the named style, onCreateView inflates the
 * named layout, and onViewCreated then passes the view to initView. The window helpers go through
 * getDialog().getWindow(), so they work only once the dialog exists.
 */
package com.ixtalor.sdk.core.base;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract String getLayoutResName();

    protected abstract String dialogStyle();

    protected abstract void initView(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An unknown style name resolves to 0, and setStyle then leaves the theme unset.
        setStyle(STYLE_NORMAL, getResId(dialogStyle(), "style"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getResId(getLayoutResName(), "layout"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    protected View findViewById(View view, String idName) {
        return view.findViewById(getResId(idName, "id"));
    }

    protected void setDialogWidthAndHeight(int width, int height) {
        getDialog().getWindow().setLayout(width, height);
    }

    protected void setGravity(int gravity) {
        getDialog().getWindow().setGravity(gravity);
    }

    private int getResId(String name, String type) {
        // Names resolve in the host activity's package, so the fragment must be attached, and an
        // unknown name yields 0.
        return getResources().getIdentifier(name, type, getActivity().getPackageName());
    }
}
