package com.elbedor.minesweeper.dialogs;

import com.elbedor.minesweeper.R;

/**
 * The yes / no dialog that offers a rewarded ad for an hour without ads.
 */
public class RemoveAdsDialogFragment extends QuitDialogFragment {

    public RemoveAdsDialogFragment() {
        layout = R.layout.fragment_remove_ads_dialog;
    }
}
