/*
 * Shows a comfort message as an overlay window that slides down at the top of the screen, hides it
 * again after a display window, and opens the full message in a dialog on tap. lastPanelTime and
 * currentMessage are static, so the timing and the last shown message carry over between
 * instances. showPanel waits 300 ms, checks shouldShowPanel, adds the panel, records the time and
 * schedules the hide. A panel is shown the first time, after a new message resets the timer, or
 * again within 4000 of the previous showing.
 */
package it.lorravio.ui.support;

import org.apache.commons.lang3.StringUtils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import it.lorravio.LorraVioApplication;
import it.lorravio.fragment.dialog.ComfortDialogFragment;
import it.lorravio.model.ComfortMessageBean;
import it.lorravio.model.MessaggioConforto;
import it.obtazo.R;
import it.openreply.qmaplibrary.handler.AppStateHandler;
import it.openreply.qmaplibrary.utils.DateUtils;
import it.openreply.qmaplibrary.utils.Utils;

public class ComfortPanel
{
	/**
	 * Read from the application resources when the class loads, so LorraVioApplication.context()
	 * must already be available.
	 */
	private static final long animDuration = LorraVioApplication.context().getResources().getInteger(R.integer.comfort_panel_anim_duration);
	private static final int panelHeight = LorraVioApplication.context().getResources().getDimensionPixelSize(R.dimen.comfort_panel_height);
	/**
	 * Time of the last showing, in DateUtils.now() units. 0 means never shown, or reset because a
	 * new message arrived.
	 */
	private static long lastPanelTime;
	/**
	 * Set by createPanelView. isNewMessage compares incoming messages with it.
	 */
	private static MessaggioConforto currentMessage = null;
	private FragmentActivity activity;
	private WindowManager windowManager;
	private View panelView;
	/**
	 * Created on the thread that builds the panel. All delayed show, hide and re-enable steps run
	 * there.
	 */
	private Handler handler;


	public ComfortPanel(Activity activity)
	{
		// The activity must be a FragmentActivity, or this cast throws.
		this.activity = (FragmentActivity) activity;
		handler = new Handler();

		windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);

		dismiss();
	}

	public void dismiss()
	{
		hidePanel(true);
	}

	public void showPanel(final ComfortMessageBean message)
	{
		// A message whose lastUpdate differs from the last one displayed counts as a first
		// showing: lastPanelTime is reset to 0 before the panel is scheduled.
		if (hasMessage(message) && isNewMessage(message.getFirst(), currentMessage))
		{
			lastPanelTime = 0;
		}
		// comfort panel delay
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// The check runs after the delay, not at post time, so it sees lastPanelTime as it
				// is by then.
				if (shouldShowPanel(message))
				{
					addPanelView(message, lastPanelTime != 0);

					// Recorded after the panel is added, so remainingPanelTime called next returns
					// close to the full 4000.
					lastPanelTime = DateUtils.now();

					// auto-hide the panel once its display time is over
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							hidePanel(false);
						}
					}, remainingPanelTime());
				}
			}
		}, 300);
	}

	/**
	 * With a message, the view gets the click handler and is shown. Without one it is hidden and
	 * keeps any old listener.
	 */
	public void bindPanelClick(final View view, final ComfortMessageBean bean, final String messageKey)
	{
		if (hasMessage(bean))
		{
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					LorraVioApplication.getInstance().getTracker().trackComfortMessageTap(messageKey);
					// Disables the view for 1000 ms so a fast second tap cannot stack a second
					// dialog.
					v.setEnabled(false);
					ComfortDialogFragment.newInstance(bean).show(activity.getSupportFragmentManager(), ComfortDialogFragment.TAG);
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							v.setEnabled(true);
						}
					}, 1000);
				}
			});
			view.setVisibility(View.VISIBLE);
		}
		else
		{
			view.setVisibility(View.GONE);
		}
	}

	public void addPanelView(final ComfortMessageBean message, boolean disableAnimation)
	{
		// Removes any current panel at once, so at most one overlay window belongs to this
		// instance.
		removePanel();
		panelView = createPanelView(message);

		// 'type' param shall be one of WindowManager.LayoutParams.TYPE_...
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;
		windowManager.addView(panelView, params);

		// a click on the panel removes it and opens the full message
		panelView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						removePanel();
						// The panel is removed either way. The dialog opens only while the app is
						// in the foreground.
						if (AppStateHandler.isApplicationInForeground())
						{
							ComfortDialogFragment.newInstance(message).show(activity.getSupportFragmentManager(), ComfortDialogFragment.TAG);
						}
					}
				});
			}
		});

		// slide the panel in
		ObjectAnimator anim = ObjectAnimator.ofFloat(panelView, "translationY", -panelHeight, 0f);
		// Compares against the previous showing, because showPanel updates lastPanelTime only
		// after this call. A panel that follows within 4000 appears without the slide.
		anim.setDuration(wasShownRecently() ? 0 : animDuration);
		anim.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animator)
			{
				panelView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animator)
			{
			}

			@Override
			public void onAnimationCancel(Animator animator)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animator)
			{
			}
		});

		anim.start();
	}

	public void hidePanel(boolean disableAnimation)
	{
		if (panelView != null)
		{
			// Remembers which panel this animation hides. If a newer panel replaced it before the
			// end, the callback leaves the new one in place.
			final View hidingView = panelView;
			// slide the panel out
			ObjectAnimator anim = ObjectAnimator.ofFloat(panelView, "translationY", 0f, -panelHeight);
			anim.setDuration(animDuration);
			anim.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animator)
				{
				}

				@Override
				public void onAnimationEnd(Animator animator)
				{
					if (panelView != null && panelView == hidingView)
					{
						windowManager.removeView(panelView);
						panelView = null;
					}
				}

				@Override
				public void onAnimationCancel(Animator animator)
				{
				}

				@Override
				public void onAnimationRepeat(Animator animator)
				{
				}
			});

			anim.start();
		}
	}

	/**
	 * Immediate removal with no animation. Calling it with no panel does nothing.
	 */
	public void removePanel()
	{
		if (panelView != null)
		{
			windowManager.removeView(panelView);
			panelView = null;
		}
	}

	private View createPanelView(final ComfortMessageBean bean)
	{
		View panel = LayoutInflater.from(activity).inflate(it.lorravio.truck.R.layout.view_comfort_panel, null);

		// The bean must have a non-null first message. shouldShowPanel checks this before the
		// panel is created.
		final MessaggioConforto msg = bean.getFirst();
		currentMessage = msg;

		TextView title = TextView.class.cast(panel.findViewById(it.lorravio.truck.R.id.comfort_message_panel_title));
		// defaultString turns a null title into an empty one. fromHtml(...).toString() keeps only
		// the text, so the markup is dropped.
		title.setText(Html.fromHtml(StringUtils.defaultString(msg.getTitle())).toString());
		TextView description = TextView.class.cast(panel.findViewById(it.lorravio.truck.R.id.comfort_message_panel_description));
		description.setText(Html.fromHtml(StringUtils.defaultString(msg.getDescription())).toString());

		return panel;
	}

	private static boolean hasMessage(ComfortMessageBean bean)
	{
		if (bean != null && bean.getFirst() != null)
		{
			return true;
		}
		return false;
	}

	// SHOW IF:
	// first time OR it's been shown recently
	private static boolean shouldShowPanel(ComfortMessageBean bean)
	{
		return hasMessage(bean) && (lastPanelTime == 0 || wasShownRecently());
	}

	private static boolean wasShownRecently()
	{
		// True only within 4000 of the last showing. With lastPanelTime 0, this is false for any
		// current time of 4000 or more.
		return DateUtils.now() - lastPanelTime < 4000;
	}

	/**
	 * Returns 4000 when there was no earlier showing. Otherwise it returns the rest of the 4000
	 * window, but at least 1000. For example, a panel shown 3500 ago gives 500, which is raised to
	 * 1000.
	 */
	private static long remainingPanelTime()
	{
		Utils.d("cmH", "remainingPanelTime -> mLastPanelTimeMillis: " + lastPanelTime);
		if (lastPanelTime == 0)
		{
			return 4000;
		}
		long remaining = 4000 - (DateUtils.now() - lastPanelTime);
		Utils.d("cmH", "remainingPanelTime: " + remaining);
		return Math.max(1000, remaining);
	}

    /**
     * Needs both messages. With no current message, nothing is new, so the very first message does
     * not reset lastPanelTime.
     */
    private static boolean isNewMessage(MessaggioConforto newMsg, MessaggioConforto currentMsg){
        if(null != newMsg && null != currentMsg)
            if(newMsg.getLastUpdate() != currentMsg.getLastUpdate())
                return true;
        return false;
    }
}
