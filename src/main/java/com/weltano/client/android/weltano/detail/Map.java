/*
 * Fragment holding the small map at the top of the detail screen. newInstance stores the carpark
 * as a parcelable argument. Once the activity exists, setupMap asks the nested SupportMapFragment
 * for its map, turns off the map toolbar, draws a scaled pin for the carpark and moves the camera
 * to street zoom just north of it.
 */
package com.weltano.client.android.weltano.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.weltano.app.R;
import com.weltano.client.android.weltano.common.Carpark;
import com.weltano.client.android.weltano.common.PinMarker;
import com.weltano.client.android.weltano.common.SearchState;

/**
 * Map view displayed on Detail page
 */
@Keep
public class Map extends Fragment {

  public static final String TAG = Map.class.getSimpleName();
  /**
   * Argument key shared by newInstance, which writes it, and setupMap, which reads it.
   */
  private static final String CARPARK = "ARG_CARPAK";
  /**
   * Degrees of latitude added to the camera target, so the carpark sits slightly below the map
   * centre.
   */
  private static final double PIN_PADDING = 0.00025;
  private GoogleMap map;
  private Carpark carpark;

  public static Map newInstance(Carpark carpark) {
    Map fragment = new Map();

    Bundle args = new Bundle();
    args.putParcelable(CARPARK, carpark);
    fragment.setArguments(args);

    return fragment;
  }

  private void setupMap() {
    ((SupportMapFragment) getChildFragmentManager()
        .findFragmentById(R.id.map))
        .getMapAsync(googleMap -> {
          map = googleMap;
          map.getUiSettings().setMapToolbarEnabled(false);
          // no-op listener for map events
          map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
              // do nothing
            }
          });

          // The carpark is read inside the map callback, so this field stays null until the map is
          // ready.
          carpark = (Carpark) getArguments().get(CARPARK);
          PinMarker marker = new PinMarker(carpark, map, getActivity());
          marker.setScaled(true);
          marker.startLoad();

          LatLng adjusted = new LatLng(carpark.getLatLng().latitude + PIN_PADDING, carpark.getLatLng().longitude);
          map.moveCamera(CameraUpdateFactory.newLatLngZoom(adjusted, SearchState.ZOOM_STREET));
        });
  }

  /**
   * Runs after onCreateView has inflated map_detail, so the nested map fragment can be found by
   * its id.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setupMap();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.map_detail, container, false);
  }

  @Override
  public void onResume() {
    super.onResume();
  }
}
