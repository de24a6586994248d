/*
 * Shows one point-of-interest card at a time inside a container view. showPoiCard clears the
 * container, asks the subclass's createRenderer for a renderer and passes it a CardParams bundle;
 * the renderer then inflates the card and adds it. The single listener built in the constructor
 * handles the card's actions. On dismiss it closes the card and deselects the map marker. On
 * details it records a share tap and opens sharing. isCardVisible simply reports the container's
 * visibility, which hideCard sets to GONE and renderers set back to VISIBLE.
 */
package it.lorravio.ui.poi.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.lorravio.LorraVioApplication;
import it.lorravio.links.PoiNavigator;
import it.lorravio.ui.support.LorraVioServiceConnector;
import it.obtazo.fragment.base.LorraVioMapFragment;
import it.open.androidlab.activity.base.ActivityHost;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

public abstract class PoiCardController {

    private final Context context;

    private final ViewGroup container;

    private final LorraVioMapFragment mapFragment;

    private final LorraVioServiceConnector mapHelper;

    private final String screenName;

    private final PoiActionListener poiListener;

    public PoiCardController(Context context, ViewGroup container, LorraVioMapFragment mapFragment,
                             LorraVioServiceConnector mapHelper, String screenName) {
        this.context = context;
        this.container = container;
        this.mapFragment = mapFragment;
        this.mapHelper = mapHelper;
        this.screenName = screenName;

        // One listener instance serves every card this controller shows, and it reads the final
        // fields through PoiCardController.this.
        poiListener = new PoiActionListener() {
            @Override
            public void onPoiDismissed(POI poi) {
                // Dismissing both removes the card and clears the marker selection, so the map and
                // the card stay in step.
                hideCard();
                PoiCardController.this.mapFragment.deselectMarkerByPOI(poi);
            }

            @Override
            public void onPoiDetails(POI poi) {
                LorraVioApplication.getInstance().getTracker().trackShareTap(PoiCardController.this.screenName,
                        poi.getType());

                // The context is cast to ActivityHost, so the controller must be built with a
                // context of that type, or sharing throws ClassCastException.
                PoiNavigator.sharePoi(ActivityHost.class
                        .cast(PoiCardController.this.context), poi, PoiCardController.this.screenName);
            }
        };
    }

    public void showPoiCard(POI poi) {
        // Clearing first keeps at most one card in the container, because every renderer adds its
        // view without removing earlier ones.
        hideCard();
        createRenderer(poi).render(new CardParams(context, container, mapFragment, poi, mapHelper,
                poiListener, screenName));
    }

    public void hideCard() {
        // Removing the views and setting GONE together also frees the layout space the card took.
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    public boolean isCardVisible() {
        return container.getVisibility() == View.VISIBLE;
    }

    protected abstract PoiCardRenderer createRenderer(POI poi);

    /**
     * Immutable bundle of everything a renderer needs, built anew for each showPoiCard call.
     */
    public static class CardParams {
        private final Context                context;
        private final ViewGroup              container;
        private final LorraVioMapFragment     mapFragment;
        private final POI                    poi;
        private final LorraVioServiceConnector mapHelper;
        private final PoiActionListener      listener;
        private final String                 screenName;

        public CardParams(Context context, ViewGroup container, LorraVioMapFragment mapFragment,
                POI poi, LorraVioServiceConnector mapHelper,
                PoiActionListener listener, String screenName) {
            this.context = context;
            this.container = container;
            this.mapFragment = mapFragment;
            this.poi = poi;
            this.mapHelper = mapHelper;
            this.listener = listener;
            this.screenName = screenName;
        }

        public Context getContext() {
            return context;
        }

        public ViewGroup getContainer() {
            return container;
        }

        public LorraVioMapFragment getMapFragment() {
            return mapFragment;
        }

        public POI getPoi() {
            return poi;
        }

        public LorraVioServiceConnector getMapHelper() {
            return mapHelper;
        }

        public PoiActionListener getListener() {
            return listener;
        }

        public String getScreenName() {
            return screenName;
        }

    }

}
