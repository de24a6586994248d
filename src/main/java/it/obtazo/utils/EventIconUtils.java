/*
 * Maps a POI's type id string to a set of three drawable resource ids and turns one of those
 * drawables into a Google Maps BitmapDescriptor for a marker. A static HashMap backs
 * getEventIconResource; it is filled once during class initialization and only read afterwards.
 * getEventIconResource looks up the exact id and falls back to a default set.
 * getEventIconBitmapDescriptor calls that lookup, picks one of two drawables by the focused flag,
 * and derives a cache key. It builds a descriptor only on a cache miss and stores it in an
 * LruCache read from G. LibFlags.FIX_MARKER_IMAGES sets both the key format and how the descriptor
 * is built.
 */
package it.obtazo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import it.obtazo.R;
import it.obtazo.internal.constants.G;
import it.obtazo.internal.model.IconResource;
import it.openreply.qmaplibrary.QMapApplication;
import it.openreply.qmaplibrary.constants.LibFlags;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state, so the lookup table and the descriptor cache below are shared by every
 * caller in the process.
 */
public class EventIconUtils {
    /**
     * Read once at class initialization from G.CACHE_BITMAPDESCRIPTOR, so it refers to the
     * LruCache object that field held at that moment, and entries put here are visible through
     * that object. Keys are the strings built in getEventIconBitmapDescriptor. Capacity and
     * eviction follow however that cache was constructed. Single get and put calls on an LruCache
     * are synchronized, but the get-then-put sequence below is not one atomic step.
     */
    private static LruCache<String, BitmapDescriptor> ICON_CACHE_BITMAP_DESCRIPTOR = G.CACHE_BITMAPDESCRIPTOR;
    /**
     * Maps each POI type id to its icon set, keyed by exact, case-sensitive strings. Only the
     * static block below fills it, and this class never modifies it afterwards, so reads after
     * class initialization see the complete map. Many ids share the same three drawables, but each
     * put creates its own IconResource. Two ids with the same icons therefore return distinct
     * objects with equal contents.
     */
    private static final Map<String, IconResource> EVENTI_ICON_MAP = new HashMap<>();
    /**
     * Fallback returned by getEventIconResource for any id absent from the table, including null,
     * since no entry is stored under a null key. Because it is one shared instance, every unknown
     * type id yields the same object and therefore the same drawable ids.
     */
    private static final IconResource DEFAULT_EVENT_ICON = new IconResource(R.drawable.no_info_marker_34, R.drawable.no_info_marker_70, R.drawable.no_info);

    static {
        // Runs once, when the class is first initialized, before either method can read the map.
        // Each put pairs a type id with three drawable ids in the same argument order as the
        // default icon above. If the same key were put twice, the later put would silently replace
        // the earlier one. An id left out of this block still gets DEFAULT_EVENT_ICON rather than
        // failing.
        EVENTI_ICON_MAP.put("ACI", new IconResource(R.drawable.aci_marker_34, R.drawable.aci_marker_70, R.drawable.aci_170));
        EVENTI_ICON_MAP.put("ACL", new IconResource(R.drawable.aci_marker_34, R.drawable.aci_marker_70, R.drawable.aci_170));
        EVENTI_ICON_MAP.put("ACS", new IconResource(R.drawable.aci_marker_34, R.drawable.aci_marker_70, R.drawable.aci_170));
        // ACX and ALL on the next line use the acx drawables, while ACI, ACL and ACS above use the
        // aci set. The key text alone does not decide which drawables an id gets.
        EVENTI_ICON_MAP.put("ACX", new IconResource(R.drawable.acx_marker_34, R.drawable.acx_marker_70, R.drawable.acx_170));
        EVENTI_ICON_MAP.put("ALL", new IconResource(R.drawable.acx_marker_34, R.drawable.acx_marker_70, R.drawable.acx_170));
        EVENTI_ICON_MAP.put("AOV", new IconResource(R.drawable.aci_marker_34, R.drawable.aci_marker_70, R.drawable.aci_170));
        EVENTI_ICON_MAP.put("ASP", new IconResource(R.drawable.aci_marker_34, R.drawable.aci_marker_70, R.drawable.aci_170));
        EVENTI_ICON_MAP.put("BDX", new IconResource(R.drawable.bdx_marker_34, R.drawable.bdx_marker_70, R.drawable.bdx_170));
        EVENTI_ICON_MAP.put("BKD", new IconResource(R.drawable.bkd_marker_34, R.drawable.bkd_marker_70, R.drawable.bkd_170));
        EVENTI_ICON_MAP.put("CLE", new IconResource(R.drawable.cle_marker_34, R.drawable.cle_marker_70, R.drawable.cle_170));
        EVENTI_ICON_MAP.put("DCD", new IconResource(R.drawable.dcd_marker_34, R.drawable.dcd_marker_70, R.drawable.dcd_170));
        EVENTI_ICON_MAP.put("DCE", new IconResource(R.drawable.dcd_marker_34, R.drawable.dcd_marker_70, R.drawable.dcd_170));
        EVENTI_ICON_MAP.put("DCZ", new IconResource(R.drawable.dcd_marker_34, R.drawable.dcd_marker_70, R.drawable.dcd_170));
        EVENTI_ICON_MAP.put("DCN", new IconResource(R.drawable.dcn_marker_34, R.drawable.dcn_marker_70, R.drawable.dcn_170));
        EVENTI_ICON_MAP.put("DEX", new IconResource(R.drawable.dex_marker_34, R.drawable.dex_marker_70, R.drawable.dex_170));
        // The six ids from DLL through RSN, on consecutive lines, all map to the diy drawables.
        // Changing that look means editing each of these entries.
        EVENTI_ICON_MAP.put("DLL", new IconResource(R.drawable.diy_marker_34, R.drawable.diy_marker_70, R.drawable.diy_170));
        EVENTI_ICON_MAP.put("DLY", new IconResource(R.drawable.diy_marker_34, R.drawable.diy_marker_70, R.drawable.diy_170));
        EVENTI_ICON_MAP.put("DVL", new IconResource(R.drawable.diy_marker_34, R.drawable.diy_marker_70, R.drawable.diy_170));
        EVENTI_ICON_MAP.put("FSN", new IconResource(R.drawable.diy_marker_34, R.drawable.diy_marker_70, R.drawable.diy_170));
        EVENTI_ICON_MAP.put("RSI", new IconResource(R.drawable.diy_marker_34, R.drawable.diy_marker_70, R.drawable.diy_170));
        EVENTI_ICON_MAP.put("RSN", new IconResource(R.drawable.diy_marker_34, R.drawable.diy_marker_70, R.drawable.diy_170));
        EVENTI_ICON_MAP.put("ECR", new IconResource(R.drawable.ecr_marker_34, R.drawable.ecr_marker_70, R.drawable.ecr_170));
        EVENTI_ICON_MAP.put("MKT", new IconResource(R.drawable.ecr_marker_34, R.drawable.ecr_marker_70, R.drawable.ecr_170));
        EVENTI_ICON_MAP.put("ESA", new IconResource(R.drawable.esa_marker_34, R.drawable.esa_marker_70, R.drawable.esa_170));
        EVENTI_ICON_MAP.put("ESP", new IconResource(R.drawable.esp_marker_34, R.drawable.esp_marker_70, R.drawable.esp_170));
        EVENTI_ICON_MAP.put("ETN", new IconResource(R.drawable.etn_marker_34, R.drawable.etn_marker_70, R.drawable.etn_170));
        EVENTI_ICON_MAP.put("EVM", new IconResource(R.drawable.evm_marker_34, R.drawable.evm_marker_70, R.drawable.evm_170));
        EVENTI_ICON_MAP.put("FOG", new IconResource(R.drawable.fog_marker_34, R.drawable.fog_marker_70, R.drawable.fog_170));
        EVENTI_ICON_MAP.put("FOP", new IconResource(R.drawable.fog_marker_34, R.drawable.fog_marker_70, R.drawable.fog_170));
        EVENTI_ICON_MAP.put("HAI", new IconResource(R.drawable.hai_marker_34, R.drawable.hai_marker_70, R.drawable.hai_170));
        EVENTI_ICON_MAP.put("INS", new IconResource(R.drawable.ins_marker_34, R.drawable.ins_marker_70, R.drawable.ins_170));
        EVENTI_ICON_MAP.put("LPX", new IconResource(R.drawable.lpx_marker_34, R.drawable.lpx_marker_70, R.drawable.lpx_170));
        // LS2, LS3, LS4 and LSO share the lso set, while LS1 further down has its own ls1 set.
        // Similar-looking ids are not guaranteed to share icons.
        EVENTI_ICON_MAP.put("LS2", new IconResource(R.drawable.lso_marker_34, R.drawable.lso_marker_70, R.drawable.lso_170));
        EVENTI_ICON_MAP.put("LS3", new IconResource(R.drawable.lso_marker_34, R.drawable.lso_marker_70, R.drawable.lso_170));
        EVENTI_ICON_MAP.put("LS4", new IconResource(R.drawable.lso_marker_34, R.drawable.lso_marker_70, R.drawable.lso_170));
        EVENTI_ICON_MAP.put("LSO", new IconResource(R.drawable.lso_marker_34, R.drawable.lso_marker_70, R.drawable.lso_170));
        EVENTI_ICON_MAP.put("MHR", new IconResource(R.drawable.mhr_marker_34, R.drawable.mhr_marker_70, R.drawable.mhr_170));
        EVENTI_ICON_MAP.put("LO1", new IconResource(R.drawable.nls_marker_34, R.drawable.nls_marker_70, R.drawable.nls_170));
        EVENTI_ICON_MAP.put("NLS", new IconResource(R.drawable.nls_marker_34, R.drawable.nls_marker_70, R.drawable.nls_170));
        EVENTI_ICON_MAP.put("OCL", new IconResource(R.drawable.ocl_marker_34, R.drawable.ocl_marker_70, R.drawable.ocl_170));
        EVENTI_ICON_MAP.put("OHX", new IconResource(R.drawable.ohx_marker_34, R.drawable.ohx_marker_70, R.drawable.ohx_170));
        EVENTI_ICON_MAP.put("OPE", new IconResource(R.drawable.ope_marker_34, R.drawable.ope_marker_70, R.drawable.ope_170));
        EVENTI_ICON_MAP.put("OSI", new IconResource(R.drawable.osi_marker_34, R.drawable.osi_marker_70, R.drawable.osi_170));
        EVENTI_ICON_MAP.put("PEO", new IconResource(R.drawable.peo_marker_34, R.drawable.peo_marker_70, R.drawable.peo_170));
        EVENTI_ICON_MAP.put("PIX", new IconResource(R.drawable.pix_marker_34, R.drawable.pix_marker_70, R.drawable.pix_170));
        EVENTI_ICON_MAP.put("PRI", new IconResource(R.drawable.pri_marker_34, R.drawable.pri_marker_70, R.drawable.pri_170));
        EVENTI_ICON_MAP.put("RAD", new IconResource(R.drawable.rad_marker_34, R.drawable.rad_marker_70, R.drawable.rad_170));
        EVENTI_ICON_MAP.put("RAI", new IconResource(R.drawable.rai_marker_34, R.drawable.rai_marker_70, R.drawable.rai_170));
        EVENTI_ICON_MAP.put("THU", new IconResource(R.drawable.rai_marker_34, R.drawable.rai_marker_70, R.drawable.rai_170));
        EVENTI_ICON_MAP.put("RC2", new IconResource(R.drawable.rc2_marker_34, R.drawable.rc2_marker_70, R.drawable.rc2_170));
        EVENTI_ICON_MAP.put("BRB", new IconResource(R.drawable.brb_marker_34, R.drawable.brb_marker_70, R.drawable.brb_170));
        EVENTI_ICON_MAP.put("LB1", new IconResource(R.drawable.lb1_marker_34, R.drawable.lb1_marker_70, R.drawable.lb1_170));
        EVENTI_ICON_MAP.put("LB2", new IconResource(R.drawable.lb2_marker_34, R.drawable.lb2_marker_70, R.drawable.lb2_170));
        EVENTI_ICON_MAP.put("LB3", new IconResource(R.drawable.lb3_marker_34, R.drawable.lb3_marker_70, R.drawable.lb3_170));
        EVENTI_ICON_MAP.put("RBE", new IconResource(R.drawable.rcb_marker_34, R.drawable.rcb_marker_70, R.drawable.rcb_170));
        EVENTI_ICON_MAP.put("RBX", new IconResource(R.drawable.rcb_marker_34, R.drawable.rcb_marker_70, R.drawable.rcb_170));
        EVENTI_ICON_MAP.put("RCB", new IconResource(R.drawable.rcb_marker_34, R.drawable.rcb_marker_70, R.drawable.rcb_170));
        EVENTI_ICON_MAP.put("TUB", new IconResource(R.drawable.tub_marker_34, R.drawable.tub_marker_70, R.drawable.tub_170));
        EVENTI_ICON_MAP.put("BRC", new IconResource(R.drawable.brc_marker_34, R.drawable.brc_marker_70, R.drawable.brc_170));
        // The rcd drawables are shared by most ids from CBW through TTL, including CCC, LBC, LCC,
        // RCA and REX.
        EVENTI_ICON_MAP.put("CBW", new IconResource(R.drawable.rcd_marker_34, R.drawable.rcd_marker_70, R.drawable.rcd_170));
        EVENTI_ICON_MAP.put("CCC", new IconResource(R.drawable.rcd_marker_34, R.drawable.rcd_marker_70, R.drawable.rcd_170));
        EVENTI_ICON_MAP.put("LBC", new IconResource(R.drawable.rcd_marker_34, R.drawable.rcd_marker_70, R.drawable.rcd_170));
        EVENTI_ICON_MAP.put("LBR", new IconResource(R.drawable.rcd_marker_34, R.drawable.rcd_marker_70, R.drawable.rcd_170));
        // LC1, LC2 and LC3 reuse the lb1, lb2 and lb3 sets that LB1, LB2 and LB3 map to above.
        EVENTI_ICON_MAP.put("LC1", new IconResource(R.drawable.lb1_marker_34, R.drawable.lb1_marker_70, R.drawable.lb1_170));
        EVENTI_ICON_MAP.put("LC2", new IconResource(R.drawable.lb2_marker_34, R.drawable.lb2_marker_70, R.drawable.lb2_170));
        EVENTI_ICON_MAP.put("LC3", new IconResource(R.drawable.lb3_marker_34, R.drawable.lb3_marker_70, R.drawable.lb3_170));
        EVENTI_ICON_MAP.put("LCC", new IconResource(R.drawable.rcd_marker_34, R.drawable.rcd_marker_70, R.drawable.rcd_170));
        EVENTI_ICON_MAP.put("LCD", new IconResource(R.drawable.rcd_marker_34, R.drawable.rcd_marker_70, R.drawable.rcd_170));
        EVENTI_ICON_MAP.put("LCL", new IconResource(R.drawable.rcd_marker_34, R.drawable.rcd_marker_70, R.drawable.rcd_170));
        EVENTI_ICON_MAP.put("LCP", new IconResource(R.drawable.lcr_marker_34, R.drawable.lcr_marker_70, R.drawable.lcr_170));
        EVENTI_ICON_MAP.put("LCR", new IconResource(R.drawable.lcr_marker_34, R.drawable.lcr_marker_70, R.drawable.lcr_170));
        EVENTI_ICON_MAP.put("LCV", new IconResource(R.drawable.rcd_marker_34, R.drawable.rcd_marker_70, R.drawable.rcd_170));
        EVENTI_ICON_MAP.put("RCA", new IconResource(R.drawable.rcd_marker_34, R.drawable.rcd_marker_70, R.drawable.rcd_170));
        EVENTI_ICON_MAP.put("RCD", new IconResource(R.drawable.rcd_marker_34, R.drawable.rcd_marker_70, R.drawable.rcd_170));
        EVENTI_ICON_MAP.put("RCE", new IconResource(R.drawable.rcd_marker_34, R.drawable.rcd_marker_70, R.drawable.rcd_170));
        EVENTI_ICON_MAP.put("REC", new IconResource(R.drawable.rcd_marker_34, R.drawable.rcd_marker_70, R.drawable.rcd_170));
        EVENTI_ICON_MAP.put("REX", new IconResource(R.drawable.rcd_marker_34, R.drawable.rcd_marker_70, R.drawable.rcd_170));
        // RXD points at the rxc drawables, the same set RXC gets further down. Both ids render
        // identically even though their keys differ.
        EVENTI_ICON_MAP.put("RXD", new IconResource(R.drawable.rxc_marker_34, R.drawable.rxc_marker_70, R.drawable.rxc_170));
        EVENTI_ICON_MAP.put("TTL", new IconResource(R.drawable.rcd_marker_34, R.drawable.rcd_marker_70, R.drawable.rcd_170));
        EVENTI_ICON_MAP.put("TUC", new IconResource(R.drawable.tub_marker_34, R.drawable.tub_marker_70, R.drawable.tub_170));
        EVENTI_ICON_MAP.put("RCL", new IconResource(R.drawable.rcl_marker_34, R.drawable.rcl_marker_70, R.drawable.rcl_170));
        EVENTI_ICON_MAP.put("REL", new IconResource(R.drawable.rel_marker_34, R.drawable.rel_marker_70, R.drawable.rel_170));
        EVENTI_ICON_MAP.put("RET", new IconResource(R.drawable.ret_marker_34, R.drawable.ret_marker_70, R.drawable.ret_170));
        // RIC uses the fro set, as do SRO, IBU, ICP, RWI and FRO.
        EVENTI_ICON_MAP.put("RIC", new IconResource(R.drawable.fro_marker_34, R.drawable.fro_marker_70, R.drawable.fro_170));
        EVENTI_ICON_MAP.put("RWC", new IconResource(R.drawable.rwc_marker_34, R.drawable.rwc_marker_70, R.drawable.rwc_170));
        EVENTI_ICON_MAP.put("RMW", new IconResource(R.drawable.rwk_marker_34, R.drawable.rwk_marker_70, R.drawable.rwk_170));
        EVENTI_ICON_MAP.put("RWK", new IconResource(R.drawable.rwk_marker_34, R.drawable.rwk_marker_70, R.drawable.rwk_170));
        EVENTI_ICON_MAP.put("RWL", new IconResource(R.drawable.rwk_marker_34, R.drawable.rwk_marker_70, R.drawable.rwk_170));
        EVENTI_ICON_MAP.put("SAT", new IconResource(R.drawable.rwk_marker_34, R.drawable.rwk_marker_70, R.drawable.rwk_170));
        EVENTI_ICON_MAP.put("SAB", new IconResource(R.drawable.sab_marker_34, R.drawable.sab_marker_70, R.drawable.sab_170));
        EVENTI_ICON_MAP.put("SAL", new IconResource(R.drawable.sal_marker_34, R.drawable.sal_marker_70, R.drawable.sal_170));
        EVENTI_ICON_MAP.put("SFC", new IconResource(R.drawable.sfc_marker_34, R.drawable.sfc_marker_70, R.drawable.sfc_170));
        EVENTI_ICON_MAP.put("SFH", new IconResource(R.drawable.slt_marker_34, R.drawable.slt_marker_70, R.drawable.slt_170));
        EVENTI_ICON_MAP.put("SFL", new IconResource(R.drawable.slt_marker_34, R.drawable.slt_marker_70, R.drawable.slt_170));
        EVENTI_ICON_MAP.put("SFO", new IconResource(R.drawable.sfo_marker_34, R.drawable.sfo_marker_70, R.drawable.sfo_170));
        EVENTI_ICON_MAP.put("SHL", new IconResource(R.drawable.aci_marker_34, R.drawable.aci_marker_70, R.drawable.aci_170));
        EVENTI_ICON_MAP.put("SMG", new IconResource(R.drawable.smg_marker_34, R.drawable.smg_marker_70, R.drawable.smg_170));
        EVENTI_ICON_MAP.put("SMX", new IconResource(R.drawable.smx_marker_34, R.drawable.smx_marker_70, R.drawable.smx_170));
        // Two-letter keys such as SN, WR, SM and TM are matched exactly like three-letter ones. A
        // padded or lower-case variant would miss and get the default icon.
        EVENTI_ICON_MAP.put("SN", new IconResource(R.drawable.sal_marker_34, R.drawable.sal_marker_70, R.drawable.sal_170));
        EVENTI_ICON_MAP.put("SNX", new IconResource(R.drawable.snx_marker_34, R.drawable.snx_marker_70, R.drawable.snx_170));
        EVENTI_ICON_MAP.put("SPC", new IconResource(R.drawable.spc_marker_34, R.drawable.spc_marker_70, R.drawable.spc_170));
        EVENTI_ICON_MAP.put("SRO", new IconResource(R.drawable.fro_marker_34, R.drawable.fro_marker_70, R.drawable.fro_170));
        EVENTI_ICON_MAP.put("SRX", new IconResource(R.drawable.srx_marker_34, R.drawable.srx_marker_70, R.drawable.srx_170));
        EVENTI_ICON_MAP.put("SSO", new IconResource(R.drawable.sso_marker_34, R.drawable.sso_marker_70, R.drawable.sso_170));
        EVENTI_ICON_MAP.put("TEX", new IconResource(R.drawable.tex_marker_34, R.drawable.tex_marker_70, R.drawable.tex_170));
        EVENTI_ICON_MAP.put("TSC", new IconResource(R.drawable.tsc_marker_34, R.drawable.tsc_marker_70, R.drawable.tsc_170));
        EVENTI_ICON_MAP.put("TXC", new IconResource(R.drawable.txc_marker_34, R.drawable.txc_marker_70, R.drawable.txc_170));
        EVENTI_ICON_MAP.put("VIR", new IconResource(R.drawable.fog_marker_34, R.drawable.fog_marker_70, R.drawable.fog_170));
        EVENTI_ICON_MAP.put("VSX", new IconResource(R.drawable.vsx_marker_34, R.drawable.vsx_marker_70, R.drawable.vsx_170));
        EVENTI_ICON_MAP.put("WIS", new IconResource(R.drawable.wis_marker_34, R.drawable.wis_marker_70, R.drawable.wis_170));
        EVENTI_ICON_MAP.put("WIX", new IconResource(R.drawable.wix_marker_34, R.drawable.wix_marker_70, R.drawable.wix_170));
        // WR and WRM use the _013 drawables, the same set later mapped to SM, TM and the numeric
        // ids 002, 053 and 013.
        EVENTI_ICON_MAP.put("WR", new IconResource(R.drawable._013_marker_34, R.drawable._013_marker_70, R.drawable._013_170));
        EVENTI_ICON_MAP.put("WRM", new IconResource(R.drawable._013_marker_34, R.drawable._013_marker_70, R.drawable._013_170));
        EVENTI_ICON_MAP.put("WSX", new IconResource(R.drawable.wsx_marker_34, R.drawable.wsx_marker_70, R.drawable.wsx_170));
        EVENTI_ICON_MAP.put("COO", new IconResource(R.drawable.coo_marker_34, R.drawable.coo_marker_70, R.drawable.coo_170));
        EVENTI_ICON_MAP.put("PRU", new IconResource(R.drawable.pru_marker_34, R.drawable.pru_marker_70, R.drawable.pru_170));
        EVENTI_ICON_MAP.put("LCE", new IconResource(R.drawable.pru_marker_34, R.drawable.pru_marker_70, R.drawable.pru_170));
        EVENTI_ICON_MAP.put("NEU", new IconResource(R.drawable.neu_marker_34, R.drawable.neu_marker_70, R.drawable.neu_170));
        EVENTI_ICON_MAP.put("FLF", new IconResource(R.drawable.flf_marker_34, R.drawable.flf_marker_70, R.drawable.flf_170));
        EVENTI_ICON_MAP.put("LS1", new IconResource(R.drawable.ls1_marker_34, R.drawable.ls1_marker_70, R.drawable.ls1_170));
        EVENTI_ICON_MAP.put("RXC", new IconResource(R.drawable.rxc_marker_34, R.drawable.rxc_marker_70, R.drawable.rxc_170));
        EVENTI_ICON_MAP.put("ACB", new IconResource(R.drawable.aci_marker_34, R.drawable.aci_marker_70, R.drawable.aci_170));
        EVENTI_ICON_MAP.put("ACE", new IconResource(R.drawable.aci_marker_34, R.drawable.aci_marker_70, R.drawable.aci_170));
        EVENTI_ICON_MAP.put("ACF", new IconResource(R.drawable.aci_marker_34, R.drawable.aci_marker_70, R.drawable.aci_170));
        EVENTI_ICON_MAP.put("ACH", new IconResource(R.drawable.aci_marker_34, R.drawable.aci_marker_70, R.drawable.aci_170));
        EVENTI_ICON_MAP.put("ACM", new IconResource(R.drawable.aci_marker_34, R.drawable.aci_marker_70, R.drawable.aci_170));
        EVENTI_ICON_MAP.put("ACZ", new IconResource(R.drawable.aci_marker_34, R.drawable.aci_marker_70, R.drawable.aci_170));
        EVENTI_ICON_MAP.put("AJA", new IconResource(R.drawable.aci_marker_34, R.drawable.aci_marker_70, R.drawable.aci_170));
        EVENTI_ICON_MAP.put("AJC", new IconResource(R.drawable.aci_marker_34, R.drawable.aci_marker_70, R.drawable.aci_170));
        EVENTI_ICON_MAP.put("AJT", new IconResource(R.drawable.aci_marker_34, R.drawable.aci_marker_70, R.drawable.aci_170));
        EVENTI_ICON_MAP.put("AOL", new IconResource(R.drawable.aci_marker_34, R.drawable.aci_marker_70, R.drawable.aci_170));
        EVENTI_ICON_MAP.put("EFA", new IconResource(R.drawable.evm_marker_34, R.drawable.evm_marker_70, R.drawable.evm_170));
        EVENTI_ICON_MAP.put("EVX", new IconResource(R.drawable.evm_marker_34, R.drawable.evm_marker_70, R.drawable.evm_170));
        EVENTI_ICON_MAP.put("FOD", new IconResource(R.drawable.fog_marker_34, R.drawable.fog_marker_70, R.drawable.fog_170));
        EVENTI_ICON_MAP.put("FOF", new IconResource(R.drawable.fog_marker_34, R.drawable.fog_marker_70, R.drawable.fog_170));
        EVENTI_ICON_MAP.put("SMO", new IconResource(R.drawable.smg_marker_34, R.drawable.smg_marker_70, R.drawable.smg_170));
        // VFR reuses the fir drawables that FIR itself maps to further below.
        EVENTI_ICON_MAP.put("VFR", new IconResource(R.drawable.fir_marker_34, R.drawable.fir_marker_70, R.drawable.fir_170));
        EVENTI_ICON_MAP.put("LS6", new IconResource(R.drawable.lso_marker_34, R.drawable.lso_marker_70, R.drawable.lso_170));
        EVENTI_ICON_MAP.put("LTH", new IconResource(R.drawable.lso_marker_34, R.drawable.lso_marker_70, R.drawable.lso_170));
        EVENTI_ICON_MAP.put("LTM", new IconResource(R.drawable.lso_marker_34, R.drawable.lso_marker_70, R.drawable.lso_170));
        EVENTI_ICON_MAP.put("TBU", new IconResource(R.drawable.lso_marker_34, R.drawable.lso_marker_70, R.drawable.lso_170));
        EVENTI_ICON_MAP.put("TCN", new IconResource(R.drawable.lso_marker_34, R.drawable.lso_marker_70, R.drawable.lso_170));
        EVENTI_ICON_MAP.put("ABL", new IconResource(R.drawable.svh_marker_34, R.drawable.svh_marker_70, R.drawable.svh_170));
        EVENTI_ICON_MAP.put("HAZ", new IconResource(R.drawable.svh_marker_34, R.drawable.svh_marker_70, R.drawable.svh_170));
        EVENTI_ICON_MAP.put("SVH", new IconResource(R.drawable.svh_marker_34, R.drawable.svh_marker_70, R.drawable.svh_170));
        // VWC shares the _009 set with the numeric id 009 further down.
        EVENTI_ICON_MAP.put("VWC", new IconResource(R.drawable._009_marker_34, R.drawable._009_marker_70, R.drawable._009_170));
        EVENTI_ICON_MAP.put("ANH", new IconResource(R.drawable.aci_marker_34, R.drawable.aci_marker_70, R.drawable.aci_170));
        EVENTI_ICON_MAP.put("ANM", new IconResource(R.drawable.anm_marker_34, R.drawable.anm_marker_70, R.drawable.anm_170));
        EVENTI_ICON_MAP.put("FIR", new IconResource(R.drawable.fir_marker_34, R.drawable.fir_marker_70, R.drawable.fir_170));
        EVENTI_ICON_MAP.put("FLD", new IconResource(R.drawable.flf_marker_34, R.drawable.flf_marker_70, R.drawable.flf_170));
        EVENTI_ICON_MAP.put("LSL", new IconResource(R.drawable.lsl_marker_34, R.drawable.lsl_marker_70, R.drawable.lsl_170));
        EVENTI_ICON_MAP.put("MUD", new IconResource(R.drawable.lsl_marker_34, R.drawable.lsl_marker_70, R.drawable.lsl_170));
        EVENTI_ICON_MAP.put("BLI", new IconResource(R.drawable.slt_marker_34, R.drawable.slt_marker_70, R.drawable.slt_170));
        EVENTI_ICON_MAP.put("HAD", new IconResource(R.drawable.hai_marker_34, R.drawable.hai_marker_70, R.drawable.hai_170));
        EVENTI_ICON_MAP.put("RAH", new IconResource(R.drawable.rai_marker_34, R.drawable.rai_marker_70, R.drawable.rai_170));
        EVENTI_ICON_MAP.put("SLT", new IconResource(R.drawable.slt_marker_34, R.drawable.slt_marker_70, R.drawable.slt_170));
        EVENTI_ICON_MAP.put("LBK", new IconResource(R.drawable.lb3_marker_34, R.drawable.lb3_marker_70, R.drawable.lb3_170));
        EVENTI_ICON_MAP.put("LO2", new IconResource(R.drawable.nls_marker_34, R.drawable.nls_marker_70, R.drawable.nls_170));
        EVENTI_ICON_MAP.put("LO3", new IconResource(R.drawable.nls_marker_34, R.drawable.nls_marker_70, R.drawable.nls_170));
        // RBA uses the ls1 set, as do LS1 and the numeric id 055.
        EVENTI_ICON_MAP.put("RBA", new IconResource(R.drawable.ls1_marker_34, R.drawable.ls1_marker_70, R.drawable.ls1_170));
        EVENTI_ICON_MAP.put("RIN", new IconResource(R.drawable._028_marker_34, R.drawable._028_marker_70, R.drawable._028_170));
        EVENTI_ICON_MAP.put("TAL", new IconResource(R.drawable.tal_marker_34, R.drawable.tal_marker_70, R.drawable.tal_170));
        EVENTI_ICON_MAP.put("TGW", new IconResource(R.drawable.tgw_marker_34, R.drawable.tgw_marker_70, R.drawable.tgw_170));
        EVENTI_ICON_MAP.put("RWM", new IconResource(R.drawable.rwk_marker_34, R.drawable.rwk_marker_70, R.drawable.rwk_170));
        EVENTI_ICON_MAP.put("RWR", new IconResource(R.drawable.rwk_marker_34, R.drawable.rwk_marker_70, R.drawable.rwk_170));
        EVENTI_ICON_MAP.put("IBU", new IconResource(R.drawable.fro_marker_34, R.drawable.fro_marker_70, R.drawable.fro_170));
        EVENTI_ICON_MAP.put("ICP", new IconResource(R.drawable.fro_marker_34, R.drawable.fro_marker_70, R.drawable.fro_170));
        EVENTI_ICON_MAP.put("RAF", new IconResource(R.drawable.hai_marker_34, R.drawable.hai_marker_70, R.drawable.hai_170));
        EVENTI_ICON_MAP.put("RWI", new IconResource(R.drawable.fro_marker_34, R.drawable.fro_marker_70, R.drawable.fro_170));
        EVENTI_ICON_MAP.put("SM", new IconResource(R.drawable._013_marker_34, R.drawable._013_marker_70, R.drawable._013_170));
        EVENTI_ICON_MAP.put("TM", new IconResource(R.drawable._013_marker_34, R.drawable._013_marker_70, R.drawable._013_170));
        EVENTI_ICON_MAP.put("FRO", new IconResource(R.drawable.fro_marker_34, R.drawable.fro_marker_70, R.drawable.fro_170));
        EVENTI_ICON_MAP.put("WIC", new IconResource(R.drawable.wis_marker_34, R.drawable.wis_marker_70, R.drawable.wis_170));
        EVENTI_ICON_MAP.put("WIG", new IconResource(R.drawable.wis_marker_34, R.drawable.wis_marker_70, R.drawable.wis_170));
        // From here on the table also holds digit-only ids. They are strings, so leading zeros are
        // part of the key: a caller passing the string 9 instead of 009 would get the default
        // icon.
        EVENTI_ICON_MAP.put("009", new IconResource(R.drawable._009_marker_34, R.drawable._009_marker_70, R.drawable._009_170));
        EVENTI_ICON_MAP.put("NCV", new IconResource(R.drawable.sal_marker_34, R.drawable.sal_marker_70, R.drawable.sal_170));
        EVENTI_ICON_MAP.put("ADI", new IconResource(R.drawable.aci_marker_34, R.drawable.aci_marker_70, R.drawable.aci_170));
        EVENTI_ICON_MAP.put("022", new IconResource(R.drawable._028_marker_34, R.drawable._028_marker_70, R.drawable._028_170));
        EVENTI_ICON_MAP.put("028", new IconResource(R.drawable._028_marker_34, R.drawable._028_marker_70, R.drawable._028_170));
        EVENTI_ICON_MAP.put("038", new IconResource(R.drawable._038_marker_34, R.drawable._038_marker_70, R.drawable._038_170));
        EVENTI_ICON_MAP.put("002", new IconResource(R.drawable._013_marker_34, R.drawable._013_marker_70, R.drawable._013_170));
        EVENTI_ICON_MAP.put("037", new IconResource(R.drawable.hai_marker_34, R.drawable.hai_marker_70, R.drawable.hai_170));
        EVENTI_ICON_MAP.put("094", new IconResource(R.drawable.rwk_marker_34, R.drawable.rwk_marker_70, R.drawable.rwk_170));
        EVENTI_ICON_MAP.put("052", new IconResource(R.drawable._052_marker_34, R.drawable._052_marker_70, R.drawable._052_170));
        EVENTI_ICON_MAP.put("049", new IconResource(R.drawable.rad_marker_34, R.drawable.rad_marker_70, R.drawable.rad_170));
        // 044 reuses the _034 set that 034 maps to, just as 022 shares the _028 set with 028.
        EVENTI_ICON_MAP.put("044", new IconResource(R.drawable._034_marker_34, R.drawable._034_marker_70, R.drawable._034_170));
        EVENTI_ICON_MAP.put("027", new IconResource(R.drawable.slt_marker_34, R.drawable.slt_marker_70, R.drawable.slt_170));
        EVENTI_ICON_MAP.put("030", new IconResource(R.drawable.lso_marker_34, R.drawable.lso_marker_70, R.drawable.lso_170));
        EVENTI_ICON_MAP.put("034", new IconResource(R.drawable._034_marker_34, R.drawable._034_marker_70, R.drawable._034_170));
        EVENTI_ICON_MAP.put("CVS", new IconResource(R.drawable.sal_marker_34, R.drawable.sal_marker_70, R.drawable.sal_170));
        EVENTI_ICON_MAP.put("006", new IconResource(R.drawable.sfc_marker_34, R.drawable.sfc_marker_70, R.drawable.sfc_170));
        EVENTI_ICON_MAP.put("046", new IconResource(R.drawable.lsl_marker_34, R.drawable.lsl_marker_70, R.drawable.lsl_170));
        EVENTI_ICON_MAP.put("055", new IconResource(R.drawable.ls1_marker_34, R.drawable.ls1_marker_70, R.drawable.ls1_170));
        EVENTI_ICON_MAP.put("053", new IconResource(R.drawable._013_marker_34, R.drawable._013_marker_70, R.drawable._013_170));
        EVENTI_ICON_MAP.put("013", new IconResource(R.drawable._013_marker_34, R.drawable._013_marker_70, R.drawable._013_170));
        EVENTI_ICON_MAP.put("031", new IconResource(R.drawable.coo_marker_34, R.drawable.coo_marker_70, R.drawable.coo_170));
    }

    /**
     * Returns the icon set for an exact type id through a single HashMap lookup, so it never
     * returns null. When the id is null, unknown, or differs in case or padding, it returns
     * DEFAULT_EVENT_ICON instead. Example: ACL yields the IconResource stored for it, holding the
     * aci drawables, while an id such as XYZ, absent from the table, yields the shared default.
     * Callers may read its resource ids directly, as getEventIconBitmapDescriptor does.
     */
    public static IconResource getEventIconResource(String poiTypeId) {
        final IconResource iconResource = EVENTI_ICON_MAP.get(poiTypeId);
        return iconResource == null ? DEFAULT_EVENT_ICON : iconResource;
    }

    /**
     * Returns a marker descriptor for the given POI, reusing a cached one when the derived key was
     * stored before. It looks up the icon set by the POI's type id and picks the focused or
     * unfocused drawable. It then builds the key, reads the cache, and creates and stores a
     * descriptor only on a miss. poi must be non-null, since its type id is read first.
     */
    public static BitmapDescriptor getEventIconBitmapDescriptor(Context context, POI poi, boolean focused) {

        // Unknown type ids fall through to the default icon set here, so the rest of the method
        // always has a non-null IconResource to read.
        IconResource iconResource = getEventIconResource(poi.getPOITypeId());

        // focused selects bigSelectedResId, otherwise bigResId. The chosen id feeds both the cache
        // key and the image. When the two ids differ, focused and unfocused markers of the same
        // type therefore get separate cache entries.
        int id = focused ? iconResource.bigSelectedResId : iconResource.bigResId;

        String key;
        // With the flag on, the key joins the POI's complex id with the drawable id, giving each
        // POI its own entry. Example: complex id ab with drawable id 42 gives the key ab42. The
        // same POI on drawable 43 gives ab43. The cache therefore holds one descriptor per POI and
        // drawable rather than one per drawable.
        if (LibFlags.FIX_MARKER_IMAGES) {
            key = poi.getComplexId() + id;
        } else {
            // With the flag off, the key is only the decimal text of the drawable id, so every POI
            // showing the same drawable shares one cached descriptor. For id 42 the key is 42.
            key = "" + id;
        }

        // A null result means a miss, either because the key was never stored or because the
        // LruCache evicted it; both cases rebuild the descriptor below. The get and the later put
        // are separate calls. Two threads missing on the same key may each build a descriptor, and
        // the last put wins.
        BitmapDescriptor bitmapDescriptor = ICON_CACHE_BITMAP_DESCRIPTOR.get(key);
        if (bitmapDescriptor == null) {
            // With the flag on, the drawable is decoded into a Bitmap through the application's
            // Resources and wrapped with fromBitmap. The descriptor is thus built from pixels
            // decoded here.
            if (LibFlags.FIX_MARKER_IMAGES) {
                Resources res = QMapApplication.context().getResources();
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(res, id));
            } else {
                // With the flag off, the descriptor is created straight from the resource id,
                // without decoding a Bitmap in this method.
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(id);
            }
            // Stores the descriptor under the same key used for the lookup, so the next call
            // deriving that key returns it without rebuilding. LruCache.put throws a
            // NullPointerException for a null value, so this line relies on the factory having
            // produced a descriptor.
            ICON_CACHE_BITMAP_DESCRIPTOR.put(key, bitmapDescriptor);
        }

        // Returns either the cached or the newly stored descriptor. Repeated calls with the same
        // key get the same instance until the cache evicts it.
        return bitmapDescriptor;
    }

}
