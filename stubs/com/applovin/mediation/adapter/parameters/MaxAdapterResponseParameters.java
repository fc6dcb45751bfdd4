// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt): what an adapter gets for a load.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public interface MaxAdapterResponseParameters {
    Bundle getCustomParameters();
}
