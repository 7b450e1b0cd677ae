// Stand-in for the Play Games client (see Games): with no server here, unlocks and increments
// go nowhere, and the achievements screen is an intent that no activity here answers.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {

    public void unlock(String id) {
    }

    public void increment(String id, int steps) {
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.ACHIEVEMENTS"));
    }
}
