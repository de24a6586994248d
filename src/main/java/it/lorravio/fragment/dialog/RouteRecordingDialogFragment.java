/*
 * Dialog whose button starts GPX tracking on LorraVioService, with the binder connection handled
 * by this fragment as its own ServiceConnection. Whether the host is TravelActivity decides both
 * the listener and what follows a successful tap. Inside travel the dialog just closes; elsewhere
 * it also switches to the travel section and may finish the host. The cancel label only dismisses.
 */
package it.lorravio.fragment.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import it.lorravio.LorraVioActivity;
import it.lorravio.activity.TravelActivity;
import it.lorravio.service.LorraVioService;
import it.obtazo.R;
import it.obtazo.fragment.abstracts.LorraVioDialogFragment;

/**
 * Offers to start GPX route recording. It binds to LorraVioService while started, so the button can
 * reach the service.
 */
public class RouteRecordingDialogFragment extends LorraVioDialogFragment implements ServiceConnection {

    public static final String TAG = RouteRecordingDialogFragment.class.getSimpleName();

    private Button recordingButton;
    private TextView cancelLabel;
    /**
     * Set in onAttach only for TravelActivity; it chooses between the two outcomes of a click.
     */
    private boolean launchedFromTravel = false;
    /**
     * True from a successful bindService until unbindFromService; onServiceDisconnected leaves it
     * true, so onStop still unbinds.
     */
    public boolean bound;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; the button does nothing
     * while it is null.
     */
    public LorraVioService service;
    private RouteRecordingListener listener;

    /**
     * Implemented by TravelActivity; onRecordingStopped is called right after startGpxTracking
     * succeeds in being invoked.
     */
    public interface RouteRecordingListener {
        void onRecordingStopped();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder is cast to LocalBinder to reach the service object; a binder of another type
        // would throw ClassCastException.
        LorraVioService.LocalBinder binder = (LorraVioService.LocalBinder) iBinder;
        service = binder.getService();
        bound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // bound is left unchanged so that the unbind in onStop still matches the earlier bind.
        service = null;
    }

    /**
     * Paired with unbindFromService through onStart and onStop. bound turns true as soon as the
     * bind request succeeds; service is set when onServiceConnected arrives, after this call returns.
     */
    private void bindToService() {
        Intent intent = new Intent(getActivity(), LorraVioService.class);
        bound = getActivity().bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    private void unbindFromService() {
        // The guard keeps a failed bind, or a repeated stop, from calling unbindService, which
        // throws IllegalArgumentException for a connection that is not registered.
        if (bound) {
            getActivity().unbindService(this);
            bound = false;
        }
    }

    public static RouteRecordingDialogFragment newInstance() {
        return new RouteRecordingDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().windowAnimations = R.style.comfortTheme;
        // Outside taps do not close the dialog; the button or the cancel label closes it.
        getDialog().setCanceledOnTouchOutside(false);
        mContentView = inflater.inflate(it.lorravio.truck.R.layout.fragment_route_recording, container, false);

        recordingButton = (Button) mContentView.findViewById(it.lorravio.truck.R.id.button_route_recording);
        cancelLabel = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.label_cancel_route_recording);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recordingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before onServiceConnected, or after a disconnect, is ignored and the
                // dialog stays open.
                if (bound && service != null) {
                    service.startGpxTracking();
                    if (listener != null) {
                        listener.onRecordingStopped();
                    }
                    // Outside TravelActivity the click opens travel, closes the dialog and
                    // finishes the host, unless the host is LorraVioActivity.
                    if (!launchedFromTravel) {
                        mBridge.switchToSection(TravelActivity.TAG);
                        RouteRecordingDialogFragment.this.dismissAllowingStateLoss();
                        if (!(getActivity() instanceof LorraVioActivity)) {
                            getActivity().finish();
                        }
                    } else {
                        RouteRecordingDialogFragment.this.dismissAllowingStateLoss();
                    }
                }
            }
        });

        cancelLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RouteRecordingDialogFragment.this.dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        bindToService();
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindFromService();
    }

    @Override
    public void onAttach(Activity activity) {
        // TravelActivity must implement RouteRecordingListener, or this cast throws. Other hosts get no
        // listener.
        if (activity instanceof TravelActivity) {
            listener = (RouteRecordingListener) activity;
            launchedFromTravel = true;
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Cleared on detach so the fragment keeps no reference to a host it has left.
        listener = null;
        super.onDetach();
    }
}
