/*
 * Walks a view tree depth first, clearing each view's background and, for image views, also the
 * image; a null view ends that branch.
 */
package com.solrodex.sgp.f;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Activity終了前にビューの画像を解放する.
 */
public class ViewUtil {
	public static void releaseDrawables(View view) {
		if (view == null) {
			return;
		}
		view.setBackground(null);
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				releaseDrawables(group.getChildAt(i));
			}
		}
	}
}
