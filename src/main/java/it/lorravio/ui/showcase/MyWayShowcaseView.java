/*
 * A full-window overlay that dims everything except a circular spot around a target point and
 * places a message bubble with arrows next to that spot. The Builder creates the view from a
 * target, sets the message, radius and listener, then attaches it to the activity's decor view
 * hidden; the caller must then call show(). The showcaseX/showcaseY pair is shared by
 * dispatchDraw, which centres the gradient on it, and by layoutMessage, which uses it to choose
 * the bubble's side and margins. layoutMessage runs from posted runnables, so it runs only after a
 * layout pass has measured the message view. A tap anywhere hides the overlay and notifies the
 * dismiss listener.
 */
package it.lorravio.ui.showcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.obtazo.R;

public class MyWayShowcaseView extends RelativeLayout {


    /**
     * -1 means no position has been set yet; dispatchDraw then skips the dimming and only draws
     * the children.
     */
    private int showcaseX = -1;
    private int showcaseY = -1;

    /**
     * Radius in pixels of the clear spot. init loads it from a dimension resource, and setRadius
     * replaces it only with a positive value.
     */
    private float radius = 0.0f;
    /**
     * The gradient runs from innerColor at the centre to outerColor at the radius. CLAMP keeps
     * outerColor everywhere beyond the radius.
     */
    private int outerColor = 0xCC000000;
    private int innerColor = 0x19FFFFFF;

    private Paint paint;
    private View messageView;
    private TextView titleText;
    private TextView messageText;
    private TextView subtitleText;
    private View bottomArrow;
    private View upperArrow;

    private boolean showing;
    private float messageMargin;
    private DismissListener dismissListener;

    /**
     * Subtracted from showcaseX when the arrows' left margins are computed.
     */
    private int arrowAdjustment;

    /**
     * The target's point is read once, here. If the target moves later, the overlay does not
     * follow unless a setter is called.
     */
    public MyWayShowcaseView(Context context, ShowcaseTarget target) {
        super(context);
        init(context);
        setTarget(target);
    }

    /**
     * Layout-inflation path: no target is applied, so only the message layer draws until a
     * position is set.
     */
    public MyWayShowcaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        setFitsSystemWindowsCompat(this);
        radius = context.getResources().getDimension(R.dimen.showcase_radius);
        messageMargin = context.getResources().getDimension(R.dimen.showcase_message_margin);
        setOnClickListener(clickListener);

        // Inflated with no parent, then added as a child. It stays INVISIBLE until an arrow
        // runnable in layoutMessage reveals it, so it never flashes at its default position.
        messageView = LayoutInflater.from(context).inflate(it.lorravio.truck.R.layout.showcase_message, null);
        messageText = (TextView) messageView.findViewById(it.lorravio.truck.R.id.message);
        bottomArrow = messageView.findViewById(it.lorravio.truck.R.id.bottom_arrow);
        upperArrow = messageView.findViewById(it.lorravio.truck.R.id.upper_arrow);
        titleText = (TextView) messageView.findViewById(R.id.title);
        subtitleText =(TextView) messageView.findViewById(it.lorravio.truck.R.id.subtitle);

        if(messageView.getParent() == null){
            addView(messageView);
        }
        messageView.setVisibility(View.INVISIBLE);
        // Posted so it runs after layout, when getMeasuredWidth/Height and the message view's
        // measured height are non-zero. Otherwise layoutMessage returns early.
        messageView.post(new Runnable() {
            @Override
            public void run() {
                layoutMessage(getMeasuredWidth(), getMeasuredHeight());
            }
        });
    }


    /**
     * Makes the overlay respect system window insets. Below Ice Cream Sandwich the call is
     * skipped.
     */
    public void setFitsSystemWindowsCompat(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            view.setFitsSystemWindows(true);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (showcaseX < 0 || showcaseY < 0) {
            super.dispatchDraw(canvas);
            return;
        }

        // Draw the showcase
        if (paint == null) {
            // The Paint is created once and reused. The shader is rebuilt on every draw because
            // the position and radius can change between draws.
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
        }
        // Example: point (300,500), radius 100. A pixel 50 px from the point gets a half blend of
        // the two colours, and a pixel 150 px away gets pure outerColor.
        @SuppressWarnings("ResourceType") final RadialGradient gradient =
                new RadialGradient(showcaseX, showcaseY, radius, innerColor, outerColor,
                        Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);

        // The children are drawn after the dim rectangle, so the message bubble appears on top of
        // the dimming.
        super.dispatchDraw(canvas);
    }


    public static class Builder {

        final MyWayShowcaseView view;
        private final Activity activity;

        /**
         * The view is built immediately, so the target's point is computed at construction time.
         */
        public Builder(Activity activity, ShowcaseTarget target) {
            this.activity = activity;
            this.view = new MyWayShowcaseView(activity, target);
        }

        /**
         * The view is attached hidden; nothing appears until show() is called.
         */
        public MyWayShowcaseView build() {
            MyWayShowcaseView.attachToActivity(view,activity);
            return view;
        }

        public Builder setMessage(int messageRes) {
            return setMessage(activity.getString(messageRes));
        }

        public Builder setMessage(CharSequence message) {
            view.setMessage(message);
            return this;
        }

        public Builder setRadius(int radius) {
            view.setRadius(radius);
            return this;
        }

        public Builder setDismissListener(DismissListener dismissListener) {
            view.setOnDismissListener(dismissListener);
            return this;
        }

    }

    /**
     * Zero or negative values keep the previous radius. No invalidate is issued, so the new radius
     * takes effect on the next draw and the next layoutMessage.
     */
    public void setRadius(int r) {
        if (r > 0) {
            radius = r;
        }
    }

    public void setMessage(CharSequence message) {
        messageText.setText(message);
    }

    /**
     * A null point leaves the current position untouched, which is -1/-1 if it was never set.
     */
    public void setTarget(ShowcaseTarget showcaseTarget) {
        Point showcasePoint = showcaseTarget.getPoint();
        if (showcasePoint != null) {
            setShowcasePosition(showcasePoint);
        }
    }

    public void setShowcaseX(int x) {
        setPosition(x, showcaseY);
    }

    public void setShowcaseY(int y) {
        setPosition(showcaseX, y);
    }

    public  int getShowcaseX() {
        return showcaseX;
    }

    public int getShowcaseY() {
        return showcaseY;
    }

    void setShowcasePosition(Point showcasePoint) {
        setPosition(showcasePoint.x, showcasePoint.y);
    }

    /**
     * invalidate redraws the gradient, but the message bubble is repositioned only when
     * layoutMessage runs again, from init's post or from onSizeChanged.
     */
    void setPosition(int x, int y) {
        showcaseX = x;
        showcaseY = y;
        invalidate();
    }

    void setHorizontalArrowAdjustement(int positive){
        arrowAdjustment = positive;
    }

    /**
     * w and h are this view's size. The vertical side is chosen first, then the horizontal
     * placement is applied as margins on messageText inside the bubble, and finally the arrow
     * margins are set in posted runnables.
     */
    private void layoutMessage(int w, int h) {
        if (messageView.getMeasuredHeight() == 0) {
            return;
        }

        final RelativeLayout.LayoutParams messageViewLayoutParams =
                (RelativeLayout.LayoutParams) generateDefaultLayoutParams();

        final LinearLayout.LayoutParams messageTextParams =
                (LinearLayout.LayoutParams) messageText.getLayoutParams();
        final LinearLayout.LayoutParams bumpParams =
                (LinearLayout.LayoutParams) bottomArrow
                        .getLayoutParams();
        final LinearLayout.LayoutParams spacerParams =
                (LinearLayout.LayoutParams) upperArrow.getLayoutParams();

        int topMargin = 0;
        int bottomMargin = 0;
        int rightMargin = 0;
        int leftMargin = 0;


        // Target in the lower half: the bubble is aligned to the bottom and ends radius pixels
        // above the point. Example: h=1000, y=700, radius=100 gives bottomMargin 400, so the
        // bubble's bottom sits at y=600.
        if (showcaseY >= (h / 2)) {
            messageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomMargin = (int)(h - showcaseY + radius);
            bottomArrow.setVisibility(View.INVISIBLE);

        } else {
            messageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Target in the upper half: the bubble starts radius pixels below the point. Example:
            // y=200, radius=100 gives topMargin 300.
            topMargin = (int)(showcaseY + radius);
            upperArrow.setVisibility(View.INVISIBLE);
        }

        //MESSAGE HANDLING

        if (showcaseX >= (w / 2)) {
            // If half the bubble does not fit between the point and the right edge, the bubble is
            // not centred on the point and gets symmetric messageMargin padding instead.
            if (w - showcaseX - messageView.getMeasuredWidth() / 2 < 0) {
                rightMargin = (int) messageMargin;
                leftMargin = (int) messageMargin;
            } else {
                messageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // This right margin centres the bubble on x. Example: w=1080, x=800, width 400
                // gives 80, so the bubble spans 600 to 1000.
                rightMargin = w - showcaseX - (messageView.getMeasuredWidth() / 2);
            }
        } else {
            if (showcaseX - messageView.getMeasuredWidth() / 2 < 0) {
                rightMargin = (int) messageMargin;
                leftMargin = (int) messageMargin;
            } else {
                messageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // The mirror case on the left. Example: x=300, width 400 gives leftMargin 100, so
                // the bubble spans 100 to 500.
                leftMargin = showcaseX - (messageView.getMeasuredWidth() / 2);
            }
        }

        messageViewLayoutParams.setMargins(0, topMargin, 0, bottomMargin);
        messageTextParams.setMargins(leftMargin,0, rightMargin,0);

        // Posted so the arrow's measured width is known. The margin x - arrowAdjustment - width/2
        // centres the arrow on x; for example x=800, adjustment 0, width 40 gives 780. The arrow
        // hidden in the vertical step is INVISIBLE here, so its runnable is the one that first
        // makes messageView visible.
        bottomArrow.post(new Runnable() {
            @Override
            public void run() {
                bumpParams.setMargins(showcaseX - arrowAdjustment - bottomArrow.getMeasuredWidth()/2,0,0,0);
                bottomArrow.setLayoutParams(bumpParams);
                if(bottomArrow.getVisibility() == INVISIBLE){
                    bottomArrow.setVisibility(VISIBLE);
                    messageView.setVisibility(VISIBLE);
                }
            }
        });


        upperArrow.post(new Runnable() {
            @Override
            public void run() {
                spacerParams.setMargins(showcaseX - arrowAdjustment - upperArrow.getMeasuredWidth()/2,0,0,0);
                upperArrow.setLayoutParams(spacerParams);
                if(upperArrow.getVisibility() == INVISIBLE){
                    upperArrow.setVisibility(VISIBLE);
                    messageView.setVisibility(VISIBLE);
                }
            }
        });

        // The params are committed only after every margin has been computed, so a single layout
        // pass uses all of them.
        messageView.setLayoutParams(messageViewLayoutParams);
        bottomArrow.setLayoutParams(bumpParams);
        messageText.setLayoutParams(messageTextParams);

    }

    /**
     * The click listener makes the whole overlay clickable, so a tap anywhere dismisses it and the
     * tap does not reach the views underneath.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };


    /**
     * Only the outer colour changes, and it shows on the next draw.
     */
    public void setShowCaseColor(int color){
        outerColor = color;
    }

    private void setTitle(CharSequence title){
        titleText.setText(title);
        titleText.setVisibility(VISIBLE);
    }

    private void setSubtitle(CharSequence subtitle){
        subtitleText.setText(subtitle);
        subtitleText.setVisibility(VISIBLE);
    }

    /**
     * Added to the decor view so it covers the whole window. It is hidden immediately so it stays
     * invisible until show() is called.
     */
    private static void attachToActivity(MyWayShowcaseView showcaseView, Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(showcaseView);
        showcaseView.hide();
    }

    public void show() {
        showing = true;
        setVisibility(View.VISIBLE);
    }

    private void hide() {
        showing = false;
        setVisibility(View.GONE);
    }

    /**
     * The view stays in the decor view as GONE. The listener is called after the view is hidden.
     */
    public void dismiss() {
        hide();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public static interface DismissListener {
        void onDismiss();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skipped when both dimensions are zero. The layout is posted so the message view has been
        // measured before layoutMessage reads its size.
        if (w != 0 || h != 0) {
            messageView.post(new Runnable() {
                @Override
                public void run() {
                    layoutMessage(w, h);
                }
            });

        }
    }
}
