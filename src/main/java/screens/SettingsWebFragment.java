package screens;

import android.os.Bundle;
import android.view.View;

import com.zalvitro.androidreader.fragments.MainFragment;

/**
 * Fragment for the settings screen, a page of the app's web content.
 */
public class SettingsWebFragment extends MainFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadUrl("file:///android_asset/content/settings/index.html");
    }
}
