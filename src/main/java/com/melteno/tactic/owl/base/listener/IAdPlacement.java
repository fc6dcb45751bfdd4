package com.melteno.tactic.owl.base.listener;

import com.melteno.tactic.owl.base.common.DGAdTimer;
import com.melteno.tactic.owl.base.internal.DGAdAdapter;

public interface IAdPlacement {

    void onRefresh(DGAdTimer timer);

    void show();

    /**
     * Unlike show, this takes a timeout in place of no argument.
     */
    void showWithPlatforms(long timeout);

    void hide();

    DGAdAdapter buildAdapter(String platform);
}
