/*
 * Click handler that, when clicked, opens an EndCardView on the Context it was built with. It
 * passes the stored title as the card's url and the owner's adRequest as its session state.
 */
package com.tornerel.tax.ad.flow;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tornerel.tax.video.endcard.EndCardView;

public class ActivityClickListener implements View.OnClickListener {
    public final String title;
    public final NativeAdRenderer owner;
    public final Context context;

    public ActivityClickListener(NativeAdRenderer owner, Context context, String title) {
        this.owner = owner;
        this.context = context;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        // The Context is cast to Activity, so a listener built with any other Context throws
        // ClassCastException on click.
        EndCardView endcard = new EndCardView((Activity) this.context);
        endcard.url = this.title;
        endcard.sessionState = this.owner.adRequest;
        endcard.show();
    }
}
