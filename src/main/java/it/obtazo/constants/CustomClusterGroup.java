package it.obtazo.constants;

/**
 * LorraVioMapFragment passes this same value, -1, as a literal to setClusterGroup.
 */
public class CustomClusterGroup {
    public static final int KA_CLUSTER = -1;

    // avoid instantiation
    private CustomClusterGroup() {
    }

}
