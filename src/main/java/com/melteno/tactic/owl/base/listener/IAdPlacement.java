package com.melteno.tactic.owl.base.listener;

import com.melteno.tactic.owl.base.common.DGAdTimer;
import com.melteno.tactic.owl.base.internal.DGAdAdapter;

public interface IAdPlacement {

    void onRefresh(DGAdTimer timer);

    void show();

    /**
     * Unlike show, this takes a platform mask in place of no argument.
     */
    void showWithPlatforms(long platformMask);

    void hide();

    DGAdAdapter buildAdapter(String platform);
}
