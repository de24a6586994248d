/*
 * Renders the card for blue points and, when the point has not fetched them yet, loads its
 * sections and services from the network. buildView fills in the static parts, then either shows
 * the detail at once or calls requestDetail. requestDetail shows a spinner and posts a request
 * through NetworkService. The callback merges the first returned entry into the point and goes
 * through the Handler to show the formatted text, or to show a failure view that retries when
 * tapped. The views, point and map fragment live in fields so that these asynchronous steps can
 * reach them, which ties each instance to one card.
 */
package it.lorravio.ui.poi.card.renderer;

import org.apache.commons.lang3.StringUtils;

import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.lorravio.preferences.ConfigPreferences;
import it.lorravio.truck.R;
import it.lorravio.ui.poi.card.PoiCardController.CardParams;
import it.lorravio.ui.poi.card.PoiCardRenderer;
import it.obtazo.fragment.base.LorraVioMapFragment;
import it.obtazo.utils.POIIconUtils;
import it.open.androidlab.util.FragmentUtils;
import it.open.androidlab.util.ListUtils;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.BluPointDetail;
import it.openreply.qmaplibrary.net.model.PuntoBlu;
import it.openreply.qmaplibrary.net.model.Servizi;
import it.openreply.qmaplibrary.net.model.Sezioni;
import it.openreply.qmaplibrary.net.task.PostBluPointDetailTask;
import it.openreply.qmaplibrary.utils.Utils;

import java.util.List;

public class BluePointPoiCardRenderer implements PoiCardRenderer {

    /**
     * The views, point, fragment and handler below are set by buildView and used later by the
     * network callbacks; they always refer to the last card this instance built.
     */
    private View messageContainer;
    private TextView                   messageText;
    private View loadingView;
    private View failedView;
    private LorraVioMapFragment         mapFragment;
    private PuntoBlu                   bluePoint;
    private Handler                    handler;

    @Override
    public void render(final CardParams params) {
        View container = buildView(params);
        params.getContainer().setVisibility(View.VISIBLE);
        params.getContainer().addView(container);
    }

    private View buildView(final CardParams params) {
        // new Handler() binds to the current thread's Looper, so buildView must run on a looper
        // thread, and runnables posted from the callbacks run back on that thread.
        handler = new Handler();
        // The point must be a PuntoBlu; for any other class this cast throws.
        bluePoint = PuntoBlu.class.cast(params.getPoi());
        mapFragment = params.getMapFragment();

        ViewGroup container = (ViewGroup) LayoutInflater.from(params.getContext())
                .inflate(R.layout.view_map_poi_card_blue_point, params.getContainer(), false);

        ImageView icon = (ImageView) container.findViewById(R.id.icon_poi);
        TextView titleText = (TextView) container.findViewById(R.id.tv_poi_title);
        TextView subTitleText = (TextView) container.findViewById(R.id.tv_poi_sub_title);
        // The message, loading and failure views are kept in fields because showLoading,
        // showLoadFailed and showDetail switch them later, after the request returns.
        messageContainer = container.findViewById(R.id.container_poi_message_1);
        messageText = (TextView) container.findViewById(R.id.tv_poi_message_1);
        loadingView = container.findViewById(R.id.poi_detail_loading);
        failedView = container.findViewById(R.id.poi_detail_loading_failed);
        View hideButton = container.findViewById(R.id.btn_box_toogle);
        View shareButton = container.findViewById(R.id.btn_share);

        icon.setImageResource(POIIconUtils.getPOIIconResource(params.getPoi()).circleResId);
        titleText.setText(StringUtils.defaultString(params
                .getPoi().getTitle()));
        if (TextUtils.isEmpty(params
                .getPoi().getSubTitle())) {
            subTitleText.setVisibility(View.GONE);
        } else {
            subTitleText.setText(StringUtils.defaultString(params
                    .getPoi().getSubTitle()));
        }

        // hideButton
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                params.getListener().onPoiDismissed(params.getPoi());
            }
        });

        // shareButton
        if (ConfigPreferences.isSocialPoi(params.getPoi().getType())) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    params.getListener().onPoiDetails(params.getPoi());
                }
            });
        } else {
            shareButton.setVisibility(View.GONE);
        }

        // loading
        if (!bluePoint.isDetailRetrieved()) {
            requestDetail();
        } else {
            showDetail();
        }

        return container;
    }

    /**
     * Also called from the failure view's click, so each retry first resets the card to the
     * loading state and then sends the request again.
     */
    private void requestDetail() {
        showLoading();

        NetworkService.getInstance().postBluPointDetail(bluePoint,
                new PostBluPointDetailTask.PostBluPointDetailListener() {
                    @Override
                    public void onPerformed(List<BluPointDetail> result) {
                        mergeDetails(result);
                    }

                    public void mergeDetails(List<BluPointDetail> bluPointDetailList) {
                        // A null or empty list merges nothing and shows the failure view, from
                        // which the request can be retried.
                        if (!ListUtils.isEmpty(bluPointDetailList)) {
                            // If the card was closed or another marker was selected while the
                            // request ran, the result is dropped without merging and the views are
                            // left untouched.
                            if (!isSelectedOnMap()) {
                                return;
                            }

                            // Only the first entry of the list is used, and it is merged into the
                            // same PuntoBlu object that this card holds.
                            PuntoBlu puntoBlu = bluPointDetailList.get(0).getPuntoBlu();
                            bluePoint.mergeData(puntoBlu);

                            // View changes go through the handler so that they run on the thread
                            // that built the card, not on whichever thread delivers the result.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showDetail();
                                }
                            });
                        } else if (isSelectedOnMap()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showLoadFailed();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(Throwable th) {
                        Utils.d("BluePointCardCommand", "retrieve data failed: ERR -> "
                                + th.getMessage());
                        // Exception failures are passed to the status-code overload so that both
                        // failure paths share the selection check and the failure view; the value
                        // -200 only shows up in the log.
                        onFailed(-200);
                    }

                    @Override
                    public void onFailed(int statusCodeHttp) {
                        Utils.d("BluePointCardCommand",
                                "retrieve data failed: statusCode -> " + statusCodeHttp);

                        // The failure view appears only while the point is still selected on an
                        // attached map fragment.
                        if (isSelectedOnMap()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showLoadFailed();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Leaves only the spinner showing: the failure view and the detail text are both hidden.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);
        messageContainer.setVisibility(View.GONE);
    }

    /**
     * Does not touch the message container. Tapping the failure view calls requestDetail, whose
     * showLoading hides this view again.
     */
    private void showLoadFailed() {
        loadingView.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDetail();
            }
        });
    }

    private void showDetail() {
        // The detail text is the sections followed by the services, with a newline between them
        // only when the sections are not empty. For example, sections "A\nx" and services "B\ny"
        // give "A\nx\nB\ny", and empty sections with the same services give just "B\ny".
        if (bluePoint.isDetailRetrieved()) {
            SpannableStringBuilder sections = buildSectionsText(bluePoint);
            messageText.setText(TextUtils.concat(sections, sections.length() == 0 ? "" : "\n",
                    buildServicesText(bluePoint)));

            messageContainer.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);

        } else {
            showLoadFailed();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes one block per service that has at least one option: the name in bold, then each
     * non-null option on its own line. Services without options are skipped, so count only tracks
     * blocks actually written and decides the leading newline. Example: services Fuel [diesel],
     * Shop [] and Bar [null, coffee] give "Fuel\ndiesel\nBar\ncoffee", with Fuel and Bar in bold.
     */
    private static SpannableStringBuilder buildServicesText(PuntoBlu bluPoint) {
        SpannableStringBuilder text = new SpannableStringBuilder();

        if (!ListUtils.isEmpty(bluPoint.getServizi())) {
            int count = 0;
            for (Servizi servizi : bluPoint.getServizi()) {
                if (!ListUtils.isEmpty(servizi.getOptions())) {

                    int start = text.length();
                    text.append((count == 0 ? "" : "\n") + StringUtils.defaultString(servizi.getName()));
                    // With SPAN_EXCLUSIVE_EXCLUSIVE the bold does not grow over the option lines
                    // appended right after the name; the span starts at start, so it also covers
                    // the leading newline.
                    text.setSpan(new StyleSpan(Typeface.BOLD), start,
                            text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    for (String option : servizi.getOptions()) {
                        if (option != null) {
                            text.append("\n" + option);
                        }
                    }

                    count++;
                }
            }
        }

        return text;
    }

    /**
     * Same block layout as buildServicesText, applied to the sections and their values.
     */
    private static SpannableStringBuilder buildSectionsText(PuntoBlu bluPoint) {
        SpannableStringBuilder text = new SpannableStringBuilder();

        if (!ListUtils.isEmpty(bluPoint.getSezioni())) {
            int count = 0;
            for (Sezioni sections : bluPoint.getSezioni()) {
                if (!ListUtils.isEmpty(sections.getValues())) {
                    int start = text.length();
                    text.append((count == 0 ? "" : "\n")
                            + StringUtils.defaultString(sections.getName()));
                    text.setSpan(new StyleSpan(Typeface.BOLD), start,
                            text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    for (String value : sections.getValues()) {
                        if (value != null) {
                            text.append("\n" + value);
                        }
                    }

                    count++;
                }
            }
        }

        return text;
    }

    /**
     * Guards every late callback: the fragment must still be attached and this point's marker must
     * still be selected, otherwise the result is ignored.
     */
    private boolean isSelectedOnMap() {
        return FragmentUtils.isAttached(mapFragment)
                && mapFragment.isMarkerSelected(bluePoint);
    }

}
