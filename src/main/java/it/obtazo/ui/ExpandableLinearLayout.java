package it.obtazo.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * Componente di layout che aggiunge la possibilità di
 * espandere un layout di tipo LinearLayout
 * 
 *
 */
public class ExpandableLinearLayout extends LinearLayout {

	/**
	 * Always this view: every animation resizes the layout itself through this reference.
	 */
	LinearLayout contentLayout = this;
	
	/**
	 * -1 means no expansion height yet. The first pre-draw pass then measures the content. Any
	 * value >= 0 skips that measuring.
	 */
	private int mCustomExpandableHeight = -1;

	private ExpandableLinearLayoutListener mListener;
	
	/**
	 * Opening animator. It stays null until setCustomExpandableHeight runs, either explicitly, from
	 * the first pre-draw, or from an earlier expand().
	 */
	ValueAnimator mAnimator;
	
	public ExpandableLinearLayout(Context context) {
		super(context);
		measureLayout();
	}

	public ExpandableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		measureLayout();
	}
	
	public interface ExpandableLinearLayoutListener {
		/**
		 * Metodo invocato durante l'apertura del layout
		 */
		void onOpen();
		/**
		 * Metodo invocato all'apertura completata del layout
		 */
		void onOpened();
		/**
		 * Metodo invocato alla chiusura del layout
		 */
		void onClose();
		/**
		 * Metodo invocato a chiusura avvenuta del layout
		 */
		void onClosed();
	}
	
	/**
	 * Listener semplice non gestisce ne eventi in entrata ne eventi in chiusura
	 */
	public static class SimpleExpandableLinearLayoutListener implements ExpandableLinearLayoutListener {
		@Override
		public void onOpen() {}
		
		@Override
		public void onOpened() {}
		
		@Override
		public void onClose() {}
		
		@Override
		public void onClosed() {}
	}
	
	/**
	 * Metodo usato per impostare il listener del componente
	 * @param listener
	 */
	public void setExpandableLinearLayoutListener(ExpandableLinearLayoutListener listener) {
		mListener = listener;
	}

	private void measureLayout() {
		// Measuring is deferred to just before the first draw, when the view is attached and its
		// children are inflated.
		contentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {

				// Removed on the first call, so the measurement runs once per view.
				contentLayout.getViewTreeObserver().removeOnPreDrawListener(this);

				/**
				 * nel caso non sia mai stata impostata una altezza personalizzata per l'espansione
				 * vado ad utilizzare quella del layout
				 */
				if (mCustomExpandableHeight < 0) {
					
					// UNSPECIFIED in both directions yields the natural content height, not
					// limited by the parent or by the current layout height.
					int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);

					contentLayout.measure(widthSpec, heightSpec);

					setCustomExpandableHeight(contentLayout.getMeasuredHeight());

				}
				// Returning true lets the current frame be drawn.
				return true;
			}
		});
	}

	/**
	 * Rebuilds the opening animator from 0 to the given height in px. If this is called before the
	 * first draw, automatic measuring is skipped.
	 */
	public void setCustomExpandableHeight(int customExpandableHeight) {
		mCustomExpandableHeight = customExpandableHeight;
		/** 
		 * creo l'animatore per l'apertura
		 */
		mAnimator = slideAnimator(0, customExpandableHeight);
		// Opening takes 800 ms. The null interpolator below makes the height grow linearly.
		mAnimator.setDuration(800L);
		/**
		 * in questo caso non uso nessun interpolatore
		 */
		mAnimator.setInterpolator(null);
	}

	/**
	 * Chiamata per effettuare l'espansione del componente
	 */
	public void expand() {

		// Before the first draw the animator is built here, from the content's natural height.
		if (mAnimator == null) {
			contentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			setCustomExpandableHeight(contentLayout.getMeasuredHeight());
		}

		// Made visible before animating, so each height step is drawn as it happens.
		contentLayout.setVisibility(VISIBLE);

		/**
		 * Blocco di codice per la comunicazione all'esterno del componente sullo stato 
		 * di apertura in corso
		 */
		mAnimator.removeAllListeners();
		mAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationCancel(Animator animation) {}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (mListener != null) {
						mListener.onOpened();
					}
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationStart(Animator animation) {
					if (mListener != null) {
						mListener.onOpen();
					}
				}
		});
		mAnimator.start();
	}

	/**
	 * Metodo chiamato per effettuare la chiusura del componente
	 */
	public void collapse() {
		// Starts from the current on-screen height, so collapsing mid-opening shrinks from
		// wherever it is.
		if (this.mAnimator != null) {
			this.mAnimator.removeAllListeners();
			this.mAnimator.cancel();
		}
		final int initialHeight = contentLayout.getHeight();

		// A new animator on every call. Any running opening animation is cancelled above.
		ValueAnimator mAnimator = slideAnimator(initialHeight, 0);
		mAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationEnd(Animator animator) {
				// Set to GONE only once the height has reached 0, so the whole shrink stays
				// visible.
				contentLayout.setVisibility(View.GONE);
				if (mListener != null) {
					mListener.onClosed();
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationStart(Animator animator) {

				if (mListener != null) {
					mListener.onClose();
				}
			}
		});
		mAnimator.start();
	}

	/**
	 * Each animated value is written to layoutParams.height in px. For example, 0 to 300 ends with
	 * the layout 300 px high.
	 */
	private ValueAnimator slideAnimator(int start, int end) {
		
		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = (Integer) valueAnimator.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = contentLayout
						.getLayoutParams();
				layoutParams.height = value;
				contentLayout.setLayoutParams(layoutParams);
			}
		});
		return animator;
	}

}
