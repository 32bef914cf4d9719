/*
 * A Robolectric shadow for Toast. makeText is replaced to build a TextView with id
 * android.R.id.message holding the text and set it as the toast's view. show reads the text back
 * from that view into the static shown, then hands over to the regular shadow.
 */
package com.drasalor;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's Toast.makeText leaves the view null; the app targets SDK 22, where a text toast
 * carries a view holding its text (MyToast passes that view on), so this gives it one. It also
 * keeps the text a toast has when shown: MyToast reuses one toast and swaps its view.
 */
@Implements(Toast.class)
public class TextToast extends ShadowToast {

	/** The text of the toast shown last, or null. */
	static String shown;

	@RealObject
	private Toast toast;

	@Implementation
	protected void show() {
		// The text is read from the view at show time rather than at makeText, because the view
		// may have been swapped since. A toast whose view has no TextView with this id fails here.
		shown = ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
		super.show();
	}

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = new Toast(context);
		TextView view = new TextView(context);
		view.setId(android.R.id.message);
		view.setText(text);
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}

	@Implementation
	protected static Toast makeText(Context context, int resId, int duration) {
		// The resource text is resolved first, so resource toasts take the same path and also get
		// a view.
		return makeText(context, context.getResources().getText(resId), duration);
	}
}
