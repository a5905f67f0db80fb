/*
 * Turns each unlocked, selected dyno in the graph into a plain LxGroup that holds the same
 * children, carries over the dyno's settings and sits at the same stacking index. processAction
 * does the swap. recalcEnabled is called once per selection change of a component and keeps a
 * running count that enables the action while it is above zero.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractDyno;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGroup;

import java.awt.event.ActionEvent;

/**
 * Action which reverses the effect of the <i>Dynofy</i> action.
 * 
 */
final class UndynofyAction extends LxAbstractAction implements Constants,
        SelectionEnabled {

    private static final String ACTION = "remove-dyno-behavior";

    private final LxAbstractGraph _graph;

    /**
     * Running balance of selection events on dynos: plus one for each dyno reported selected and
     * unlocked, minus one for each reported locked or deselected.
     */
    private int _count = 0;

    public UndynofyAction(LxAbstractGraph graph) {
        super(ACTION, BLANK, BLANK,
                "com/gardaria/jloox/editor/images/undynofy.gif", false);
        _graph = graph;
    }

    public void processAction(ActionEvent ev) {
        // Only unlocked selected objects are taken, so locked dynos stay as they are.
        LxComponent[] comps = _graph.getUnlockedSelectedObjects();
        for (int i = 0; i < comps.length; i++) {
            LxComponent comp = comps[i];
            // Selected objects that are not dynos are skipped.
            if (comp instanceof LxAbstractDyno) {
                LxAbstractDyno dyno = (LxAbstractDyno) comp;
                // The children are read before the dyno is emptied, so this array still holds them
                // after removeAll.
                LxComponent[] children = dyno.getComponents();
                // The dyno's index is saved before it is removed, and the group is added back at
                // that index, so the replacement keeps the dyno's place in the stacking order.
                // Selectability is copied after setSelected, so selecting the new group is not
                // blocked by that flag.
                LxGroup group = new LxGroup();
                // save the current index
                int index = _graph.getComponentIndex(dyno);
                // remove the original dyno from the graph
                _graph.remove(dyno);
                // remove all subcomponents
                dyno.removeAll();
                // add all children to the new group
                for (int j = 0; j < children.length; j++) {
                    group.add(children[j]);
                }
                // copy the dyno's properties to the new group
                group.setLocation(dyno.getLocation());
                group.setLayers(dyno.getLayers());
                group.setName(dyno.getName());
                group.setPopupMenu(dyno.getPopupMenu());
                group.setTrajectory(dyno.getTrajectory());
                group.setTrajectoryIncrement(dyno.getTrajectoryIncrement());
                group.setTrajectoryOffset(dyno.getTrajectoryOffset());
                group.setUserData(dyno.getUserData());
                group.setBlinkingEnabled(dyno.isBlinkingEnabled());
                group.setOpaque(dyno.isOpaque());
                group.setSensitive(dyno.isSensitive());
                group.setUserMovable(dyno.isUserMovable());
                group.setUserResizable(dyno.isUserResizable());
                group.setVisible(dyno.isVisible());
                group.setZoomable(dyno.isZoomable());
                // now add the new group at the old position in the graph
                _graph.add(group, index);
                // select the new group
                group.setSelected(true);
                group.setSelectable(dyno.isSelectable());
            }
        }
    }

    public void recalcEnabled(LxComponent item) {
        if (!(item instanceof LxAbstractDyno)) {
            return;
        }
        // Example: selecting two dynos raises the count to 2, and deselecting one lowers it to 1,
        // so the action stays enabled.
        if (item.isLocked() || !item.isSelected()) {
            --_count;
        } else {
            ++_count;
        }
        setEnabled(_count > 0);
    }
}
