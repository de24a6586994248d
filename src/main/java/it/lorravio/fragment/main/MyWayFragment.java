/*
 * Shows a screen with a video button and a link that opens a schedule dialog. The schedule data is
 * requested once the view is created. A tap that comes before the data has arrived sets
 * pendingOpen, and the success callback then opens the dialog. The selfContained argument decides
 * whether a sliding menu is closed when the activity is ready. The title is taken from the "MWY"
 * menu item.
 */
package it.lorravio.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import it.lorravio.LorraVioApplication;
import it.lorravio.activity.VideoActivity;
import it.lorravio.fragment.dialog.MyWayPalinsestoDialogFragment;
import it.lorravio.links.PoiMenuHelper;
import it.lorravio.model.PalinsestoRoot;
import it.lorravio.net.NetworkRequester;
import it.lorravio.net.task.PalinsestoTask;
import it.lorravio.truck.R;
import it.lorravio.ui.support.ActionBarUtils;
import it.obtazo.fragment.base.LorraVioSimpleFragment;
import it.open.androidlab.activity.base.SlidingMenuController;
import it.open.androidlab.util.FragmentUtils;

public class MyWayFragment extends LorraVioSimpleFragment {

	public static final String TAG = MyWayFragment.class.getSimpleName();
	
	private TextView scheduleText;
	private PalinsestoRoot palinsesto;
	/**
	 * Set when the schedule link is tapped before the data has loaded. Cleared when the success
	 * callback opens the dialog.
	 */
	private boolean pendingOpen;
	private FrameLayout newsButton;
	/**
	 * Read from the arguments in onCreate, and false when there are no arguments.
	 */
	private boolean selfContained;
	
	public static MyWayFragment newInstance(boolean selfContained) {
		MyWayFragment result = new MyWayFragment();
		Bundle args = new Bundle();
		args.putBoolean("bundle_is_self_contained", selfContained);
		result.setArguments(args);
		return result;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment created without newInstance has no arguments and falls back to false.
		selfContained = getArguments() != null && getArguments().getBoolean("bundle_is_self_contained", false);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_my_way, container, false);
        return mContentView;
	}
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

        scheduleText = (TextView) mContentView.findViewById(R.id.textView_my_way_all_schedule);
        newsButton = (FrameLayout) mContentView.findViewById(R.id.btn_news);
        
        newsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LorraVioApplication.getInstance().getTracker().trackMywayVideoTap();
				// Plays a fixed video in VideoActivity.
				VideoActivity.launch(getActivity(), "http://media.example/app/infovideo.mp4", false, true);
			}
		});
        
        scheduleText.setEnabled(true);
        scheduleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Disables the link for 1000 ms so a double tap within that second opens at most
				// one dialog. It is re-enabled only if the fragment is still attached.
				v.setEnabled(false);
				mHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						if ( FragmentUtils.isAttached(MyWayFragment.this) )
							v.setEnabled(true);
					}
				}, 1000);
				// Opens the dialog at once when the data is loaded; otherwise the open is deferred
				// to the request callback.
				if ( palinsesto != null ) {
					LorraVioApplication.getInstance().getTracker().trackMywayFeedTap();
					MyWayPalinsestoDialogFragment.newInstance(palinsesto.getPalinsesto()).show(
							getActivity().getSupportFragmentManager(), MyWayPalinsestoDialogFragment.TAG);
				}
				else
					pendingOpen = true;
			}
		});
        
        // Both failure callbacks do nothing, so palinsesto stays null and later taps only set
        // pendingOpen.
        NetworkRequester.getInstance().requestPalinsesto(new PalinsestoTask.PalinsestoListener() {
			
			@Override
			public void onPerformed(PalinsestoRoot result) {
				// A result that is not ok is discarded, leaving any pending open unresolved.
				if ( result.isOk() ) {
					palinsesto = result;
					if ( pendingOpen ) {
						pendingOpen = false;
						mHandler.post(new Runnable(){
							@Override
							public void run() {
								// Checked inside the posted runnable because the fragment may have
								// been detached by the time it runs.
								if ( FragmentUtils.isAttached(MyWayFragment.this) ) {
									LorraVioApplication.getInstance().getTracker().trackMywayFeedTap();
									MyWayPalinsestoDialogFragment.newInstance(palinsesto.getPalinsesto()).show(
											getActivity().getSupportFragmentManager(), MyWayPalinsestoDialogFragment.TAG);
								}
							}
						});
					}
				}
			}
			
			@Override
			public void onFailed(int statusCode) {
			}
			
			@Override
			public void onFailed(Throwable t) {
			}
		});
    }
    
    @Override
    public void onDetach() {
        ActionBarUtils.showDefaultBar(getActivity());
    	super.onDetach();
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The title comes from the menu item "MWY" rather than from a string resource.
        ActionBarUtils.showTitleSimple(getActivity(), PoiMenuHelper.findMenuItem("MWY").getTitle(), false);
        
        // Only when the fragment is not self-contained does it treat the bridge as a
        // SlidingMenuController and close an open menu.
        if (!selfContained && mBridge.castTo(SlidingMenuController.class).isMenuOpen()) {
        	mBridge.castTo(SlidingMenuController.class).closeMenu();
        }
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Sends a screen event on every resume.
    	LorraVioApplication.getInstance().getTracker().sendMywayNewsScreen();
    }
}
