/*
 * Main entry activity; inherits all behaviour and adds only its tag.
 */
package it.lorravio;

public class LorraVioActivity extends AbstractLorraVioActivity{

    public static final String TAG2 = LorraVioActivity.class.getSimpleName();
}
