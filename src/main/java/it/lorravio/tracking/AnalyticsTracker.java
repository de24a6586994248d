package it.lorravio.tracking;

import android.content.Context;

import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.g;

import it.lorravio.LorraVioApplication;
import it.lorravio.truck.R;
import it.openreply.qmaplibrary.utils.DateUtils;

import java.util.Arrays;
import java.util.List;

import static java.lang.String.format;

/**
 * Every event in this class is built the same way: the first builder argument is what trackEvent
 * calls the category, then the action ("tap", "switch" or "auto"), then the label. Screen and
 * category strings are repeated literally across methods, so renaming one means renaming every
 * copy.
 */
public class AnalyticsTracker {

    private final c googleAnalytics;
    private final g tracker;
    /**
     * Zero means no map session is open. It is shared by the VaD and Seguimi maps, so only one map
     * session can be timed at a time.
     */
    private long sessionStart;
    /**
     * Zero means no video session is open, which is how endVideoSession tells an unmatched end
     * from a real one.
     */
    private long videoStart;

    /**
     * Reads the enable_analytics flag on every construction, so the flag applies from the first
     * call onward.
     */
    public AnalyticsTracker(Context context) {
        googleAnalytics = c.a(context);
        // Depends on googleAnalytics, so the two assignments must stay in this order.
        tracker = googleAnalytics.a(R.xml.global_tracker);

        // Tracking is turned off when the enable_analytics resource is false
        googleAnalytics.b(!context.getResources()
                .getBoolean(R.bool.enable_analytics));
    }

    /* Wizard */
    public void sendWizardScreen() {
        // Each send*Screen method makes the same two calls in this order: a name string first,
        // then a freshly built value. The name matches the category used by that section's events.
        tracker.a("wizard");
        tracker.a(new d.d_2().a());
    }

    public void trackWizardAddFavoriteTap() {
        tracker.a(new d.a_2().a("wizard").b("tap").c("aggiungi indirizzo preferito").a());
    }

    public void trackWizardCancelTap() {
        tracker.a(new d.a_2().a("wizard").b("tap").c("annulla").a());
    }

    /* Home */
    public void sendHomeScreen() {
        tracker.a("home");
        tracker.a(new d.d_2().a());
    }

    public void trackHomeRouteManagementTap() {
        // redirectLabel prefixes the target, so this label becomes "redirect gestione percorsi".
        tracker.a(new d.a_2().a("home").b("tap").c(redirectLabel("gestione percorsi")).a());
    }

    public void trackHomeFollowMeTap() {
        tracker.a(new d.a_2().a("home").b("tap").c(redirectLabel("Seguimi")).a());
    }

    public void trackHomeWizardTap() {
        tracker.a(new d.a_2().a("home").b("tap").c(redirectLabel("wizard")).a());
    }

    public void trackHomeMwyTap() {
        tracker.a(new d.a_2().a("home").b("tap").c(redirectLabel("sezione MWY")).a());
    }

    public void trackHomeMenuSection(String section) {
        tracker.a(new d.a_2().a("home").b("tap").c(redirectLabel("sezione menu " + section)).a());
    }

    public void trackHomeSideMenu(boolean open) {
        // open=true gives "apri menu laterale" and false gives "chiudi menu laterale".
        tracker.a(new d.a_2().a("home").b("tap").c(format("%s menu laterale", openOrCloseLabel(open))).a());
    }

    public void trackHomeSettingsTap() {
        tracker.a(new d.a_2().a("home").b("tap").c(redirectLabel("impostazioni")).a());
    }

    /* Route management */
    public void sendRouteManagementScreen() {
        tracker.a("gestione percorsi");
        tracker.a(new d.d_2().a());
    }

    public void trackNewRouteSearchTap() {
        tracker.a(new d.a_2().a("gestione percorsi").b("tap").c(redirectLabel("ricerca nuovo percorso")).a());
    }

    public void trackRouteTrafficAlertsSwitch(boolean active) {
        tracker.a(new d.a_2().a("gestione percorsi").b("switch").c(format("%s avvisi traffico", activateLabel(active))).a());
    }

    public void trackRouteEditTap() {
        tracker.a(new d.a_2().a("gestione percorsi").b("tap").c(redirectLabel("modifica percorso")).a());
    }

    public void trackRouteDeleteTap() {
        tracker.a(new d.a_2().a("gestione percorsi").b("tap").c("cancella percorso").a());
    }

    public void trackRouteSummaryTap() {
        tracker.a(new d.a_2().a("gestione percorsi").b("tap").c(redirectLabel("sommario percorso")).a());
    }

    /* New route search */
    public void sendNewRouteSearchScreen() {
        tracker.a("ricerca nuovo percorso");
        tracker.a(new d.d_2().a());
    }

    public void trackNewRouteSwapTap() {
        tracker.a(new d.a_2().a("ricerca nuovo percorso").b("tap").c("scambio P/A").a());
    }

    public void trackNewRouteSearchPoiTap() {
        tracker.a(new d.a_2().a("ricerca nuovo percorso").b("tap").c(redirectLabel("ricerca P/A")).a());
    }

    public void trackNewRouteSummaryTap() {
        tracker.a(new d.a_2().a("ricerca nuovo percorso").b("tap").c(redirectLabel("sommario percorso")).a());
    }

    public void trackSuggestedDestinationSelect() {
        tracker.a(new d.a_2().a("ricerca nuovo percorso").b("tap").c("seleziona destinazione suggerita").a());
    }

    public void trackSuggestedDestinationsClear() {
        tracker.a(new d.a_2().a("ricerca nuovo percorso").b("tap").c("cancella destinazioni suggerite").a());
    }

    public void trackSearchInputClear(boolean poi) {
        // The category is chosen by the poi flag, so the three search methods below share labels
        // and differ only in category.
        tracker.a(new d.a_2().a(poi ? "ricerca P/A" : "ricerca indirizzo").b("tap").c("clear input").a());
    }

    public void trackSearchCancel(boolean poi) {
        tracker.a(new d.a_2().a(poi ? "ricerca P/A" : "ricerca indirizzo").b("tap").c("annulla").a());
    }

    public void trackSearchAddressSelect(boolean poi) {
        tracker.a(new d.a_2().a(poi ? "ricerca P/A" : "ricerca indirizzo").b("tap").c("seleziona indirizzo").a());
    }

    /* Route summary */
    public void sendRouteSummaryScreen() {
        tracker.a("sommario percorso");
        tracker.a(new d.d_2().a());
    }

    public void trackSummaryVerticalPanel(boolean open) {
        tracker.a(new d.a_2().a("sommario percorso").b("tap").c(format("%s pannello verticale", openOrCloseLabel(open))).a());
    }

    public void trackSummaryVadTap() {
        tracker.a(new d.a_2().a("sommario percorso").b("tap").c(redirectLabel("VaD")).a());
    }

    public void trackSummarySaveRouteTap() {
        tracker.a(new d.a_2().a("sommario percorso").b("tap").c(redirectLabel("salva percorso")).a());
    }

    public void trackSummaryDeleteRouteTap() {
        tracker.a(new d.a_2().a("sommario percorso").b("tap").c("cancella percorso").a());
    }

    public void trackRouteSaveOrEdit(boolean edit, boolean registered) {
        // Four possible names come from edit and registered, e.g. edit=true, registered=true gives
        // "modifica percorso regitrato". The same expression appears in the next two methods and
        // must stay character-for-character identical to it.
        tracker.a(edit ? "modifica percorso" + (registered ? " regitrato" : "") :
                "salva percorso" + (registered ? " regitrato" : ""));
        tracker.a(new d.d_2().a());
    }

    public void trackRouteSaveTrafficSwitch(boolean edit, boolean trafficAlerts, boolean registered) {
        tracker.a(new d.a_2().a(edit ? "modifica percorso" + (registered ? " regitrato" : "") :
                "salva percorso" + (registered ? " regitrato" : "")).b("switch").c(format("%s avvisi traffico", activateLabel(trafficAlerts))).a());
    }

    public void trackRouteSaveConfirm(boolean edit, boolean registered) {
        tracker.a(new d.a_2().a(edit ? "modifica percorso" + (registered ? " regitrato" : "") :
                "salva percorso" + (registered ? " regitrato" : "")).b("tap").c("conferma").a());
    }

    public void trackSavedRouteLength(long length, boolean registered) {
        // The category takes only the registered flag. There is no edit flag here, so the prefix
        // is always "salva percorso".
        tracker.a(new d.a_2().a("salva percorso" + (registered ? " regitrato" : "")).b("auto").c("lunghezza percorso salvato").a(length).a());
    }

    /* Follow Me/Way & details */
    public void sendFollowMapScreen(boolean vad) {
        tracker.a(vad ? "VaD mappa" : "Seguimi mappa");
        tracker.a(new d.d_2().a());
    }

    public void sendFollowPoiListScreen(boolean vad) {
        tracker.a(vad ? "VaD lista POI" : "Seguimi lista POI");
        tracker.a(new d.d_2().a());
    }

    public void sendFollowSinglePoiScreen(boolean vad) {
        tracker.a(vad ? "VaD POI singolo" : "Seguimi POI singolo");
        tracker.a(new d.d_2().a());
    }

    public void sendRecapScreen(boolean vad) {
        tracker.a(vad ? "VaD recap percorso registrato" : "Seguimi recap percorso registrato");
        tracker.a(new d.d_2().a());
    }

    public void trackFollowCloseTopbar(boolean vad) {
        tracker.a(new d.a_2().a(vad ? "VaD" : "Seguimi").b("tap").c("pulsante topbar chiudi").a());
    }

    public void trackMapPoiGeneralSwitch(boolean vad, boolean active) {
        tracker.a(new d.a_2().a(vad ? "VaD mappa" : "Seguimi mappa").b("tap").c(format("%s POI generali su mappa", activateLabel(active))).a());
    }

    public void startMapSession() {
        // A second start before an end overwrites the first, so the duration counts from the
        // latest start.
        sessionStart = now();
    }

    /**
     * The vad flag is read at end time, not at start, so the reported screen name depends on the
     * caller of this method.
     */
    public void endMapSession(boolean vad) {
        if (sessionStart != 0) {
            // The duration is the difference of two now() readings, e.g. a start at 1000 and an
            // end at 4500 give 3500 in DateUtils.now() units.
            tracker.a(new d.e().b(vad ? "VaD mappa" : "Seguimi mappa").a(now() - sessionStart).a("durata sessione").a());
            // Resetting to zero makes a repeated end call, or an end without a start, send
            // nothing.
            sessionStart = 0;
        }
    }

    public void trackSetRouteLength(long length) {
        // Unlike the neighbouring methods, this one takes no vad flag and always uses the "VaD"
        // category.
        tracker.a(new d.a_2().a("VaD").b("auto").c("lunghezza percorso impostato").a(length).a());
    }

    public void trackDoneRouteLength(boolean vad, long length) {
        tracker.a(new d.a_2().a(vad ? "VaD" : "Seguimi").b("auto").c("lunghezza percorso effettuato").a(length).a());
    }

    public void trackMotorwayEntry(boolean vad) {
        // Each entry is reported with the fixed value 1, not with a count.
        tracker.a(new d.a_2().a(vad ? "VaD" : "Seguimi").b("auto").c("entrata in autostrada").a(1L).a());
    }

    public void trackPoiListItemSelect(boolean vad, String item) {
        tracker.a(new d.a_2().a(vad ? "VaD lista POI" : "Seguimi lista POI").b("tap").c(format("selezione item lista %s", item)).a());
    }

    public void trackPoiSingleFuelTap(boolean vad) {
        tracker.a(new d.a_2().a(vad ? "VaD POI singolo" : "Seguimi POI singolo").b("tap").c(redirectLabel(vad ? "VaD benzacartellone" : "Seguimi benzacartellone")).a());
    }

    public void trackPoiServiceAreaTap(boolean vad) {
        // The label becomes "redirect dettaglio service_area". The category is the benzacartellone
        // name chosen by vad.
        tracker.a(new d.a_2().a(vad ? "VaD benzacartellone" : "Seguimi benzacartellone").b("tap").c(redirectLabel(format("dettaglio %s", "service_area"))).a());
    }

    public void trackSaveAndClose(boolean vad) {
        tracker.a(new d.a_2().a(vad ? "VaD" : "Seguimi").b("tap").c("chiudi e salva").a());
    }

    public void trackCloseWithoutSaving(boolean vad) {
        tracker.a(new d.a_2().a(vad ? "VaD" : "Seguimi").b("tap").c("chiudi senza salvare").a());
    }

    public void trackCancelClose(boolean vad) {
        tracker.a(new d.a_2().a(vad ? "VaD" : "Seguimi").b("tap").c("annulla chiusura").a());
    }

    public void trackRecapSaveTap(boolean vad) {
        tracker.a(new d.a_2().a(vad ? "VaD recap percorso registrato" : "Seguimi recap percorso registrato").b("tap").c(redirectLabel("salva percorso")).a());
    }

    public void trackRecapCancelTap(boolean vad) {
        tracker.a(new d.a_2().a(vad ? "VaD recap percorso registrato" : "Seguimi recap percorso registrato").b("tap").c("annulla").a());
    }

    public void trackRecapRetrySave(boolean vad) {
        tracker.a(new d.a_2().a(vad ? "VaD recap percorso registrato" : "Seguimi recap percorso registrato").b("tap").c("retry salvataggio").a());
    }

    public void trackRecapFailureCancel(boolean vad) {
        tracker.a(new d.a_2().a(vad ? "VaD recap percorso registrato" : "Seguimi recap percorso registrato").b("tap").c("annulla dopo fallimento").a());
    }

    /* Web */
    public void sendWebScreen(String page) {
        // String.format renders a null page as "null", giving "web null". The same name pattern is
        // used as the category in the web events below.
        tracker.a(format("web %s", page));
        tracker.a(new d.d_2().a());
    }

    public void trackWebBackTap(String page) {
        tracker.a(new d.a_2().a(format("web %s", page)).b("tap").c("web back").a());
    }

    public void trackWebCloseTap(String page) {
        tracker.a(new d.a_2().a(format("web %s", page)).b("tap").c("chiudi").a());
    }

    public void trackWebInterceptedEvent(String page, String event) {
        tracker.a(new d.a_2().a(format("web %s", page)).b("tap").c(format("evento intercettato %s", event)).a());
    }

    public void trackWebRetryTap(String page) {
        tracker.a(new d.a_2().a(format("web %s", page)).b("tap").c("web retry").a());
    }

    /* MYWAY News */
    public void sendMywayNewsFeedScreen() {
        tracker.a("myway news palinsesto");
        tracker.a(new d.d_2().a());
    }

    public void sendMywayNewsVideoScreen() {
        tracker.a("myway news video");
        tracker.a(new d.d_2().a());
    }

    public void startVideoSession() {
        videoStart = now();
    }

    public void endVideoSession() {
        // Same open/close rule as the map session: zero means nothing to report, and the reset
        // makes a second end a no-op.
        if (videoStart != 0) {
            tracker.a(new d.e().b("myway news video").a(now() - videoStart).a("durata riproduzione video").a());
            videoStart = 0;
        }
    }

    public void sendMywayNewsScreen() {
        tracker.a("myway news");
        tracker.a(new d.d_2().a());
    }

    public void trackMywayVideoTap() {
        tracker.a(new d.a_2().a("myway news").b("tap").c(redirectLabel("myway news video")).a());
    }

    public void trackMywayFeedTap() {
        tracker.a(new d.a_2().a("myway news").b("tap").c(redirectLabel("myway news palinsesto")).a());
    }

    /* Cameras */
    public void sendCamerasSectionScreen() {
        tracker.a("telecamere sezione");
        tracker.a(new d.d_2().a());
    }

    public void sendCamerasTrafficMapScreen() {
        tracker.a("telecamere viabilità mappa");
        tracker.a(new d.d_2().a());
    }

    public void sendCamerasAdsMapScreen() {
        tracker.a("telecamere ADS mappa");
        tracker.a(new d.d_2().a());
    }

    public void trackCamerasDetailTap() {
        tracker.a(new d.a_2().a("telecamere sezione").b("tap").c(redirectLabel(format("dettaglio %s", "telecamere"))).a());
    }

    public void trackCamerasAdsDetailTap() {
        tracker.a(new d.a_2().a("telecamere sezione").b("tap").c(redirectLabel(format("dettaglio %s", "telecamere_ads"))).a());
    }

    /* SPM */
    public void sendSpmMapScreen() {
        tracker.a("spm mappa");
        tracker.a(new d.d_2().a());
    }

    /* Settings */
    public void sendSettingsScreen() {
        tracker.a("impostazioni");
        tracker.a(new d.d_2().a());
    }

    public void trackSettingsAutoveloxSwitch(boolean active) {
        tracker.a(new d.a_2().a("impostazioni").b("switch").c(format("%s avvisi autovelox/tutor", activateLabel(active))).a());
    }

    public void trackSettingsSoundAlertsSwitch(boolean active) {
        tracker.a(new d.a_2().a("impostazioni").b("switch").c(format("%s avvisi sonori", activateLabel(active))).a());
    }

    public void trackSettingsPreferredAddress(boolean add) {
        tracker.a(new d.a_2().a("impostazioni").b("tap").c(format("%s indirizzo preferito", addressActionLabel(add))).a());
    }

    public void trackSettingsTutorialReset() {
        tracker.a(new d.a_2().a("impostazioni").b("tap").c("riabilitare tutorial").a());
    }

    public void trackSettingsInfoTap() {
        tracker.a(new d.a_2().a("impostazioni").b("tap").c(redirectLabel("sezione info")).a());
    }

    /* Info */
    public void sendInfoSectionScreen() {
        tracker.a("sezione info");
        tracker.a(new d.d_2().a());
    }

    public void trackInfoTncTap() {
        tracker.a(new d.a_2().a("sezione info").b("tap").c(redirectLabel("TnC")).a());
    }

    public void trackInfoLegend(boolean open) {
        tracker.a(new d.a_2().a("sezione info").b("tap").c(format("%s legenda", openOrCloseLabel(open))).a());
    }

    /* Tnc */
    public void sendTncScreen() {
        tracker.a("TnC");
        tracker.a(new d.d_2().a());
    }

    /* Favorite */
    public void sendCreateFavoriteScreen() {
        tracker.a("crea indirizzo preferito");
        tracker.a(new d.d_2().a());
    }

    public void trackFavoriteIconSelect(String icon) {
        tracker.a(new d.a_2().a("crea indirizzo preferito").b("tap").c(format("seleziona icona %s", iconAddressLabel(icon))).a());
    }

    public void trackFavoriteSaveTap() {
        tracker.a(new d.a_2().a("crea indirizzo preferito").b("tap").c("chiudi e salva").a());
    }

    public void trackPoiFilterSwitch(String filter, boolean active) {
        // The arguments fill the placeholders in order, e.g. ("parcheggi", true) gives "attivare
        // filtro POI parcheggi".
        tracker.a(new d.a_2().a("crea indirizzo preferito").b("tap").c(format("%s filtro POI %s", activateLabel(active), filter)).a());
    }

    /* Generics */
    public void trackComfortMessageTap(String page) {
        tracker.a(new d.a_2().a(page).b("tap").c(redirectLabel("messaggio di conforto")).a());
    }

    public void trackPoiMarkerSelect(String page, String marker) {
        tracker.a(new d.a_2().a(page).b("tap").c(format("seleziona marker POI %s", marker)).a());
    }

    public void trackMapFiltersTap(String page) {
        tracker.a(new d.a_2().a(page).b("tap").c(redirectLabel("filtri su mappa")).a());
    }

    public void trackAddressSearchOnMap(String page) {
        // Here the redirect prefix wraps only the inner phrase, giving "redirect ricerca indirizzo
        // su mappa".
        tracker.a(new d.a_2().a(page).b("tap").c(format("%s su mappa", redirectLabel("ricerca indirizzo"))).a());
    }

    public void trackUserCenterSwitch(String page, boolean active) {
        tracker.a(new d.a_2().a(page).b("tap").c(format("%s centramento posizione utente", activateLabel(active))).a());
    }

    public void trackAdsFavoriteSwitch(boolean add) {
        // add is passed through activateLabel, so true gives "attivare telecamera ADS preferita"
        // rather than an add/remove wording.
        tracker.a(new d.a_2().a(format("dettaglio %s", "telecamere_ads")).b("tap").c(format("%s telecamera ADS preferita", activateLabel(add))).a());
    }

    public void trackAdsDetailSingleTap() {
        tracker.a(new d.a_2().a(format("dettaglio %s", "telecamere_ads")).b("tap").c(redirectLabel(format("dettaglio %s singola", "telecamere_ads"))).a());
    }

    public void trackCamerasFavoriteSwitch(boolean add) {
        tracker.a(new d.a_2().a(format("dettaglio %s", "telecamere")).b("tap").c(format("%s telecamera viabilità preferita", activateLabel(add))).a());
    }

    public void trackDetailTap(String page, String detail) {
        tracker.a(new d.a_2().a(page).b("tap").c(redirectLabel(format("dettaglio %s", detail))).a());
    }

    public void trackShareTap(String page, String target) {
        tracker.a(new d.a_2().a(page).b("tap").c(redirectLabel(format("share %s", target))).a());
    }

    public void trackShareOnTap(String page, String target, String destination) {
        // target="link" with destination="mail" gives "share link su mail". No redirect prefix is
        // added, unlike trackShareTap.
        tracker.a(new d.a_2().a(page).b("tap").c(format("%s su %s", format("share %s", target), destination)).a());
    }

    public void trackShareCancelled(String page, String target) {
        // target="link" gives "share link su annullato".
        tracker.a(new d.a_2().a(page).b("tap").c(format("%s su annullato", format("share %s", target))).a());
    }

    public void trackPushOpened(String push) {
        tracker.a(new d.a_2().a("push").b("auto").c(format("apertura push %s", push)).a());
    }

    /* Inner */
    public void sendScreen(String screen) {
        tracker.a(screen);
        tracker.a(new d.d_2().a());
    }

    /**
     * Passes the three strings through unchanged. Null or empty values are not checked here.
     */
    public void trackEvent(String category, String action, String label) {
        tracker.a(new d.a_2().a(category).b(action).c(label).a());
    }

    public void trackTimedEvent(String category, String action, String label, long value) {
        // value is passed through the same a(long) call used for route lengths.
        tracker.a(new d.a_2().a(category).b(action).c(label).a(value).a());
    }

    /* Labels */
    private static String redirectLabel(String redirect) {
        // For example, "impostazioni" becomes "redirect impostazioni".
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

    /**
     * This is the single clock source for both session timers. Start and end must read the same
     * clock for the differences to make sense.
     */
    private static long now() {
        return DateUtils.now();
    }

    private static String iconAddressLabel(String icon) {
        // The resource array is read again on every call. The label depends only on the icon's
        // position in that array, not on its text, so reordering the array changes which label
        // each icon gets.
        List<String> icons = Arrays.asList(LorraVioApplication.context().getResources().getStringArray(R.array.icon_address_array));
        String iconLabel;

        // indexOf returns -1 for an icon that is absent or null, which falls through to the
        // default.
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
            // Unknown icons get the same label as position 2, so the two cases cannot be told
            // apart in the output.
            default:
                iconLabel = "Generico";
                break;
        }

        return iconLabel;
    }

}
