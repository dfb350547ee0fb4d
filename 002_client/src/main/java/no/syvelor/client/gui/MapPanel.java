package no.syvelor.client.gui;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.gui.OverviewMapHandler;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import no.syvelor.client.handlers.BackgroundHandler;

/**
 * The map of the own vessel, with its overview map. Nothing exists until createMapBean.
 */
public class MapPanel extends JPanel {

    /**
     * The overview shows the same centre at this many times the map's scale.
     */
    private static final float OVERVIEW_SCALE_FACTOR = 16f;

    private MapBean mapBean;
    private OverviewMapHandler overviewMapHandler;
    private final VesselLayer vesselLayer = new VesselLayer();

    public MapPanel() {
        super(new BorderLayout());
    }

    /**
     * The map starts at the position and scale BackgroundHandler read from location.txt.
     */
    public void createMapBean() {
        BackgroundHandler handler = BackgroundHandler.getInstance();
        mapBean = new MapBean(handler.lat, handler.lon, handler.scale);
        mapBean.add(vesselLayer);
        add(mapBean, BorderLayout.CENTER);
        overviewMapHandler = new OverviewMapHandler(mapBean, OVERVIEW_SCALE_FACTOR);
    }

    public MapBean getMapBean() {
        return mapBean;
    }

    public float getScale() {
        return mapBean.getScale();
    }

    public void setScale(float scale) {
        mapBean.setScale(scale);
    }

    public OverviewMapHandler getOverviewMapHandler() {
        return overviewMapHandler;
    }

    public VesselLayer getVesselLayer() {
        return vesselLayer;
    }
}
