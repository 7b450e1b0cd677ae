/*
 * Runs the app's main menu screen: each button or icon plays a click sound and vibration, then
 * opens a dialog, an activity, a share chooser or a store page. Dialogs take this fragment as
 * their target, and their answers come back through onActivityResult under the request codes
 * below; a chosen level resets the GameManager state stack and starts GameActivity. A rewarded ad
 * loads when the view is created, and earning its reward stores the current time under
 * ConfigManager ADS_REMOVED. While resumed, run re-posts itself every second to show either the
 * ad-free countdown or the remove-ads offer. Play Games sign-in is tried silently on every resume,
 * and interactively when achievements are requested without a signed-in account.
 */
package com.elbedor.minesweeper.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.elbedor.minesweeper.R;
import com.elbedor.minesweeper.activities.GameActivity;
import com.elbedor.minesweeper.activities.HelpActivity;
import com.elbedor.minesweeper.common.GameData;
import com.elbedor.minesweeper.dialogs.CustomLevelDialogFragment;
import com.elbedor.minesweeper.dialogs.LevelsDialogFragment;
import com.elbedor.minesweeper.dialogs.QuitDialogFragment;
import com.elbedor.minesweeper.dialogs.RemoveAdsDialogFragment;
import com.elbedor.minesweeper.dialogs.SettingsDialogFragment;
import com.elbedor.minesweeper.dialogs.StatsDialogFragment;
import com.elbedor.minesweeper.interfaces.IOnBackPressed;
import com.elbedor.minesweeper.managers.ConfigManager;
import com.elbedor.minesweeper.managers.GameManager;
import com.elbedor.minesweeper.managers.SoundManager;
import com.elbedor.minesweeper.managers.VibrationManager;

/**
 * The fragment is its own Runnable: run is posted on handler in onResume and reschedules itself
 * each second until onPause removes it. onBackPressed opens the quit dialog rather than leaving
 * directly.
 */
public class MainFragment extends Fragment implements IOnBackPressed, Runnable {
    /**
     * Gates showError; while false, sign-in errors produce no visible output.
     */
    private boolean isDebugMode = false;

    /**
     * Request codes that dialogs return with through setTargetFragment; onActivityResult branches
     * on them, so each must differ from the others and from the sign-in codes below.
     */
    private static final int RC_QUIT = 1;
    private static final int RC_SETTINGS = 2;
    private static final int RC_HELP = 3;
    private static final int RC_LEVELS = 4;
    private static final int RC_REMOVE_ADS = 5;
    private static final int RC_CUSTOM = 6;

    private Handler handler;
    private TextView txtRemoveAds;
    private RewardedAd rewardedAd;
    /**
     * Set by onUserEarnedReward and read in onRewardedAdClosed, carrying the reward from one ad
     * callback to the next; it is cleared once credited.
     */
    private RewardItem reward;

    /**
     * Request codes for the interactive sign-in screen and the Play Games UI screens.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;
    /**
     * Built in onCreateView with the default games sign-in options and shared by silent and
     * interactive sign-in.
     */
    private GoogleSignInClient googleSignInClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        final Button btnPlay = view.findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);

                LevelsDialogFragment dialog = new LevelsDialogFragment();
                // The levels dialog reports its choice to onActivityResult under RC_LEVELS.
                dialog.setTargetFragment(MainFragment.this, RC_LEVELS);
                dialog.show(getActivity().getSupportFragmentManager(), "DIALOG_LEVELS");
            }
        });

        final Button btnStats = view.findViewById(R.id.btnStats);
        btnStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);

                // No target fragment is set, so the stats dialog sends no result back.
                StatsDialogFragment dialog = new StatsDialogFragment();
                dialog.show(getActivity().getSupportFragmentManager(), "DIALOG_STATS");
            }
        });


        final Button btnAchievements = view.findViewById(R.id.btnAchievements);
        btnAchievements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);

                // With no signed-in account, interactive sign-in runs instead, and the RC_SIGN_IN
                // branch of onActivityResult opens achievements once it succeeds.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
                if (account != null) {
                    Games.getAchievementsClient(getActivity(), account).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                        }
                    });
                } else {
                    startSignInIntent();
                }
            }
        });


        final Button btnHelp = view.findViewById(R.id.btnHelp);
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);

                Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
                getActivity().startActivity(helpIntent);
            }
        });

        final Button btnApps = view.findViewById(R.id.btnApps);
        btnApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);

                String myDevName = "EXAMPLE DEVELOPER";
                // The developer id is inserted into the store's developer page URL, which opens in
                // whatever app handles ACTION_VIEW.
                String url = String.format("https://play.google.com/store/apps/developer?id=%s", myDevName);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        final ImageView imgShare = view.findViewById(R.id.imgShare);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);

                String myPackageName = getActivity().getPackageName();
                // The shared text is this app's own store page, built from the runtime package
                // name; the chooser has no title.
                String url = String.format("https://play.google.com/store/apps/details?id=%s", myPackageName);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Minesweeper Classical!");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                intent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(intent, null);

                startActivity(shareIntent);
            }
        });

        final ImageView imgSettings = view.findViewById(R.id.imgSettings);
        imgSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                SoundManager.getInstance().play(SoundManager.Sound.CLICK);
                VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);

                SettingsDialogFragment dialog = new SettingsDialogFragment();
                dialog.setTargetFragment(MainFragment.this, RC_SETTINGS);
                dialog.show(getActivity().getSupportFragmentManager(), "DIALOG_SETTINGS");
            }
        });

        txtRemoveAds = view.findViewById(R.id.txtRemoveAds);
        txtRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                long now = System.currentTimeMillis();

                // Ads stay removed for one hour after a reward
                long diff = now - ConfigManager.getInstance().getLongValue(getActivity(), ConfigManager.Config.ADS_REMOVED);
                // The offer opens only once the hour has passed and an ad is ready. For example,
                // 30 minutes after a reward, diff is 1,800,000 ms, so a tap does nothing.
                if (diff >= 3600000L && rewardedAd != null && rewardedAd.isLoaded()) {
                    RemoveAdsDialogFragment dialog = new RemoveAdsDialogFragment();
                    dialog.setTargetFragment(MainFragment.this, RC_REMOVE_ADS);
                    dialog.show(getActivity().getSupportFragmentManager(), "DIALOG_REMOVE_ADS");
                }
            }
        });

        // An empty request configuration is applied before the first ad request below.
        RequestConfiguration configuration = new RequestConfiguration.Builder().build();
        MobileAds.setRequestConfiguration(configuration);

        // Loading is asynchronous, so isLoaded stays false until the load callback fires; run and
        // the click handler both check it.
        rewardedAd = createAndLoadRewardedAd(getActivity());

        // The handler is created here, before onResume first posts to it, because onCreateView
        // always runs before onResume.
        handler = new Handler();

        googleSignInClient = GoogleSignIn.getClient(getActivity(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing the pending post ends the loop, because run only reschedules itself while it is
        // running.
        handler.removeCallbacks(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A single post per resume, paired with the removal in onPause, keeps countdown loops from
        // stacking.
        handler.post(this);

        signInSilently();
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        long until = ConfigManager.getInstance().getLongValue(getActivity(), ConfigManager.Config.ADS_REMOVED);
        long diff = now - until;

        String str = "";
        if (diff < 3600000L) {
            String tmpStr = getActivity().getResources().getString(R.string.ads_removed);

            // Remaining time in whole seconds is split into minutes and seconds. For example, diff
            // 3,540,000 ms leaves 60,000 ms, so diffSec is 60 and the text shows "01:00".
            long diffSec = (3600000L - diff) / 1000;
            long min = diffSec / 60;
            long sec = diffSec % 60;
            str = String.format(tmpStr, String.format("%02d:%02d", min, sec));
        } else {
            // Once the hour is over and no ad is loaded, str stays empty, which hides the offer
            // text.
            if (rewardedAd != null && rewardedAd.isLoaded()) {
                str = getActivity().getResources().getString(R.string.remove_ads);
            }
        }
        txtRemoveAds.setText(str);

        // Reschedules the next tick one second later.
        handler.postDelayed(this, 1000);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any menu items already present, so this screen shows none.
        menu.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_QUIT) {
            // The quit dialog answers YES to confirm leaving the app.
            if (resultCode == GameData.YES) {
                getActivity().finish();
            }
        } else if (requestCode == RC_SETTINGS) {

        } else if (requestCode == RC_HELP) {

        } else if (requestCode == RC_LEVELS) {
            // The levels dialog answers CUSTOM for a custom board. The custom dialog opens next,
            // and its result arrives under RC_CUSTOM.
            if (resultCode == GameData.CUSTOM) {
                // The custom dialog opens only after the levels dialog has closed with CUSTOM.
                CustomLevelDialogFragment dialog = new CustomLevelDialogFragment();
                dialog.setTargetFragment(this, RC_CUSTOM);
                dialog.show(getActivity().getSupportFragmentManager(), "DIALOG_CUSTOM");
            } else if (resultCode == GameData.EASY || resultCode == GameData.NORMAL || resultCode == GameData.HARD) {
                // The state stack is reset to GAME before GameActivity starts. The level result
                // code itself is passed as the "level" extra, so the GameData level values serve
                // as both dialog results and game levels.
                GameManager.getInstance().clearGameState();
                GameManager.getInstance().pushGameState(GameManager.GameState.GAME);

                Intent intent = new Intent(getActivity(), GameActivity.class);
                intent.putExtra("level", resultCode);
                getActivity().startActivity(intent);
            }
        } else if (requestCode == RC_CUSTOM) {
            // The custom dialog confirms with PLAY. That maps to level CUSTOM in GameActivity.
            if (resultCode == GameData.PLAY) {
                GameManager.getInstance().clearGameState();
                GameManager.getInstance().pushGameState(GameManager.GameState.GAME);

                Intent intent = new Intent(getActivity(), GameActivity.class);
                // Custom boards are started with the CUSTOM level value, not with the PLAY result
                // code.
                intent.putExtra("level", GameData.CUSTOM);
                getActivity().startActivity(intent);
            }
        } else if (requestCode == RC_REMOVE_ADS) {
            // Only result code 1000 from the remove-ads dialog shows the ad; any other result is
            // ignored.
            if (resultCode == 1000) {
                showRewardedAd();
            }
        } else if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when sign-in failed or was cancelled, and that case
            // only reaches showError.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);

                // After a successful interactive sign-in, achievements open directly, completing
                // the tap that started the sign-in.
                Games.getAchievementsClient(getActivity(), account).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });

                onConnected(account);
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                showError(message);
            }
        }
    }

    @Override
    public void onBackPressed() {
        SoundManager.getInstance().play(SoundManager.Sound.CLICK);
        VibrationManager.getInstance().vibrate(VibrationManager.VibrationType.CLICK);

        QuitDialogFragment dialog = new QuitDialogFragment();
        dialog.setTargetFragment(this, RC_QUIT);
        dialog.show(getActivity().getSupportFragmentManager(), "DIALOG_QUIT");
    }

    private void startSignInIntent() {
        startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    private void signInSilently() {
        // The listener is tied to the activity's lifecycle. A failed silent sign-in is ignored,
        // and interactive sign-in waits until achievements are requested.
        googleSignInClient.silentSignIn().addOnCompleteListener(getActivity(),
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.v("MAIN_TAG", "silent sign in on connected triggered");
                            onConnected(task.getResult());
                        }
                    }
                });
    }

    private void onConnected(GoogleSignInAccount account) {
        Log.v("MAIN_TAG", "Main: onConnected");
        // Anchors Play Games popups, such as the sign-in greeting, to this fragment's root view.
        Games.getGamesClient(getActivity(), account).setViewForPopups(getView());
    }

    private void showError(String message) {
        // Null or empty messages fall back to a generic text.
        if (message == null || message.isEmpty())
            message = "An error occurred.";
        if (isDebugMode) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saturation 0 renders the image in grayscale and 1 leaves its colors unchanged; invalidate
     * forces the view to redraw with the new filter.
     */
    private void setImageSaturation(ImageView view, float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        view.setColorFilter(filter);

        view.invalidate();
    }

    /**
     * Returns the ad at once while it is still loading; callers must check isLoaded before showing
     * it.
     */
    private RewardedAd createAndLoadRewardedAd(Context context) {
        RewardedAd rewardedAd = new RewardedAd(context, "ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();
        rewardedAd.loadAd(adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                Log.v("REKLAM", "onRewardedAdLoaded");
            }
        });

        return rewardedAd;
    }

    private void showRewardedAd() {
        // When no ad is loaded, nothing is shown and the call has no effect.
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                    Log.v("REKLAM", "onRewardedAdOpened");
                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    rewardedAd = createAndLoadRewardedAd(getActivity());

                    // Only a reward of type "Credit" with a positive amount starts the window.
                    // Clearing reward stops a later close without a new reward from restarting it.
                    if (reward != null && "Credit".equals(reward.getType()) && reward.getAmount() > 0) {
                        reward.getAmount();

                        reward = null;

                        // Stores the start of the ad-free hour; run and the remove-ads click
                        // handler both measure the one hour from this time.
                        ConfigManager.getInstance().putLongValue(getActivity(), ConfigManager.Config.ADS_REMOVED, System.currentTimeMillis());
                    }
                }

                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    // This callback fires before onRewardedAdClosed, so the reward is held in the
                    // field until the ad closes.
                    MainFragment.this.reward = reward;
                }
            };

            rewardedAd.show(getActivity(), adCallback);
        }
    }
}
