package com.branefen.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;

/**
 * The floating user-centre button, in a window of its own over the game. A few seconds after it
 * shows it fades to half, until it is hidden.
 */
public class FloatView extends Button {
	private static final long FADE_DELAY_MS = 3000;
	private final Runnable fade = new Runnable() {
		@Override
		public void run() {
			setAlpha(0.5f);
		}
	};

	public FloatView(Context context, WindowManager.LayoutParams params) {
		super(context);
		setText("User Center");
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF1E88E5);
		// Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions
		// take TYPE_PHONE.
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		// Not focusable, so keys and the keyboard still reach the game underneath.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Queued from construction, so call cancelDelayedTask when hiding or the fade may still
		// apply.
		postDelayed(fade, FADE_DELAY_MS);
	}

	public void cancelDelayedTask() {
		removeCallbacks(fade);
	}
}
