package com.example.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

/**
 * Density conversions and text sizes.
 */
public class UtilDensity {

	/**
	 * dp to pixels, rounded to the nearest pixel.
	 */
	public static int dp2px(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Sets the hint text at its own size in sp, leaving the size of typed text as it is.
	 */
	public static void setEditTextHintSize(EditText editText, String hint, int sp) {
		SpannableString ss = new SpannableString(hint);
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(sp, true);
		ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.setHint(new SpannedString(ss));
	}
}
