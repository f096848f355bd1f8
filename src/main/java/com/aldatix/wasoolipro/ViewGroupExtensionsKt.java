package com.aldatix.wasoolipro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

public final class ViewGroupExtensionsKt {
    public static final View inflate(ViewGroup inflate, int layoutRes, boolean attachToRoot) {
        Intrinsics.checkNotNullParameter(inflate, "$this$inflate");
        // This group is the parent so its layout params apply even when attachToRoot is false.
        View v = LayoutInflater.from(inflate.getContext()).inflate(layoutRes, inflate, attachToRoot);
        Intrinsics.checkNotNullExpressionValue(v, "LayoutInflater.from(cont…outRes,this,attachToRoot)");
        return v;
    }
}
