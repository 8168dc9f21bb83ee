/*
 * Shows one slide of an intro permissions walkthrough, chosen by its slider position from parallel
 * resource arrays. The slide's button or icon requests the permission it describes: location,
 * phone state, overlay or autostart. EasyPermissions returns each answer to the granted and denied
 * callbacks by request code: 25 for location, 35 for phone state. When the slide becomes visible,
 * it replays the action BibleApplication held when this fragment was created, then stores its own.
 * A location fix goes to BibleApplication.lastLocation, where ad requests pick it up.
 */
package study.bible.forwomen;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationResult;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class IntroFragment extends Fragment implements EasyPermissions.PermissionCallbacks, LocationHelper.LocationCallback {
	/**
	 * These arrays are parallel and indexed by slide position 0 to 5. The title id also serves as
	 * the slide's action key in the switches below.
	 */
	private final static int[] titleIds = { R.string.permissions_subtitle, R.string.location_title, R.string.phone_state_title, R.string.overlay_title, R.string.autostart_title, R.string.finish_title };
	private final static int[] descriptionIds = { R.string.permissions_desc, R.string.location_desc, R.string.phone_state_desc, R.string.overlay_desc, R.string.autostart_desc, R.string.finish_desc };
	private final static int[] iconIds = { R.drawable.ic_list, R.drawable.ic_location, R.drawable.ic_phone_state, R.drawable.ic_overlay, R.drawable.ic_start, R.drawable.ic_checked };
	private final static int[] backgroundIds = { R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg };
	private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
	private Context context;
	private final AppHelper appHelper = AppHelper.INSTANCE;
	private SharedPreferences prefs;
	private LocationHelper locationHelper;
	private final Handler handler = new Handler();
	private Runnable pendingRunnable;
	private int position;
	/**
	 * Title id of the action to replay, read from BibleApplication in onCreate; 0 means none and
	 * matches no case.
	 */
	private int pendingPermission = 0;

	/**
	 * Mirrors onActionClicked for a stored title id, except that the overlay case logs no
	 * analytics event.
	 */
	private void dispatchPermissionAction(int pendingPermission){
		switch (pendingPermission) {
		case R.string.autostart_title:
			// Starts the first intent the package manager can resolve and records both flags. The
			// inner break leaves the loop and the outer one leaves the switch. If no intent
			// resolves, nothing is started or saved.
			for (Intent intent : appHelper.autostartIntents) {
				if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
					startActivity(intent);
					if (prefs != null) {
						prefs.edit().putInt("chinesePermission", 1).apply();
					}
					PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
					break;
				}
			}
			break;

		case R.string.phone_state_title:
			requestPhonePermission();
			break;

		case R.string.overlay_title:
			appHelper.requestOverlayPermission(context, this);
			break;

		case R.string.location_title:
			requestLocationPermission();
			break;
		}
	}

	public static IntroFragment newInstance(int position, int quantity) {
		IntroFragment introFragment = new IntroFragment();

		Bundle args = new Bundle();
		args.putInt("slider-position", position);
		args.putInt("slider-quantity", quantity);
		introFragment.setArguments(args);

		return introFragment;
	}

	private void requestPhonePermission() {
		// Verify that the phone state permission has been granted.
		if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
			// Request code 35 sends the answer to the phone-state cases of onPermissionsGranted
			// and onPermissionsDenied.
			EasyPermissions.requestPermissions(appHelper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
		}
	}

	private void requestLocationPermission() {
		// Verify that the location permission has been granted.
		if (EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			locationHelper = LocationHelper.getInstance();
			locationHelper.startLocationUpdates(context, this);
		} else {
			EasyPermissions.requestPermissions(appHelper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(pendingRunnable);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stays null until this fragment has started location updates.
		if (locationHelper != null) {
			locationHelper.stopLocationUpdates();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// position comes from the arguments in onCreate and must be 0 to 5, the range of the
		// arrays.
		view.setBackground(requireActivity().getDrawable(backgroundIds[position]));

		TextView subTitle = view.findViewById(R.id.subTitle);
		TextView description = view.findViewById(R.id.description);
		ImageView logoIcon = view.findViewById(R.id.logoIcon);

		subTitle.setText(titleIds[position]);
		description.setText(descriptionIds[position]);
		logoIcon.setImageResource(iconIds[position]);
		final TextView allowButton = view.findViewById(R.id.allowButton);

		if(allowButton != null) {
			// The first slide has no button. The finish slide relabels it as the never-permission
			// choice, which the click handler detects by comparing the text.
			if (titleIds[position] == R.string.permissions_subtitle) {
				allowButton.setVisibility(View.GONE);
			} else if (titleIds[position] == R.string.finish_title) {
				allowButton.setText(getText(R.string.never_permission));
			}
		}

		if(allowButton != null) {
			allowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (allowButton.getText().toString().equals(context.getText(R.string.never_permission).toString())) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.popupRationaleStyle);

						dialog.setTitle(context.getString(R.string.are_you_sure));
						dialog.setMessage(context.getString(R.string.never_permission_body));
						dialog.setCancelable(false);
						dialog.setPositiveButton(context.getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// prefs is null if the fragment had no context in onCreate; the
								// choice is then only logged.
								if (prefs != null) {
									prefs.edit().putBoolean("neverPermissions", true).apply();
								}

								analytics.logEvent(context, "Intro", "Click", "Never permissions");
							}
						});
						dialog.setNegativeButton(context.getString(R.string.exit_no), null);

						dialog.show();
					} else {
						onActionClicked(position);
					}
				}
			});
		}

		// The icon also runs the slide's action, without the never-permission check. On the first
		// and finish slides the title matches no case, so nothing happens.
		logoIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				onActionClicked(position);
			}
		});
	}

	public void onActionClicked(int position) {
		// Making sure that pending action won't be executed
		handler.removeCallbacks(pendingRunnable);

		switch (titleIds[position]) {
		case R.string.autostart_title:
			for (Intent intent : appHelper.autostartIntents) {
				if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
					startActivity(intent);
					if (prefs != null) {
						prefs.edit().putInt("chinesePermission", 1).apply();
					}
					PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
					break;
				}
			}
			break;
		case R.string.phone_state_title:
			requestPhonePermission();
			break;

		case R.string.overlay_title:
			// Logs "Granted" only when requestOverlayPermission returns true.
			if (appHelper.requestOverlayPermission(context, this)) {
				analytics.logEvent(context, "Permission", "Overlay", "Granted");
			}
			break;

		case R.string.location_title:
			requestLocationPermission();
			break;
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, final List<String> perms) {
		switch (requestCode) {
		case 25:
			analytics.logEvent(context,"Permission","Location","Denied");
			break;
		case 35:
			analytics.logEvent(context,"Permission","State","Denied");
			break;
		}

		// Shown for any denial, including request codes that match no case above.
		Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every activity result is handled as a return from the overlay settings. On API 23 and
		// up, a toast warns if the overlay permission is still missing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(context.getApplicationContext())) {
				Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onLocationResult(LocationResult locationResult) {
		if (locationResult != null) {
			// Stored app-wide so AdManager can attach it to later ad requests.
			BibleApplication.lastLocation = locationResult.getLastLocation();
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, final List<String> perms) {
		switch (requestCode) {
		case 25:
			// Calling requestLocationPermission again now finds the permission held and starts
			// location updates.
			requestLocationPermission();
			analytics.logEvent(context,"Permission","Location","Granted");
			break;
		case 35:
			analytics.logEvent(context,"Permission","State","Granted");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getContext can be null here; prefs then stays null and later preference writes are
		// skipped.
		context = getContext();
		if (context != null)  {
			prefs = appHelper.getPreferences(context);
		}

		pendingPermission = ((BibleApplication) requireActivity().getApplication()).getPendingPermission();

		if(getArguments() != null){
			// Without arguments the slide stays at position 0.
			position = getArguments().getInt("slider-position");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the raw result to EasyPermissions, which calls onPermissionsGranted or
		// onPermissionsDenied on this fragment.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.insomuch_without, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(pendingRunnable);
		// Clears the stored action in both places so a recreated fragment does not replay it.
		pendingPermission = 0;
		((BibleApplication) requireActivity().getApplication()).setPendingPermission(0);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Slide 0 never replays or stores an action. The held action is dispatched before this
		// slide stores its own, so a slide never replays its own request on becoming visible.
		if (isVisibleToUser && position > 0) {
			dispatchPermissionAction(pendingPermission);

			// The finish slide matches no case and leaves the stored action unchanged.
			switch (titleIds[position]) {
			case R.string.location_title:
				((BibleApplication) requireActivity().getApplication()).setPendingPermission(R.string.location_title);
				break;

			case R.string.overlay_title:
				((BibleApplication) requireActivity().getApplication()).setPendingPermission(R.string.overlay_title);
				break;

			case R.string.phone_state_title:
				((BibleApplication) requireActivity().getApplication()).setPendingPermission(R.string.phone_state_title);
				break;

			case R.string.autostart_title:
				((BibleApplication) requireActivity().getApplication()).setPendingPermission(R.string.autostart_title);
				break;

			}
		}
	}
}
