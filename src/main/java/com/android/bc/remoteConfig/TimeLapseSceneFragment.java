/*
 * Shows the list of time-lapse scene templates and routes a tap to the matching setup screen.
 * Template 0 is left out when no device is selected or the device runs on battery, and tap
 * positions are then shifted to recover the template type. The custom template opens a custom
 * setup screen. Sunrise and sunset first need the phone's location, stored in static fields, and
 * the remaining templates open the template screen directly. After any hand-off, this fragment
 * pops itself when shown again, so backing out of a setup screen skips this list.
 */
package com.android.bc.remoteConfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.SceneItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeLapseSceneFragment extends BCFragment implements BCRecyclerAdapter.OnItemClickListener, LocationListener
{

    private PermissionUtils.PermissionGrant mPermissionGrant;

    /**
     * Latitude and longitude of the last location found for a sunrise or sunset template. They are
     * public static so other screens can read them, written just before that template opens, and 0
     * until then.
     */
    public static double sLat = 0;

    public static double sLng = 0;

    private BCRecyclerAdapter mAdapter;

    /**
     * True when template 0 was left out of the list. onItemClick then adds 1 to every position.
     */
    private boolean firstExclude;

    private RecyclerView recycler;

    private ImageView nav;

    /**
     * Set just before any next screen opens. onFragmentVisible uses it to pop this fragment when
     * the user comes back.
     */
    private boolean wentToNext;

    /**
     * Records which of the two location-based templates was tapped, because getLocations takes no
     * type argument.
     */
    private boolean isSunrise;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.time_lapse_scene_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        nav = (ImageView) view.findViewById(R.id.nav);
        recycler = (RecyclerView) view.findViewById(R.id.recycler);

        nav.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(mAdapter = new BCRecyclerAdapter(getListItems()));
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    public boolean onBackPressed()
    {
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * Runs when this fragment becomes visible again. After a hand-off it steps back one more
     * level, past this list.
     */
    @Override
    protected void onFragmentVisible()
    {
        super.onFragmentVisible();
        if (wentToNext)
        {
            backToLastFragment();
        }
    }

    /**
     * Builds rows in template order 0 to 6, so a row's position equals its template type unless
     * template 0 is skipped. A battery device or a missing device skips it, giving 6 rows instead
     * of 7.
     */
    private List getListItems()
    {
        ArrayList<Viewable> items = new ArrayList<>();
        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (device == null || device.isBatteryDevice())
        {
            firstExclude = true;
        }
        else
        {
            items.add(new SceneItem(R.drawable.timelapse_party_pedstriantraffic, TimeLapse.getTemplateTitle(0)));
        }

        items.add(new SceneItem(R.drawable.timelapse_movingcloud, TimeLapse.getTemplateTitle(1)));
        items.add(new SceneItem(R.drawable.timelapse_sunrise, TimeLapse.getTemplateTitle(2)));
        items.add(new SceneItem(R.drawable.timelapse_sunset, TimeLapse.getTemplateTitle(3)));
        items.add(new SceneItem(R.drawable.timelapse_constructbuilding, TimeLapse.getTemplateTitle(4)));
        items.add(new SceneItem(R.drawable.timelapse_blossom, TimeLapse.getTemplateTitle(5)));
        items.add(new SceneItem(R.drawable.timelapse_customize, TimeLapse.getTemplateTitle(6)));

        return items;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults, mPermissionGrant);
    }

    @Override
    public void onItemClick(View v, int position)
    {
        // Example: on a battery device the list starts at template 1, so tapping position 5 gives
        // type 6, the custom template.
        int type = firstExclude ? position + 1 : position;

        if (type == 6)
        {
            wentToNext = true;
            TimeLapse timeLapse = TimeLapse.newInstance(6);
            // A new template copies only the overwrite flag from the channel's current time-lapse
            // settings; every other value comes from TimeLapse.newInstance.
            timeLapse.overwrite = GlobalAppManager.getInstance().getCurrentGlobalChannel().mTimeLapse.overwrite;
            goToSubFragment(CustomTimeLapseFragment.newInstance(timeLapse, 6));
        }
        else if (type == 2 || type == 3)
        {
            isSunrise = type == 2;
            // Sunrise and sunset need the phone's location. Without the permission checked with
            // code 3, a dialog explains the need, and its OK button requests that permission.
            boolean hasP = PermissionUtils.checkPermission(getContext(), 3);
            if (!hasP)
            {
                new BCDialogBuilder(getContext())
                    .setTitle(R.string.timelapse_location_access_title)
                    .setMessage(R.string.timelapse_location_access_msg)
                    .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            PermissionUtils.requestPermission(TimeLapseSceneFragment.this, 3, null);
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    })
                    .show();
            }
            else
            {
                getLocations();
            }
        }
        else
        {
            TimeLapse timeLapse = TimeLapse.newInstance(type);
            timeLapse.overwrite = GlobalAppManager.getInstance().getCurrentGlobalChannel().mTimeLapse.overwrite;
            goTemplateFragment(timeLapse, type);
        }
    }


    /**
     * Uses only the best cached fix. When none exists, the user is asked to turn on phone location
     * rather than waiting for a new fix.
     */
    @SuppressLint("MissingPermission")
    private void getLocations()
    {
        Location location;
        if ((location = getLastKnownLocation()) != null)
        {
            sLat = location.getLatitude();
            sLng = location.getLongitude();

            TimeLapse timeLapse = TimeLapse.newInstance(isSunrise ? 2 : 3);
            timeLapse.overwrite = GlobalAppManager.getInstance().getCurrentGlobalChannel().mTimeLapse.overwrite;
            goTemplateFragment(timeLapse, isSunrise ? 2 : 3);
        }
        else
        {
            getLocationFail();
        }
    }

    /**
     * Scans each enabled provider and keeps the cached fix with the smallest accuracy value, the
     * tightest radius; it returns null when no provider has one. Each pass also registers this
     * fragment for GPS updates at 500 ms or 1 m, which onDestroy removes. With no enabled
     * providers, nothing is registered.
     */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation()
    {
        LocationManager mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = mLocationManager.getProviders(true);

        Location bestLocation = null;
        for (String provider : providers)
        {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 1, this);
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null)
            {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())
            {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Every non-custom hand-off goes through here so that wentToNext is set; the custom path sets
     * the flag itself.
     */
    private void goTemplateFragment(TimeLapse timeLapse, int type)
    {
        wentToNext = true;

        goToSubFragment(SceneTemplateFragment.newInstance(timeLapse, type));
    }


    private void getLocationFail()
    {
        new BCDialogBuilder(getContext())
            .setTitle(R.string.timelapse_enable_phone_gps_title)
            .setMessage(R.string.timelapse_enable_phone_gps_msg)
            .setPositiveButton(R.string.common_i_got_it_button, null)
            .show();
    }

    /**
     * Unregisters the listener that getLastKnownLocation added, before the fragment is destroyed.
     */
    @Override
    public void onDestroy()
    {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    /**
     * The listener callbacks do nothing; the screen reads locations only from the cached fixes in
     * getLastKnownLocation.
     */
    @Override
    public void onLocationChanged(Location location)
    {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }

    @Override
    public void onProviderEnabled(String provider)
    {

    }

    @Override
    public void onProviderDisabled(String provider)
    {

    }
}
