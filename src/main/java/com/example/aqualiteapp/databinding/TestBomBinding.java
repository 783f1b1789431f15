/*
 * Binds the test_bom layout, whose root LinearLayout is the only view it references, so bind only
 * has to check and cast the root.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.aqualiteapp.R;

/**
 * ViewBinding class for test_bom layout.
 * Generated from @layout/test_bom
 */
public final class TestBomBinding implements ViewBinding {
    
    @NonNull
    private final LinearLayout rootView;
    
    private TestBomBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }
    
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
    
    @NonNull
    public static TestBomBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the caller must place the returned root in
        // a hierarchy.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static TestBomBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates against parent so its layout params apply, but attaches only when asked;
        // attachToParent true with a null parent throws from addView.
        View root = inflater.inflate(R.layout.test_bom, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static TestBomBinding bind(@NonNull View rootView) {
        // The explicit check gives a NullPointerException naming the argument rather than a
        // failure inside the constructor; a non-null root that is not a LinearLayout then fails
        // the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new TestBomBinding((LinearLayout) rootView);
    }
}
