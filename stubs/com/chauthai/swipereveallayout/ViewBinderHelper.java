/*
 * Stand-in for com.chauthai.swipereveallayout.ViewBinderHelper (the SwipeRevealLayout library).
 * It is a stand-in because no package registry reachable from this build serves that library.
 * Written from its one caller (activity/SMSListItemAdapter) with only what that caller uses: it
 * remembers which item ids are open across recycled row views and across activity recreation,
 * and with openOnlyOne set closes the other rows when one opens.
 */
package com.chauthai.swipereveallayout;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {

    private static final String BUNDLE_OPEN_IDS = "ViewBinderHelper.open_ids";

    private final Set<String> openIds = new HashSet<String>();
    private final Map<String, SwipeRevealLayout> idToLayout = new HashMap<String, SwipeRevealLayout>();
    private final Map<SwipeRevealLayout, String> layoutToId = new HashMap<SwipeRevealLayout, String>();
    private boolean openOnlyOne = false;

    private final SwipeRevealLayout.StateListener stateListener = new SwipeRevealLayout.StateListener() {
        @Override
        public void onStateChanged(SwipeRevealLayout layout, boolean opened) {
            String id = layoutToId.get(layout);
            if (id == null) {
                return;
            }
            if (!opened) {
                openIds.remove(id);
                return;
            }
            if (openOnlyOne) {
                closeOthers(id);
            }
            openIds.add(id);
        }
    };

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    /**
     * Ties a (possibly recycled) row layout to the item id it now shows. A layout that comes to
     * a new id takes that id's remembered state at once; one bound again to the same id keeps
     * whatever it is doing.
     */
    public void bind(SwipeRevealLayout layout, String id) {
        String oldId = layoutToId.get(layout);
        if (oldId != null && idToLayout.get(oldId) == layout) {
            idToLayout.remove(oldId);
        }
        SwipeRevealLayout oldLayout = idToLayout.get(id);
        if (oldLayout != null && oldLayout != layout) {
            layoutToId.remove(oldLayout);
        }
        layoutToId.put(layout, id);
        idToLayout.put(id, layout);
        layout.setStateListener(stateListener);

        if (!id.equals(oldId)) {
            layout.setOpenedSilently(openIds.contains(id));
        }
    }

    public void saveStates(Bundle outState) {
        if (outState == null) {
            return;
        }
        outState.putStringArrayList(BUNDLE_OPEN_IDS, new ArrayList<String>(openIds));
    }

    public void restoreStates(Bundle inState) {
        if (inState == null) {
            return;
        }
        ArrayList<String> ids = inState.getStringArrayList(BUNDLE_OPEN_IDS);
        if (ids == null) {
            return;
        }
        openIds.clear();
        openIds.addAll(ids);
        for (Map.Entry<String, SwipeRevealLayout> entry : idToLayout.entrySet()) {
            entry.getValue().setOpenedSilently(openIds.contains(entry.getKey()));
        }
    }

    private void closeOthers(String keepId) {
        for (String id : new ArrayList<String>(openIds)) {
            if (id.equals(keepId)) {
                continue;
            }
            openIds.remove(id);
            SwipeRevealLayout other = idToLayout.get(id);
            if (other != null) {
                other.close(true);
            }
        }
    }
}
