package it.obtazo.utils;

import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.net.model.Destination;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LorraVioRemoteUtils {

    // tiene solo le destinazioni con indirizzo italiano
    public static List<Destination> filterDestinations(List<Destination> list, String query) {

        Logger.log("remote utils", "query-> " + query);
        List<Destination> newlist = new LinkedList<>();

        // A null list yields an empty list, never null. Entries without an address are dropped.
        // The query is only logged, since checkDestinationAccuracy always returns true.
        if(list!=null ) {
            for (Destination d : list) {
                Destination.Address a = d.getAddress();
                if(a!=null && StringUtils.equalsIgnoreCase(a.getCountry_code(), "IT")) {
                    if(checkDestinationAccuracy(d, query)) {
                        newlist.add(d);
                    }
                }
            }
        }

        return newlist;
    }

    /**
     * Controllo di accuratezza disattivato: ritorna sempre <value>true</value>.
     *
     * @param d Destinazione da verificare
     * @param q Query di ricerca
     */
    @Deprecated
    private static boolean checkDestinationAccuracy(Destination d, String q) {
        boolean res = true;
        return res;
    }

}
