/*
 * Keeps a list of PinMarker wrappers for carparks on a GoogleMap, matched to carparks by id and to
 * map clicks by Marker. upsert and remove keep the list in step with incoming carparks, and
 * updateVisibility compares each pin's isAvailable against isLoading to start or remove it.
 * Selection is only the isScaled flag on a pin, changed by selectMarker and deselectAll, each
 * followed by refresh. The boolean results report whether any removeMarker call returned true,
 * leaving the caller to act on it.
 */
package app.carpark.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.weltano.client.android.weltano.common.Carpark;
import com.weltano.client.android.weltano.common.PinMarker;

import java.util.ArrayList;
import java.util.Iterator;

class ParkMarkerManager {
    private final Context context;
    private final GoogleMap map;
    private final ArrayList<PinMarker> items = new ArrayList<>();

    ParkMarkerManager(GoogleMap m, Context context){
        this.map = m;
        this.context = context;
    }

    /**
     * Returns the first scaled pin in list order, or null when none is scaled.
     */
    private PinMarker findSelected(){
        for (PinMarker pinMarker:this.items){
            if (pinMarker.isScaled()){
                return pinMarker;
            }
        }
        return null;
    }
    /**
     * Linear search using Marker.equals; yields null for a marker this manager does not hold.
     */
    PinMarker findByMarker(Marker marker){
        for (PinMarker pinMarker:this.items){
            if (marker.equals(pinMarker.getMarker())){
                return pinMarker;
            }
        }
        return null;
    }

    void deselectAll(){
        for (PinMarker pinMarker : this.items) {
            if (pinMarker.isScaled()){
                pinMarker.setScaled(false);
                pinMarker.refresh();
            }
        }

    }
    // By upsert we mean a combination of the following:
    // - if the corresponding carpark marker doesn't yet exists in the internal ArrayList,
    //      - create that marker
    //      - add it to the ArrayList
    //      - visualize the carpark if pin is inside map region
    // - if the corresponding carpark marker already exists in the internal ArrayList
    //          - update pin status
    //          - redraw the pin
    void upsert(Carpark carpark){
        boolean found=false;
        for (PinMarker pinMarker : this.items) {
            // The loop does not stop at a match, so every pin sharing the id gets the new carpark.
            if (pinMarker.getCarpark().getId().equals(carpark.getId())) {
                pinMarker.setCarpark(carpark);
                found=true;
                pinMarker.refresh();
            }
        }

        if (!found){
            var p = new PinMarker(carpark, this.map, context);
            this.items.add(p);
            // A new pin that is not available is kept in the list but not started;
            // updateVisibility starts it later.
            if (p.isAvailable()){
                p.startLoad();
            }
        }
    }
    boolean updateVisibility(){
        var needUpdate = false;
        for (var i:this.items){
            var visible = i.isAvailable();
            var expanded = i.isLoading();

            // Available but not loading starts; unavailable but loading removes; the other two
            // combinations are left alone.
            if (visible && !expanded){
                i.startLoad();
            }
            else if (!visible && expanded){
                if (i.removeMarker()){
                    needUpdate=true;
                }
            }
        }

        return needUpdate;
    }


    boolean isMarkerSelected(Marker marker){
        PinMarker p = this.findSelected();
        // False whenever nothing is selected, even for a marker this manager holds.
        return  (p != null && marker.equals(p.getMarker()));
    }
    boolean remove(Carpark carpark){
        boolean needUpdate=false;
        for (Iterator<PinMarker> it = this.items.iterator(); it.hasNext();){
            PinMarker pinMarker = it.next();
            if (pinMarker.getCarpark().getId().equals(carpark.getId())) {
                if (pinMarker.removeMarker()){
                    needUpdate=true;
                }
                // Removing through the iterator keeps the loop valid, and the pin leaves the list
                // even when removeMarker returns false.
                it.remove();
            }
        }
        return needUpdate;
    }

    void selectMarker(Marker marker){
        for (PinMarker pinMarker : this.items) {
            if (marker.equals(pinMarker.getMarker())) {
                // Pins scaled earlier stay scaled unless deselectAll runs first.
                pinMarker.setScaled(true);
                pinMarker.refresh();
            }
        }
    }

    boolean hasExpanded(){
        for (PinMarker pinMarker : this.items) {
            if (pinMarker.isLoading()) {
               return true;
            }
        }
        return false;
    }
    void redrawAll(){
        for (PinMarker i : this.items){
            i.refresh();
        }
    }

}
