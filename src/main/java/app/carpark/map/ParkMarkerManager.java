package app.carpark.map;

import android.content.Context;

import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.model.e_2;
import com.weltano.client.android.weltano.common.Carpark;
import com.weltano.client.android.weltano.common.PinMarker;

import java.util.ArrayList;
import java.util.Iterator;

class ParkMarkerManager {
    private final Context context;
    private final c_2 map;
    private final ArrayList<PinMarker> items = new ArrayList<>();

    ParkMarkerManager(c_2 m, Context context){
        this.map = m;
        this.context = context;
    }

    private PinMarker findSelected(){
        for (PinMarker pinMarker:this.items){
            if (pinMarker.isSelected()){
                return pinMarker;
            }
        }
        return null;
    }
    /**
     * Returns null when no pin holds the marker, and marker must not be null.
     */
    PinMarker findByMarker(e_2 marker){
        for (PinMarker pinMarker:this.items){
            if (marker.equals(pinMarker.getMarker())){
                return pinMarker;
            }
        }
        return null;
    }

    void deselectAll(){
        for (PinMarker pinMarker : this.items) {
            if (pinMarker.isSelected()){
                pinMarker.setSelected(false);
                pinMarker.redraw();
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
        // There is no break, so every pin sharing the id gets the new carpark, and a new pin is
        // added only when none matched.
        for (PinMarker pinMarker : this.items) {
            if (pinMarker.getCarpark().getId().equals(carpark.getId())) {
                pinMarker.setCarpark(carpark);
                found=true;
                pinMarker.redraw();
            }
        }

        if (!found){
            var p = new PinMarker(carpark, this.map, context);
            this.items.add(p);
            if (p.isInMapRegion()){
                p.expand();
            }
        }
    }
    boolean updateVisibility(){
        var needUpdate = false;
        for (var i:this.items){
            var visible = i.isInMapRegion();
            var expanded = i.isExpanded();

            if (visible && !expanded){
                i.expand();
            }
            else if (!visible && expanded){
                // Only collapses feed the return value; expanding a pin that came into the region
                // never sets needUpdate.
                if (i.collapse()){
                    needUpdate=true;
                }
            }
        }

        return needUpdate;
    }


    boolean isMarkerSelected(e_2 marker){
        // With no pin selected, this is false for any marker.
        PinMarker p = this.findSelected();
        return  (p != null && marker.equals(p.getMarker()));
    }
    boolean remove(Carpark carpark){
        boolean needUpdate=false;
        // Removal goes through the iterator because calling items.remove inside a for-each would
        // throw ConcurrentModificationException. Every pin with this id is collapsed and dropped,
        // and the result is true if any collapse reported a change.
        for (Iterator<PinMarker> it = this.items.iterator(); it.hasNext();){
            PinMarker pinMarker = it.next();
            if (pinMarker.getCarpark().getId().equals(carpark.getId())) {
                if (pinMarker.collapse()){
                    needUpdate=true;
                }
                it.remove();
            }
        }
        return needUpdate;
    }

    /**
     * Pins selected earlier stay selected, and findSelected then returns the first one in list
     * order.
     */
    void selectMarker(e_2 marker){
        for (PinMarker pinMarker : this.items) {
            if (marker.equals(pinMarker.getMarker())) {
                pinMarker.setSelected(true);
                pinMarker.redraw();
            }
        }
    }

    boolean hasExpanded(){
        for (PinMarker pinMarker : this.items) {
            if (pinMarker.isExpanded()) {
               return true;
            }
        }
        return false;
    }
    void redrawAll(){
        for (PinMarker i : this.items){
            i.redraw();
        }
    }

}
