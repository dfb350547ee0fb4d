// Stand-in for OpenMap's map layer (OpenMap, a map renderer, is served nowhere here): a transparent
// component that a MapBean lays over its whole area and paints in its projection.
package com.bbn.openmap;

import com.bbn.openmap.proj.Projection;

import javax.swing.JComponent;

public abstract class Layer extends JComponent
{
    /**
     * The projection of the MapBean this layer was added to.
     */
    public Projection getProjection()
    {
        return ((MapBean) getParent()).getProjection();
    }
}
