/*
 * Reports user activity to Google Analytics as screen views, events and timing hits, all through
 * one Tracker configured from the global_tracker XML resource. Each public method fixes the
 * category, action and label strings for one interaction, and private helpers build the recurring
 * label parts such as the "redirect " prefix and the activate/deactivate, open/close and
 * add/remove verbs. Screen methods set the screen name on the tracker before sending, and that
 * name stays on the tracker for every later hit until another screen method replaces it. Two
 * method pairs, startMapSession/endMapSession and startVideoSession/endVideoSession, keep a start
 * timestamp between calls and send a timing hit only when called in that order.
 */
package it.lorravio.tracking;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.lorravio.LorraVioApplication;
import it.lorravio.truck.R;
import it.openreply.qmaplibrary.utils.DateUtils;

import java.util.Arrays;
import java.util.List;

import static java.lang.String.format;

/**
 * Holds a single Tracker and two start timestamps, so a screen name set by one method also goes
 * with events sent by any other method afterwards.
 */
public class AnalyticsTracker {

    /**
     * Kept so the constructor can set the application-level opt-out flag; every hit itself goes
     * through tracker.
     */
    private final GoogleAnalytics googleAnalytics;
    private final Tracker tracker;
    /**
     * Start of the open map session as returned by DateUtils.now(), or 0 when no session is open;
     * endMapSession reads it and resets it to 0.
     */
    private long sessionStart;
    /**
     * Uses the same convention as sessionStart, for video playback timed by startVideoSession and
     * endVideoSession.
     */
    private long videoStart;

    public AnalyticsTracker(Context context) {
        googleAnalytics = GoogleAnalytics.getInstance(context);
        // The tracker's settings come from the global_tracker XML resource rather than from code.
        tracker = googleAnalytics.newTracker(R.xml.global_tracker);

        // Tracking is turned off when the enable_analytics resource is false
        googleAnalytics.setAppOptOut(!context.getResources()
                .getBoolean(R.bool.enable_analytics));
    }

    /* Wizard */
    public void sendWizardScreen() {
        tracker.setScreenName("wizard");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackWizardAddFavoriteTap() {
        // The label is a fixed string; many of the home events below pass theirs through
        // redirectLabel instead.
        tracker.send(new HitBuilders.EventBuilder().setCategory("wizard").setAction("tap").setLabel("aggiungi indirizzo preferito").build());
    }

    public void trackWizardCancelTap() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("wizard").setAction("tap").setLabel("annulla").build());
    }

    /* Home */
    public void sendHomeScreen() {
        tracker.setScreenName("home");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackHomeRouteManagementTap() {
        // redirectLabel turns "gestione percorsi" into "redirect gestione percorsi", while the
        // category stays "home" and the action "tap".
        tracker.send(new HitBuilders.EventBuilder().setCategory("home").setAction("tap").setLabel(redirectLabel("gestione percorsi")).build());
    }

    public void trackHomeFollowMeTap() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("home").setAction("tap").setLabel(redirectLabel("Seguimi")).build());
    }

    public void trackHomeWizardTap() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("home").setAction("tap").setLabel(redirectLabel("wizard")).build());
    }

    public void trackHomeMwyTap() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("home").setAction("tap").setLabel(redirectLabel("sezione MWY")).build());
    }

    public void trackHomeMenuSection(String section) {
        // section is concatenated without checks, so an empty string gives "redirect sezione menu
        // " and null gives "redirect sezione menu null".
        tracker.send(new HitBuilders.EventBuilder().setCategory("home").setAction("tap").setLabel(redirectLabel("sezione menu " + section)).build());
    }

    public void trackHomeSideMenu(boolean open) {
        // openOrCloseLabel picks the verb: open=true yields "apri menu laterale" and false yields
        // "chiudi menu laterale", with no redirect prefix.
        tracker.send(new HitBuilders.EventBuilder().setCategory("home").setAction("tap").setLabel(format("%s menu laterale", openOrCloseLabel(open))).build());
    }

    public void trackHomeSettingsTap() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("home").setAction("tap").setLabel(redirectLabel("impostazioni")).build());
    }

    /* Route management */
    public void sendRouteManagementScreen() {
        tracker.setScreenName("gestione percorsi");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackNewRouteSearchTap() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("gestione percorsi").setAction("tap").setLabel(redirectLabel("ricerca nuovo percorso")).build());
    }

    public void trackRouteTrafficAlertsSwitch(boolean active) {
        // The action is "switch" rather than "tap"; active=false produces "disattivare avvisi
        // traffico".
        tracker.send(new HitBuilders.EventBuilder().setCategory("gestione percorsi").setAction("switch").setLabel(format("%s avvisi traffico", activateLabel(active))).build());
    }

    public void trackRouteEditTap() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("gestione percorsi").setAction("tap").setLabel(redirectLabel("modifica percorso")).build());
    }

    public void trackRouteDeleteTap() {
        // Unlike the neighbouring route taps, this label carries no redirect prefix.
        tracker.send(new HitBuilders.EventBuilder().setCategory("gestione percorsi").setAction("tap").setLabel("cancella percorso").build());
    }

    public void trackRouteSummaryTap() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("gestione percorsi").setAction("tap").setLabel(redirectLabel("sommario percorso")).build());
    }

    /* New route search */
    public void sendNewRouteSearchScreen() {
        tracker.setScreenName("ricerca nuovo percorso");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackNewRouteSwapTap() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("ricerca nuovo percorso").setAction("tap").setLabel("scambio P/A").build());
    }

    public void trackNewRouteSearchPoiTap() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("ricerca nuovo percorso").setAction("tap").setLabel(redirectLabel("ricerca P/A")).build());
    }

    public void trackNewRouteSummaryTap() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("ricerca nuovo percorso").setAction("tap").setLabel(redirectLabel("sommario percorso")).build());
    }

    public void trackSuggestedDestinationSelect() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("ricerca nuovo percorso").setAction("tap").setLabel("seleziona destinazione suggerita").build());
    }

    public void trackSuggestedDestinationsClear() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("ricerca nuovo percorso").setAction("tap").setLabel("cancella destinazioni suggerite").build());
    }

    public void trackSearchInputClear(boolean poi) {
        // The poi flag picks the category, not the label: true reports under "ricerca P/A" and
        // false under "ricerca indirizzo". The next two methods follow the same rule.
        tracker.send(new HitBuilders.EventBuilder().setCategory(poi ? "ricerca P/A" : "ricerca indirizzo").setAction("tap").setLabel("clear input").build());
    }

    public void trackSearchCancel(boolean poi) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(poi ? "ricerca P/A" : "ricerca indirizzo").setAction("tap").setLabel("annulla").build());
    }

    public void trackSearchAddressSelect(boolean poi) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(poi ? "ricerca P/A" : "ricerca indirizzo").setAction("tap").setLabel("seleziona indirizzo").build());
    }

    /* Route summary */
    public void sendRouteSummaryScreen() {
        tracker.setScreenName("sommario percorso");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackSummaryVerticalPanel(boolean open) {
        // open=true gives "apri pannello verticale" under the route summary category.
        tracker.send(new HitBuilders.EventBuilder().setCategory("sommario percorso").setAction("tap").setLabel(format("%s pannello verticale", openOrCloseLabel(open))).build());
    }

    public void trackSummaryVadTap() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("sommario percorso").setAction("tap").setLabel(redirectLabel("VaD")).build());
    }

    public void trackSummarySaveRouteTap() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("sommario percorso").setAction("tap").setLabel(redirectLabel("salva percorso")).build());
    }

    public void trackSummaryDeleteRouteTap() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("sommario percorso").setAction("tap").setLabel("cancella percorso").build());
    }

    public void trackRouteSaveOrEdit(boolean edit, boolean registered) {
        // Two flags make the screen name: edit picks "modifica percorso" or "salva percorso", and
        // registered appends " regitrato". That gives four names; for example, edit=false with
        // registered=true yields "salva percorso regitrato".
        tracker.setScreenName(edit ? "modifica percorso" + (registered ? " regitrato" : "") :
                "salva percorso" + (registered ? " regitrato" : ""));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackRouteSaveTrafficSwitch(boolean edit, boolean trafficAlerts, boolean registered) {
        // The category is built exactly like the screen name in trackRouteSaveOrEdit, so for the
        // same flag values the switch and confirm events share that screen's name.
        tracker.send(new HitBuilders.EventBuilder().setCategory(edit ? "modifica percorso" + (registered ? " regitrato" : "") :
                "salva percorso" + (registered ? " regitrato" : "")).setAction("switch").setLabel(format("%s avvisi traffico", activateLabel(trafficAlerts))).build());
    }

    public void trackRouteSaveConfirm(boolean edit, boolean registered) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(edit ? "modifica percorso" + (registered ? " regitrato" : "") :
                "salva percorso" + (registered ? " regitrato" : "")).setAction("tap").setLabel("conferma").build());
    }

    public void trackSavedRouteLength(long length, boolean registered) {
        // The category depends only on registered and never takes the "modifica" variant. length
        // is attached as the event value in whatever unit the caller passes.
        tracker.send(new HitBuilders.EventBuilder().setCategory("salva percorso" + (registered ? " regitrato" : "")).setAction("auto").setLabel("lunghezza percorso salvato").setValue(length).build());
    }

    /* Follow Me/Way & details */
    public void sendFollowMapScreen(boolean vad) {
        // vad selects between the VaD and Seguimi variants of each name in this section, so both
        // flows share these methods.
        tracker.setScreenName(vad ? "VaD mappa" : "Seguimi mappa");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendFollowPoiListScreen(boolean vad) {
        tracker.setScreenName(vad ? "VaD lista POI" : "Seguimi lista POI");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendFollowSinglePoiScreen(boolean vad) {
        tracker.setScreenName(vad ? "VaD POI singolo" : "Seguimi POI singolo");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendRecapScreen(boolean vad) {
        tracker.setScreenName(vad ? "VaD recap percorso registrato" : "Seguimi recap percorso registrato");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackFollowCloseTopbar(boolean vad) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(vad ? "VaD" : "Seguimi").setAction("tap").setLabel("pulsante topbar chiudi").build());
    }

    public void trackMapPoiGeneralSwitch(boolean vad, boolean active) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(vad ? "VaD mappa" : "Seguimi mappa").setAction("tap").setLabel(format("%s POI generali su mappa", activateLabel(active))).build());
    }

    public void startMapSession() {
        // This overwrites any earlier start, so two calls in a row measure from the second one.
        sessionStart = now();
    }

    public void endMapSession(boolean vad) {
        // A value of 0 means no session is open, so an end without a preceding start, or a second
        // end, sends nothing.
        if (sessionStart != 0) {
            // The category is chosen from vad at end time, because a single start field serves
            // both map flows. For example, a start at 1000 and an end at 61000 send a timing value
            // of 60000, in DateUtils.now() units, under "durata sessione".
            tracker.send(new HitBuilders.TimingBuilder().setCategory(vad ? "VaD mappa" : "Seguimi mappa").setValue(now() - sessionStart).setVariable("durata sessione").build());
            // The reset lets the next session start fresh and stops a repeated end from sending a
            // second timing hit.
            sessionStart = 0;
        }
    }

    public void trackSetRouteLength(long length) {
        // This is always filed under "VaD", unlike trackDoneRouteLength, which chooses the
        // category by flag.
        tracker.send(new HitBuilders.EventBuilder().setCategory("VaD").setAction("auto").setLabel("lunghezza percorso impostato").setValue(length).build());
    }

    public void trackDoneRouteLength(boolean vad, long length) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(vad ? "VaD" : "Seguimi").setAction("auto").setLabel("lunghezza percorso effettuato").setValue(length).build());
    }

    public void trackMotorwayEntry(boolean vad) {
        // The value is always 1, whatever the entry.
        tracker.send(new HitBuilders.EventBuilder().setCategory(vad ? "VaD" : "Seguimi").setAction("auto").setLabel("entrata in autostrada").setValue(1L).build());
    }

    public void trackPoiListItemSelect(boolean vad, String item) {
        // item is formatted with %s, so a null item shows as "null" in the label.
        tracker.send(new HitBuilders.EventBuilder().setCategory(vad ? "VaD lista POI" : "Seguimi lista POI").setAction("tap").setLabel(format("selezione item lista %s", item)).build());
    }

    public void trackPoiSingleFuelTap(boolean vad) {
        // The redirect target names the fuel screen for the flow. For example, vad=false gives
        // "redirect Seguimi benzacartellone", which is also the category string used by
        // trackPoiServiceAreaTap.
        tracker.send(new HitBuilders.EventBuilder().setCategory(vad ? "VaD POI singolo" : "Seguimi POI singolo").setAction("tap").setLabel(redirectLabel(vad ? "VaD benzacartellone" : "Seguimi benzacartellone")).build());
    }

    public void trackPoiServiceAreaTap(boolean vad) {
        // The label expands to "redirect dettaglio service_area".
        tracker.send(new HitBuilders.EventBuilder().setCategory(vad ? "VaD benzacartellone" : "Seguimi benzacartellone").setAction("tap").setLabel(redirectLabel(format("dettaglio %s", "service_area"))).build());
    }

    public void trackSaveAndClose(boolean vad) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(vad ? "VaD" : "Seguimi").setAction("tap").setLabel("chiudi e salva").build());
    }

    public void trackCloseWithoutSaving(boolean vad) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(vad ? "VaD" : "Seguimi").setAction("tap").setLabel("chiudi senza salvare").build());
    }

    public void trackCancelClose(boolean vad) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(vad ? "VaD" : "Seguimi").setAction("tap").setLabel("annulla chiusura").build());
    }

    public void trackRecapSaveTap(boolean vad) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(vad ? "VaD recap percorso registrato" : "Seguimi recap percorso registrato").setAction("tap").setLabel(redirectLabel("salva percorso")).build());
    }

    public void trackRecapCancelTap(boolean vad) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(vad ? "VaD recap percorso registrato" : "Seguimi recap percorso registrato").setAction("tap").setLabel("annulla").build());
    }

    public void trackRecapRetrySave(boolean vad) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(vad ? "VaD recap percorso registrato" : "Seguimi recap percorso registrato").setAction("tap").setLabel("retry salvataggio").build());
    }

    public void trackRecapFailureCancel(boolean vad) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(vad ? "VaD recap percorso registrato" : "Seguimi recap percorso registrato").setAction("tap").setLabel("annulla dopo fallimento").build());
    }

    /* Web */
    public void sendWebScreen(String page) {
        // page is embedded in the screen name, so page "faq" gives "web faq". The web events below
        // build the same "web %s" category, so their hits share this screen's name.
        tracker.setScreenName(format("web %s", page));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackWebBackTap(String page) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(format("web %s", page)).setAction("tap").setLabel("web back").build());
    }

    public void trackWebCloseTap(String page) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(format("web %s", page)).setAction("tap").setLabel("chiudi").build());
    }

    public void trackWebInterceptedEvent(String page, String event) {
        // Both page and event are free text from the caller; event is appended after "evento
        // intercettato ".
        tracker.send(new HitBuilders.EventBuilder().setCategory(format("web %s", page)).setAction("tap").setLabel(format("evento intercettato %s", event)).build());
    }

    public void trackWebRetryTap(String page) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(format("web %s", page)).setAction("tap").setLabel("web retry").build());
    }

    /* MYWAY News */
    public void sendMywayNewsFeedScreen() {
        tracker.setScreenName("myway news palinsesto");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendMywayNewsVideoScreen() {
        tracker.setScreenName("myway news video");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void startVideoSession() {
        // This follows the same start/end protocol as the map session but uses its own field, so a
        // video can be timed while a map session is open.
        videoStart = now();
    }

    public void endVideoSession() {
        // Nothing is sent without a prior startVideoSession, or after the first end.
        if (videoStart != 0) {
            // The category is the fixed video screen name, and the timing variable is "durata
            // riproduzione video".
            tracker.send(new HitBuilders.TimingBuilder().setCategory("myway news video").setValue(now() - videoStart).setVariable("durata riproduzione video").build());
            videoStart = 0;
        }
    }

    public void sendMywayNewsScreen() {
        tracker.setScreenName("myway news");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackMywayVideoTap() {
        // The label targets match the screen names set by sendMywayNewsVideoScreen and
        // sendMywayNewsFeedScreen.
        tracker.send(new HitBuilders.EventBuilder().setCategory("myway news").setAction("tap").setLabel(redirectLabel("myway news video")).build());
    }

    public void trackMywayFeedTap() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("myway news").setAction("tap").setLabel(redirectLabel("myway news palinsesto")).build());
    }

    /* Cameras */
    public void sendCamerasSectionScreen() {
        tracker.setScreenName("telecamere sezione");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendCamerasTrafficMapScreen() {
        tracker.setScreenName("telecamere viabilità mappa");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendCamerasAdsMapScreen() {
        tracker.setScreenName("telecamere ADS mappa");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackCamerasDetailTap() {
        // This expands to "redirect dettaglio telecamere". trackCamerasFavoriteSwitch builds its
        // category with the same "dettaglio %s" pattern.
        tracker.send(new HitBuilders.EventBuilder().setCategory("telecamere sezione").setAction("tap").setLabel(redirectLabel(format("dettaglio %s", "telecamere"))).build());
    }

    public void trackCamerasAdsDetailTap() {
        // This expands to "redirect dettaglio telecamere_ads", matching the category used by
        // trackAdsFavoriteSwitch and trackAdsDetailSingleTap.
        tracker.send(new HitBuilders.EventBuilder().setCategory("telecamere sezione").setAction("tap").setLabel(redirectLabel(format("dettaglio %s", "telecamere_ads"))).build());
    }

    /* SPM */
    public void sendSpmMapScreen() {
        tracker.setScreenName("spm mappa");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /* Settings */
    public void sendSettingsScreen() {
        tracker.setScreenName("impostazioni");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackSettingsAutoveloxSwitch(boolean active) {
        // active=true gives "attivare avvisi autovelox/tutor".
        tracker.send(new HitBuilders.EventBuilder().setCategory("impostazioni").setAction("switch").setLabel(format("%s avvisi autovelox/tutor", activateLabel(active))).build());
    }

    public void trackSettingsSoundAlertsSwitch(boolean active) {
        tracker.send(new HitBuilders.EventBuilder().setCategory("impostazioni").setAction("switch").setLabel(format("%s avvisi sonori", activateLabel(active))).build());
    }

    public void trackSettingsPreferredAddress(boolean add) {
        // addressActionLabel maps true to "aggiungi" and false to "rimuovi".
        tracker.send(new HitBuilders.EventBuilder().setCategory("impostazioni").setAction("tap").setLabel(format("%s indirizzo preferito", addressActionLabel(add))).build());
    }

    public void trackSettingsTutorialReset() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("impostazioni").setAction("tap").setLabel("riabilitare tutorial").build());
    }

    public void trackSettingsInfoTap() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("impostazioni").setAction("tap").setLabel(redirectLabel("sezione info")).build());
    }

    /* Info */
    public void sendInfoSectionScreen() {
        tracker.setScreenName("sezione info");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackInfoTncTap() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("sezione info").setAction("tap").setLabel(redirectLabel("TnC")).build());
    }

    public void trackInfoLegend(boolean open) {
        tracker.send(new HitBuilders.EventBuilder().setCategory("sezione info").setAction("tap").setLabel(format("%s legenda", openOrCloseLabel(open))).build());
    }

    /* Tnc */
    public void sendTncScreen() {
        tracker.setScreenName("TnC");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /* Favorite */
    public void sendCreateFavoriteScreen() {
        tracker.setScreenName("crea indirizzo preferito");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackFavoriteIconSelect(String icon) {
        // The icon string is turned into a fixed label by its position in a resource array, as
        // done in iconAddressLabel.
        tracker.send(new HitBuilders.EventBuilder().setCategory("crea indirizzo preferito").setAction("tap").setLabel(format("seleziona icona %s", iconAddressLabel(icon))).build());
    }

    public void trackFavoriteSaveTap() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("crea indirizzo preferito").setAction("tap").setLabel("chiudi e salva").build());
    }

    public void trackPoiFilterSwitch(String filter, boolean active) {
        // The label puts the verb first and the filter name last; for example, active=false with
        // filter "bar" gives "disattivare filtro POI bar".
        tracker.send(new HitBuilders.EventBuilder().setCategory("crea indirizzo preferito").setAction("tap").setLabel(format("%s filtro POI %s", activateLabel(active), filter)).build());
    }

    /* Generics */
    public void trackComfortMessageTap(String page) {
        // The caller supplies the category, so one method serves every screen that shows this
        // element.
        tracker.send(new HitBuilders.EventBuilder().setCategory(page).setAction("tap").setLabel(redirectLabel("messaggio di conforto")).build());
    }

    public void trackPoiMarkerSelect(String page, String marker) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(page).setAction("tap").setLabel(format("seleziona marker POI %s", marker)).build());
    }

    public void trackMapFiltersTap(String page) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(page).setAction("tap").setLabel(redirectLabel("filtri su mappa")).build());
    }

    public void trackAddressSearchOnMap(String page) {
        // The redirect prefix comes before the suffix, so the label is "redirect ricerca indirizzo
        // su mappa".
        tracker.send(new HitBuilders.EventBuilder().setCategory(page).setAction("tap").setLabel(format("%s su mappa", redirectLabel("ricerca indirizzo"))).build());
    }

    public void trackUserCenterSwitch(String page, boolean active) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(page).setAction("tap").setLabel(format("%s centramento posizione utente", activateLabel(active))).build());
    }

    public void trackAdsFavoriteSwitch(boolean add) {
        // add goes through activateLabel rather than addressActionLabel, so the label reads
        // "attivare telecamera ADS preferita" or "disattivare telecamera ADS preferita".
        tracker.send(new HitBuilders.EventBuilder().setCategory(format("dettaglio %s", "telecamere_ads")).setAction("tap").setLabel(format("%s telecamera ADS preferita", activateLabel(add))).build());
    }

    public void trackAdsDetailSingleTap() {
        // The category is "dettaglio telecamere_ads" and the label "redirect dettaglio
        // telecamere_ads singola".
        tracker.send(new HitBuilders.EventBuilder().setCategory(format("dettaglio %s", "telecamere_ads")).setAction("tap").setLabel(redirectLabel(format("dettaglio %s singola", "telecamere_ads"))).build());
    }

    public void trackCamerasFavoriteSwitch(boolean add) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(format("dettaglio %s", "telecamere")).setAction("tap").setLabel(format("%s telecamera viabilità preferita", activateLabel(add))).build());
    }

    public void trackDetailTap(String page, String detail) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(page).setAction("tap").setLabel(redirectLabel(format("dettaglio %s", detail))).build());
    }

    public void trackShareTap(String page, String target) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(page).setAction("tap").setLabel(redirectLabel(format("share %s", target))).build());
    }

    public void trackShareOnTap(String page, String target, String destination) {
        // Formatting is nested: target "x" with destination "y" gives "share x su y", whereas
        // trackShareTap sends "redirect share x".
        tracker.send(new HitBuilders.EventBuilder().setCategory(page).setAction("tap").setLabel(format("%s su %s", format("share %s", target), destination)).build());
    }

    public void trackShareCancelled(String page, String target) {
        // The literal "annullato" fills the destination slot, so cancellations share the "share x
        // su" form used by trackShareOnTap for the same target.
        tracker.send(new HitBuilders.EventBuilder().setCategory(page).setAction("tap").setLabel(format("%s su annullato", format("share %s", target))).build());
    }

    public void trackPushOpened(String push) {
        // The action "auto" is the same one used for motorway entry and route lengths; the push
        // text goes after "apertura push ".
        tracker.send(new HitBuilders.EventBuilder().setCategory("push").setAction("auto").setLabel(format("apertura push %s", push)).build());
    }

    /* Inner */
    public void sendScreen(String screen) {
        // These variants take caller-chosen strings; the screen name set here stays on the tracker
        // just as with the named screen methods.
        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackEvent(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    public void trackTimedEvent(String category, String action, String label, long value) {
        // This builds an event hit with the value attached, through EventBuilder rather than the
        // TimingBuilder used by the session methods.
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
    }

    /* Labels */
    private static String redirectLabel(String redirect) {
        // Many labels share this prefix; for example, "TnC" becomes "redirect TnC".
        return format("redirect %s", redirect);
    }

    private static String addressActionLabel(boolean add) {
        return add ? "aggiungi" : "rimuovi";
    }

    private static String openOrCloseLabel(boolean open) {
        return open ? "apri" : "chiudi";
    }

    private static String activateLabel(boolean active) {
        return active ? "attivare" : "disattivare";
    }

    private static long now() {
        // Both session timers read this clock, and its values are only subtracted from one
        // another, so only their difference reaches Analytics.
        return DateUtils.now();
    }

    private static String iconAddressLabel(String icon) {
        // The array is read from the application context on every call. An icon's position in
        // icon_address_array decides its label, so reordering that resource changes the labels
        // reported.
        List<String> icons = Arrays.asList(LorraVioApplication.context().getResources().getStringArray(R.array.icon_address_array));
        String iconLabel;

        // indexOf returns -1 for a string that is not in the list, which falls through to the
        // default case.
        switch (icons.indexOf(icon)) {
            case 0:
                iconLabel = "Casa";
                break;
            case 1:
                iconLabel = "Lavoro";
                break;
            case 2:
                iconLabel = "Generico";
                break;
            case 3:
                iconLabel = "Parcheggio";
                break;
            case 4:
                iconLabel = "Aeroporto";
                break;
            case 5:
                iconLabel = "Porto";
                break;
            case 6:
                iconLabel = "Stazione";
                break;
            case 7:
                iconLabel = "Meccanico";
                break;
            // Unknown icons are reported as "Generico", the same label as index 2, so the two
            // cannot be told apart in the data.
            default:
                iconLabel = "Generico";
                break;
        }

        return iconLabel;
    }

}
