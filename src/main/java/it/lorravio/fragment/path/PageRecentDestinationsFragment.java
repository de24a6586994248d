/*
 * Shows the stored recent destinations in a drag-sort list and reports picks and list changes to
 * its parent fragment through RecentDestinationListener. The adapter is rebuilt on every resume
 * and after a clear-all, so the list follows the history store. A swipe removal only marks the
 * entry pending in the adapter, which later reports a deletion. Confirming the delete dialog wipes
 * the whole history.
 */
package it.lorravio.fragment.path;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mobeta.android.dslv.DragSortListView;

import it.lorravio.LorraVioApplication;
import it.lorravio.adapter.RecentAdapter;
import it.lorravio.data.HistoryBean;
import it.lorravio.fragment.dialog.DeleteRecentDestinationsDialogFragment;
import it.lorravio.truck.R;
import it.obtazo.utils.ToastUtils;
import it.open.androidlab.fragment.base.BaseFragment;
import it.open.androidlab.util.ViewUtils;

public class PageRecentDestinationsFragment extends BaseFragment implements DeleteRecentDestinationsDialogFragment.RecentDeleteListener {


	public static final String TAG = PageRecentDestinationsFragment.class.getSimpleName();


	private View deleteButton;
	private View listContainer;
	private DragSortListView listView;
	private RecentAdapter recentAdapter;

	private RecentDestinationListener pathListener;


	/**
	 * Attached only when the list is not empty. It hands the removed position to the adapter,
	 * which keeps track of it as pending.
	 */
	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove( int which ) {
			recentAdapter.markPending( which );
		}
	};


	/**
	 * The arguments bundle is empty; the page reads nothing from it.
	 */
	public static PageRecentDestinationsFragment newInstance() {
		final Bundle args = new Bundle();
		final PageRecentDestinationsFragment fragment = new PageRecentDestinationsFragment();
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// The listener is the fragment whose child fragment manager holds this page; the cast fails
		// if it does not implement RecentDestinationListener.
		pathListener = (RecentDestinationListener) getParentFragment();
	}


	@Nullable
	@Override
	public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
		return inflater.inflate( R.layout.page_fragment_recent_destinations , container , false );
	}


	@Override
	public void onViewCreated( View view, @Nullable Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );
		deleteButton = view.findViewById( R.id.btn_delete_recent_destinations );
		listContainer = view.findViewById( R.id.recent_destination_container );
		listView = (DragSortListView) view.findViewById( R.id.lv_recent_destination );
		ViewUtils.setupDragList( listView );
	}


	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
	}


	@Override
	public void onResume() {
		super.onResume();
		setupList();
	}


	@Override
	public void onPause() {
		super.onPause();
	}


	/**
	 * Creates a new adapter on each call. Removal, delete and click handlers are wired only when
	 * there are entries; with none, the container is hidden.
	 */
	private void setupList(){
		recentAdapter = new RecentAdapter( getActivity() );
		listView.setAdapter( recentAdapter );
		recentAdapter.setListener(new RecentAdapter.Listener() {
			@Override
			public void onItemDeleted() {
				// Tells the parent that an entry was deleted, so the parent can recompute its
				// focused slot.
				pathListener.onListChanged();
			}
		} );
		if (!recentAdapter.isEmpty()){
			// setup remove listener
			listView.setRemoveListener(removeListener);

			listContainer.setVisibility( View.VISIBLE );
			// The delete button appears after a 50 ms delay.
			ViewUtils.showWithDelay( deleteButton , 50 );
			deleteButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LorraVioApplication.getInstance().getTracker().trackSuggestedDestinationsClear();
					// The dialog reports back to this page, which then clears the history and
					// refreshes itself.
					DeleteRecentDestinationsDialogFragment.newInstance(PageRecentDestinationsFragment.this).show(getFragmentManager(), TAG);
				}
			} );
			// set onclick listener for item
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LorraVioApplication.getInstance().getTracker().trackSuggestedDestinationSelect();
					// Passes the entry at the tapped position to the parent, which puts it into
					// its first empty slot.
					pathListener.onDestinationSelected( recentAdapter.getEntry( position ) );
				}
			});
		}else{
			listContainer.setVisibility( View.GONE );
		}
	}


	@Override
	public void onRecentDeleteConfirmed() {
		LorraVioApplication.getInstance().getServiceManager().getHistoryDao().deleteAll();
		// Rebuilds the list after the wipe, so the list shows the cleared store, then notifies the
		// parent.
		setupList();
		pathListener.onListChanged();
		ToastUtils.mkTextAndShow( getActivity() , it.obtazo.R.string.dialog_delete_destination_performed );
	}


	/**
	 * Callbacks the parent fragment must implement; onCreate casts to this interface.
	 */
	public interface RecentDestinationListener{
		void onDestinationSelected( HistoryBean destination );
		void onListChanged();
	}


}
