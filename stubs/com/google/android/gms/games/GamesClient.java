// Stand-in for the Play Games client (see Games): no popups are shown here.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {

    public void setViewForPopups(View view) {
    }
}
