package it.obtazo.fragment.base;

import it.open.androidlab.fragment.base.BaseSimpleFragment;

/**
 * LorraVio customized BaseSimpleFragment
 */
public abstract class LorraVioSimpleFragment extends BaseSimpleFragment {

}
