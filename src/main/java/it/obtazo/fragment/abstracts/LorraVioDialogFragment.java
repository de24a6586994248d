package it.obtazo.fragment.abstracts;

import it.open.androidlab.dialog.BaseStyledDialogFragment;

/**
 * LorraVio customized BaseStyledDialogFragment
 */
public abstract class LorraVioDialogFragment extends BaseStyledDialogFragment {

}
