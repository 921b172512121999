/*
 * Drives the activity's toolbar through several modes: a title view with a category spinner,
 * in-app browser controls, a purchase view with a back arrow, and an owned/downloaded segmented
 * switch. setup must run first; it binds the views, wires listeners that call back into the
 * activity and its JavaScript, and leaves the toolbar in the reset tab layout. The mode methods
 * reset navigation, toggle buttons and segments and call setState, the only place that sets the
 * spinner's visibility. Category JSON arrives through setCategories and is kept as a name list for
 * the spinner plus a name-to-item map, and spinner picks are passed back to JavaScript.
 */
package com.zalvitro.androidreader;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import collection.LabelMap;
import collectionimpl.LabelMapImpl;
import core.AppServices;
import utils.Base64Encoder;
import core.CategoryItem;
import app.uri.FeatureFlags;
import app.uri.QueryFilter;
import utils.ResourceStrings;

class DownloadsToolbar
{
    /**
     * VISIBLE lets the category spinner appear once categories are loaded; HIDDEN always hides it.
     */
    private enum ToolbarState
    {
        VISIBLE,
        HIDDEN,
    }


    private BaseActivity activity;
    protected Toolbar toolbar;

    private TextView closeButton;
    private TextView prevButton;
    private TextView nextButton;
    private ImageButton browserButton;
    private ImageButton reloadButton;
    private Spinner categorySpinner;

    private SegmentedButtonGroup segmentedGroup;
    private LabelMap segmentLabels;

    private Map categoriesByKey;
    private List categoryKeys;

    /**
     * previousState holds the state from before the last setState, which restore switches back to.
     */
    private ToolbarState state = ToolbarState.HIDDEN;
    private ToolbarState previousState = state;

    /**
     * True only while the purchase view from updatePosition is shown; setCategories ignores
     * updates then, and hideBrowserControls puts the back arrow back.
     */
    boolean purchaseMode = false;

    DownloadsToolbar(BaseActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Shared start of showOwned and showCombinedDownloads: drawer navigation, title off, buttons
     * hidden, spinner hidden; the caller then shows the segment group.
     */
    private void resetView()
    {
        resetNavigation();
        hideBackArrow();
        hideButtons();
        showToolbar();

        purchaseMode = false;
        setState(ToolbarState.HIDDEN);
    }

    /**
     * Builds a new ActionBarDrawerToggle on each call and registers it as the drawer listener;
     * syncState draws the toggle icon to match the drawer's current open or closed state.
     */
    private void setupDrawer()
    {
        DrawerLayout drawerLayout = activity.getDrawerLayout();

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, StringIds.drawerOpenDescription, StringIds.drawerCloseDescription);

        activity.drawerLayout.setDrawerListener(drawerToggle);
        if (activity.getActionBar() != null)
            activity.getActionBar().setHomeButtonEnabled(true);

        drawerToggle.syncState();
    }

    /**
     * The up arrow plus this listener route toolbar navigation taps to onCloseClicked instead of
     * the drawer, until resetNavigation installs a fresh toggle.
     */
    private void enableBackNavigation()
    {
        setHomeAsUp(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onCloseClicked();
            }
        });
    }

    private void resetNavigation()
    {
        setHomeAsUp(false);
        setupDrawer();
    }

    private void showSegment(int position)
    {
        segmentedGroup.setVisibility(View.VISIBLE);
        // The false argument moves the selection without animation.
        segmentedGroup.setPosition(position, false);
    }

    private void showOptionButtons()
    {
        closeButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.VISIBLE);

        boolean disableBrowser = FeatureFlags.isEnabled("hideOpenExternalBrowserButton");
        // INVISIBLE keeps the button's space in the layout, so the neighbouring controls do not
        // move when the flag is on.
        browserButton.setVisibility(disableBrowser ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The spinner shows only when the new state is VISIBLE and at least one category is loaded;
     * VISIBLE with an empty map still gives GONE. The old state is saved before overwriting so
     * restore can go back to it.
     */
    private void setState(ToolbarState state)
    {
        boolean hasNoCategories = categoriesByKey == null || categoriesByKey.isEmpty();
        categorySpinner.setVisibility(state == ToolbarState.HIDDEN || hasNoCategories ? View.GONE : View.VISIBLE);

        previousState = this.state;
        this.state = state;
    }

    /**
     * Static accessors the anonymous listeners below use to read the toolbar's fields when an
     * event fires.
     */
    static private BaseActivity getActivity(DownloadsToolbar instance)
    {
        return instance.activity;
    }

    static private Map getCategories(DownloadsToolbar instance)
    {
        return instance.categoriesByKey;
    }

    static private List getCategoryKeys(DownloadsToolbar instance)
    {
        return instance.categoryKeys;
    }

    static private LabelMap getSegmentLabels(DownloadsToolbar instance)
    {
        return instance.segmentLabels;
    }

    private void bindPrevButton()
    {
        prevButton = activity.findViewById(ViewIds.prevButton);
        prevButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BaseActivity activity = getActivity(DownloadsToolbar.this);

                // Acts only when the in-app browser has history, then refreshes the enabled state
                // of both arrows.
                if (activity.inAppBrowserFragment.canGoBack())
                {
                    activity.inAppBrowserFragment.goBack();

                    updateNavButtons();
                }
            }
        });
    }

    private void bindSegmentedGroup()
    {
        // Ties segment positions to the strings sent to JavaScript: position 0 is owned and
        // position 1 is downloaded.
        segmentLabels = new LabelMapImpl();

        segmentLabels.put(0, "owned");
        segmentLabels.put(1, "downloaded");

        segmentedGroup = activity.findViewById(ViewIds.segmentedGroup);

        segmentedGroup.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener()
        {
            @Override
            public void onPositionChanged(int position)
            {
                AppServices services = AppServices.INSTANCE;

                // Segment changes are ignored in editions mode, so no JavaScript call is made
                // there.
                if (services.isEditionsMode())
                    return;

                String type = (String) getSegmentLabels(DownloadsToolbar.this).getLabel(position);

                // The label is wrapped in double quotes so the function receives a string literal;
                // for example position 1 sends "downloaded" with its quotes.
                getActivity(DownloadsToolbar.this).executeJs("AppApi.goToCombinedDownloads", "\"" + type + "\"");
            }
        });
    }


    private void bindCloseButton()
    {
        closeButton = activity.findViewById(ViewIds.downloadsButton);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity(DownloadsToolbar.this).goBackToPrevious();
            }
        });
    }

    private void bindNextButton()
    {
        nextButton = activity.findViewById(ViewIds.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BaseActivity activity = getActivity(DownloadsToolbar.this);

                if (activity.inAppBrowserFragment.canGoForward())
                {
                    activity.inAppBrowserFragment.goForward();

                    updateNavButtons();
                }
            }
        });
    }

    private void bindBrowserButton()
    {
        browserButton = activity.findViewById(ViewIds.browserButton);
        browserButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BaseActivity activity = getActivity(DownloadsToolbar.this);

                String urlToOpen = activity.inAppBrowserFragment.getCurrentUrl();
                Uri uri = Uri.parse(urlToOpen);

                // Internal URIs are not handed to another app, so the tap does nothing for them;
                // others go out as ACTION_VIEW with stringLabelC as the error message id.
                if (!QueryFilter.isInternalUri(uri))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    activity.startActivityOrToast(intent, StringIds.stringLabelC);
                }
            }
        });
    }

    /**
     * Binds the five option views before showOptionButtons sets their visibility; calling it first
     * would dereference null fields.
     */
    private void bindViews()
    {
        bindCloseButton();

        bindPrevButton();
        bindNextButton();

        bindReloadButton();
        bindBrowserButton();

        showOptionButtons();
    }

    private void bindReloadButton()
    {
        reloadButton = activity.findViewById(ViewIds.shareButton);
        reloadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BaseActivity activity = getActivity(DownloadsToolbar.this);

                activity.inAppBrowserFragment.reloadPage();
            }
        });
    }

    /**
     * Linear scan that compares each item's own key, because the map is keyed by display name.
     * Returns that item's name, or null when no item has the key.
     */
    private String findCategoryName(String categoryKey)
    {
        for (Object entry : categoriesByKey.values())
        {
            CategoryItem item = (CategoryItem) entry;

            if (item.getKey().equals(categoryKey))
            {
                return item.getName();
            }
        }

        return null;
    }


    private void hideSegments()
    {
        segmentedGroup.setVisibility(View.GONE);
    }

    private void hideButtons()
    {
        closeButton.setVisibility(View.GONE);
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
        browserButton.setVisibility(View.GONE);
    }

    private void hideBackArrow()
    {
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Keeps the earlier choice when its name is still in the list, otherwise uses defaultPosition;
     * the state becomes VISIBLE before the selection is set.
     */
    private void selectCategory(String selectedKey, int defaultPosition)
    {
        int position = categoryKeys.indexOf(selectedKey);

        if (position == -1)
            position = defaultPosition;

        setState(ToolbarState.VISIBLE);

        categorySpinner.setSelection(position);
    }

    private void setHomeAsUp(boolean flag)
    {
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(flag);
            actionBar.setHomeButtonEnabled(flag);
        }
    }

    private void setActionBarTitle(String title)
    {
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
        }
    }


    public void showOwned()
    {
        resetView();

        // getIndex returns an Object that is cast to Integer and unboxed; with the labels set in
        // bindSegmentedGroup this gives 0.
        showSegment((Integer) segmentLabels.getIndex("owned"));
    }

    public void showCombinedDownloads(String params)
    {
        resetView();

        int pos = QueryFilter.getViewIndex(params, "owned", segmentLabels.getIndexes());

        showSegment(pos);
    }

    public void resetTabs()
    {
        resetNavigation();

        hideButtons();
        showToolbar();

        purchaseMode = false;
        setState(ToolbarState.HIDDEN);

        hideSegments();
    }

    public void showBrowserControls()
    {
        resetNavigation();
        hideBackArrow();

        showOptionButtons();
        showToolbar();

        setState(ToolbarState.HIDDEN);

        hideSegments();
    }

    /**
     * Enters purchase mode: back arrow with the given title, buttons hidden, spinner and segments
     * hidden.
     */
    public void updatePosition(String title)
    {
        enableBackNavigation();
        setActionBarTitle(title);

        hideButtons();
        showToolbar();

        purchaseMode = true;
        setState(ToolbarState.HIDDEN);

        hideSegments();
    }

    public void clearActivePage()
    {
        String appName = activity.getResources().getString(StringIds.stringLabelA);
        setActionBarTitle(appName);
    }

    public void showToolbar()
    {
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * The null checks cover calls made before bindViews has assigned the buttons.
     */
    void updateNavButtons()
    {
        if (prevButton != null)
        {
            boolean canGoBack = activity.inAppBrowserFragment.canGoBack();

            prevButton.setEnabled(canGoBack);
        }

        if (nextButton != null)
        {
            boolean canGoForward = activity.inAppBrowserFragment.canGoForward();
            nextButton.setEnabled(canGoForward);
        }
    }

    /**
     * Rebuilds the spinner from a JSON array of categories while trying to keep the current
     * choice, and falls back to the item flagged as default.
     */
    void setCategories(String json)
    {
        if (purchaseMode)
            return;

        try
        {
            // Stays empty when nothing valid is selected, so the later indexOf misses and the
            // default position is used.
            String oldKey = "";

            int currentPosition = categorySpinner.getSelectedItemPosition();

            if (categoryKeys != null && currentPosition > -1 && currentPosition < categoryKeys.size())
                oldKey = (String) categoryKeys.get(currentPosition);

            int newPosition = -1;

            // Both collections are replaced before parsing, so a JSONException leaves them empty;
            // the catch below swallows it.
            categoriesByKey = new HashMap<>();
            categoryKeys = new ArrayList<>();

            JSONArray array = new JSONArray(json);

            // An empty array hides the spinner and does not replace the adapter.
            if (array.length() == 0)
            {
                setState(ToolbarState.HIDDEN);
            } else
            {
                for (int position = 0; position < array.length(); position++)
                {
                    JSONObject jsonCategory = array.optJSONObject(position);
                    CategoryItem category = new CategoryItem(jsonCategory);

                    // Items are keyed by name, so a duplicate name overwrites the map entry while
                    // the list holds it twice; if several items are default, the last one sets
                    // newPosition.
                    String key = category.getName();
                    boolean isDefault = category.isDefault();

                    if (isDefault)
                        newPosition = position;

                    categoriesByKey.put(key, category);
                    categoryKeys.add(key);
                }

                ArrayAdapter adapter = new ArrayAdapter(activity, LayoutIds.spinnerLayout, categoryKeys);

                adapter.setDropDownViewResource(LayoutIds.dropDownLayout);
                categorySpinner.setAdapter(adapter);

                // Example: Sports was selected and the new list is [News, Sports] with News as
                // default, so Sports is found at 1 and 1 is selected; had Sports been dropped,
                // position 0 would be used.
                selectCategory(oldKey, newPosition);
            }
        } catch (JSONException ignored)
        {
        }
    }

    /**
     * Tells JavaScript the purchase view closed and leaves purchase mode, then returns to the
     * mode's own view: the title view for editions mode, or for downloads mode when
     * enableCategoriesInDownloadsView is on, and the owned segment for combined downloads. Any
     * other mode keeps the current layout.
     */
    void onCloseClicked()
    {
        activity.executeJs("AppApi.closePurchaseView");

        purchaseMode = false;

        AppServices services = AppServices.INSTANCE;

        if (services.isEditionsMode() || (services.isDownloadsMode() && FeatureFlags.isEnabled("enableCategoriesInDownloadsView")))
        {
            // Downloads mode gives the downloads-page title key; otherwise editions-page is used.
            String page = services.isDownloadsMode() ? "downloads-page" : "editions-page";

            showTitleView(page);
        } else if (services.isCombinedDownloadsMode())
        {
            showOwned();
        }
    }

    public void hideToolbar()
    {
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Order matters: the toolbar becomes the support action bar before the action bar is asked
     * for, and the spinner, buttons and segment group are bound before resetTabs hides them and
     * calls setState.
     */
    void setup()
    {
        toolbar = activity.findViewById(ViewIds.toolbar);

        activity.setSupportActionBar(toolbar);
        categorySpinner = activity.findViewById(ViewIds.categorySpinner);

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes categoryKeys, which holds names; the item's own key is
                // Base64-encoded and sent with its URI to the main fragment's JavaScript.
                String key = (String) getCategoryKeys(DownloadsToolbar.this).get(position);
                CategoryItem category = (CategoryItem) getCategories(DownloadsToolbar.this).get(key);

                DownloadsToolbar.getActivity(DownloadsToolbar.this).mainFragment.callJavascript("AppApi.nativeSelectCategory", Base64Encoder.encode(category.getKey()), category.getUri().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        bindViews();
        bindSegmentedGroup();

        resetTabs();
    }

    /**
     * Turns the title back on and hides the buttons; in purchase mode the back arrow and its close
     * handler are put back.
     */
    void hideBrowserControls()
    {
        if (activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);

        hideButtons();

        if (purchaseMode)
            enableBackNavigation();
    }

    /**
     * Hides the toolbar when the wrapper is loaded or the article fragment is current, otherwise
     * shows it, then returns to the state in effect before the last setState.
     */
    void restore()
    {
        boolean hide = activity.wrapperLoaded;

        if (!hide)
        {
            Fragment currentFragment = activity.currentFragment;
            hide = currentFragment != null && currentFragment.equals(activity.articleFragment);
        }

        if (hide)
            hideToolbar();
        else
            showToolbar();

        setState(previousState);
        // a second restore keeps the restored state
        previousState = state;
    }

    /**
     * Goes from an item key to its name and then to the spinner position; an unknown key gives
     * null, indexOf gives -1, and the selection is left alone.
     */
    void selectCategoryByKey(String categoryKey)
    {
        String categoryName = findCategoryName(categoryKey);
        int position = categoryKeys.indexOf(categoryName);

        if (position > -1)
            categorySpinner.setSelection(position);
    }

    public void setActivePage(String page)
    {
        String key = "toolbar.title." + page;
        String value = ResourceStrings.get(key);
        // A returned value equal to the key counts as not found; for example page editions-page
        // looks up toolbar.title.editions-page, and if that same string comes back, the app name
        // from stringLabelA is shown.
        boolean valueFound = !key.equals(value);

        if (valueFound)
            setActionBarTitle(value);
        else
            clearActivePage();
    }

    /**
     * Title view mode: drawer navigation, page title, no buttons or segments, and VISIBLE so the
     * spinner can appear once categories exist.
     */
    public void showTitleView(String page)
    {
        resetNavigation();

        setActivePage(page);

        hideButtons();
        showToolbar();

        purchaseMode = false;
        setState(ToolbarState.VISIBLE);

        hideSegments();
    }
}
