/*
 * Stand-in for the QuickAction UI library (net.londatiga.android), which no registry serves: a
 * popup at an anchor view listing the action items' titles, built in code without resources.
 */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction {

	/** Told which item was tapped. */
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	/** Told when the popup closes. */
	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context context;
	private final LinearLayout track;
	private final PopupWindow window;
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	public QuickAction(Context context) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(LinearLayout.VERTICAL);
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside close the popup.
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}

	/** Adds the item's title below the ones added before. */
	public void addActionItem(final ActionItem item) {
		final int pos = track.getChildCount();
		TextView view = new TextView(context);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setTextColor(Color.BLACK);
		view.setText(item.getTitle());
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(QuickAction.this, pos, item.getActionId());
				}
				window.dismiss();
			}
		});
		track.addView(view);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	/** Shows the items below the anchor. */
	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}
}
