/*
 * Inflates a layout resource using the given parent's context and parent, fails fast on a null
 * parent or a null result, and returns the view.
 */
package com.aldatix.wasoolipro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

public final class ViewGroupExtensionsKt {
    public static final View inflate(ViewGroup parent, int layoutRes, boolean attachToRoot) {
        Intrinsics.checkNotNullParameter(parent, "$this$inflate");
        // With attachToRoot true, inflate returns the parent itself rather than the root of the
        // new layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, attachToRoot);
        Intrinsics.checkNotNullExpressionValue(view, "LayoutInflater.from(cont…outRes,this,attachToRoot)");
        return view;
    }
}
