/*
 * Hosts the reader's single screen: a drawer holding a side web view (sideFragment) and a main
 * container where the main, article, settings and in-app browser fragments are created on first
 * use and then shown or hidden. Most requests arrive through the AppApi methods, and most replies
 * leave as JavaScript calls: callNative goes to the side web view and executeJs to the main one,
 * so both fragments must exist before those run. A small stack of recognised page URLs drives the
 * back button, and the latest-edition payload is cached until a link asks for it. Lifecycle
 * callbacks load and save download and access state, run device reauthentication and
 * forced-security checks, and tear down billing. onCreate must run first, since it creates the
 * toolbar controller, finds the side fragment and builds the link patterns that later methods use.
 */
package com.zalvitro.androidreader;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.AnalyticsTracker;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalvitro.androidreader.billing.BillingManager;
import com.zalvitro.androidreader.billing.EditionIdFormatter;
import com.zalvitro.androidreader.billing.Purchase;
import com.zalvitro.androidreader.billing.PurchaseVerificationResult;
import com.zalvitro.androidreader.billing.PurchaseVerifier;
import com.zalvitro.androidreader.downloads.AccessManager;
import com.zalvitro.androidreader.downloads.Download;
import com.zalvitro.androidreader.downloads.DownloadsManager;
import com.zalvitro.androidreader.downloads.ThumbnailsManager;
import com.zalvitro.androidreader.fragments.InAppBrowserFragment;
import com.zalvitro.androidreader.fragments.SideFragment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import callbacks.PurchaseFlowListener;
import callbacks.PurchasesQueryListener;

import notifications.SessionNotifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.EditionChoice;

import screens.ArticleFragment;
import com.zalvitro.androidreader.fragments.MainFragment;
import screens.SettingsWebFragment;

import utils.StringUtils;

import core.AppServices;
import utils.Base64Codec;
import utils.Base64Encoder;
import app.uri.FeatureFlags;
import utils.FileStorage;
import utils.JsonEncoder;
import utils.Logger;
import app.uri.QueryFilter;
import utils.ReaderSession;
import utils.ResourceStrings;

public class BaseActivity extends AppCompatActivity implements AppApi
{
	/**
	 * Query parameter names that openMainPage strips from a URL before storing it as currentUrl,
	 * so the remembered page leaves out these three parameters.
	 */
	public static final Set skippedParams;
	// Maximum length of one chunk handed to the web view.
	private static final int MAX_CHUNK_LENGTH = 900000;
	/**
	 * Built in onCreate from the app's URL scheme and used by openUri; being static, they hold the
	 * scheme read by whichever instance last ran onCreate.
	 */
	private static Pattern editionLinkPattern;
	private static Pattern pageLinkPattern;
	AlertDialog editionDialog;
	AlertDialog loginDialog;
	AlertDialog messageDialog;
	/**
	 * Null until billing is set up; applyOption sets it to false when billing is switched off, and
	 * onDestroy resets it to null. Only while it is null does applyOption with true create the
	 * verifier and start billing.
	 */
	public Boolean billingChecked;
	/**
	 * The fragment last shown by showFragment; removeFragment clears it when that fragment is
	 * removed, so comparisons in onBackPressed and onResume reflect what is on screen.
	 */
	protected androidx.fragment.app.Fragment currentFragment;
	protected ArticleFragment articleFragment;
	protected DrawerLayout drawerLayout;

	protected InAppBrowserFragment inAppBrowserFragment;

	/**
	 * Encoded payload stored by setLatestEdition; openLatestEditionFromJson decodes it with
	 * Base64Codec into a JSON object holding editionId and userId.
	 */
	private String latestEditionJson;
	private String pdfSource;
	/**
	 * Set when a latest-edition link arrives before any payload; setLatestEdition then opens that
	 * edition as soon as the data lands.
	 */
	private Boolean latestEditionPending;
	/**
	 * Held by queueErrorMessage until showQueuedErrorMessage passes it to the side view and clears
	 * it, so each message is shown once.
	 */
	private String sessionErrorMessage;
	/**
	 * Created lazily by getFragmentTags.
	 */
	private Map fragmentTags;

	/**
	 * True only after loadUrl; openMainPage and loadPostUrl set it back to false. While true,
	 * sendMainMessage forwards messages and back closes the edition instead of walking the
	 * history.
	 */
	protected Boolean wrapperLoaded;

	/**
	 * History of recognised page URLs (internal custom tabs and the configured start, home,
	 * downloads, editions and help pages); pushNavigation never stores the same URL twice in a
	 * row.
	 */
	private ArrayList navigationStack;
	/**
	 * Both lists are filled by loadCustomTabs: every custom tab src goes to allCustomTabUrls, and
	 * only tabs whose isExternal is false also go here.
	 */
	private ArrayList internalTabUrls;
	private ArrayList allCustomTabUrls;
	private String currentUrl;
	/**
	 * URL the main view is reloaded with when back closes an edition; onMainPageFinished resends
	 * the latest edition once that exact URL finishes loading, then clears it.
	 */
	private String pendingLatestEdition;
	private SettingsWebFragment settingsFragment;
	protected MainFragment mainFragment;
	private SideFragment sideFragment;
	/**
	 * Receives verification outcomes in shareText; set by initBilling.
	 */
	public com.zalvitro.androidreader.billing.VerificationTracker purchaseManager;
	private BillingManager billingHelper;
	/**
	 * Toolbar and tab controller created in onCreate; most methods that change the visible page
	 * call into it, so they must not run before onCreate.
	 */
	private DownloadsToolbar controller;
	/**
	 * Millisecond time of the last successful reauthentication; starting at 0 makes the first
	 * check in reauthenticateIfDue due at once.
	 */
	private long lastAuthTime;
	/**
	 * Keeps reauthenticateIfDue from stacking prompts while one is open; cleared by
	 * onReauthenticated.
	 */
	private boolean reauthPending;
	/**
	 * Remembers that the forced-security page was shown, so enforceDeviceSecurity can continue
	 * startup once a secure lock screen exists.
	 */
	private boolean forcedSecurityShown;
	private boolean drawerLocked;
	private boolean previewMode;
	private FileStorage fileStorage;
	/**
	 * Intent with extras stored by handleUrgentRequest until handlePendingIntent consumes it.
	 */
	private Intent pendingIntent;
	/**
	 * Fragment that was visible before the in-app browser opened; goBackToPrevious returns to it.
	 */
	protected Fragment previousFragment;

  static
  {
    skippedParams = new HashSet(Arrays.asList("purchaseViewEditionId", "state", "accessibility"));
  }
  
  /**
   * Only plain state is set here; views, controller and fragments are created in onCreate. The
   * file storage handle is taken from Reader at construction time.
   */
  public BaseActivity()
  {
	  this.lastAuthTime = 0L;
	  this.reauthPending = false;
	  this.forcedSecurityShown = false;
	  this.drawerLocked = false;
	  this.previewMode = false;
	  this.pendingIntent = null;	  
	  this.currentFragment = null;
	  this.previousFragment = null;
	  this.currentUrl = "";
	  this.navigationStack = new ArrayList();
	  this.internalTabUrls = new ArrayList();	    
	  this.allCustomTabUrls = new ArrayList();
	  this.wrapperLoaded = Boolean.valueOf(false);
	  this.latestEditionPending = Boolean.valueOf(false);
	  this.sessionErrorMessage = null;
	  this.pdfSource = "";
	  this.billingChecked = null;
	  this.fileStorage = Reader.getFileStorage();
  }
 
  /**
   * Throws NumberFormatException if paramEditionId is not a long. In preview mode the side view
   * receives the edition id, page, and the encoded download state and access string; otherwise the
   * side view reloads the bundled wrapper page with query parameters, e.g. edition 42 page 3 gives
   * index.html?goToEditionListWithEdition=42&atPageNumber=3.
   */
  private void openEditionPage(String paramEditionId, String paramPageNumber) {
	  long editionId = Long.parseLong(paramEditionId);
	  if (isPreviewMode()) {
		  String state = com.zalvitro.androidreader.downloads.DownloadsManager.INSTANCE.getDownloadState(editionId);
		  ReaderSession session = Reader.getSession();
		  String sessionToken = session.getSessionToken();
		  // Access is looked up for the user id derived from the current session token.
		  String accessibility = com.zalvitro.androidreader.downloads.AccessManager.INSTANCE.getAccess(session.getUserId(sessionToken), editionId).getAccessibilityString();
		  callNative("AppApi.magicLinks.goEdition", new String[]{paramEditionId, paramPageNumber, Base64Encoder.encode(state), Base64Encoder.encode(accessibility)});
	  } else { 
		  Uri uri = Uri.parse("file:///android_asset/content/wrapper/index.html").buildUpon()
				  .appendQueryParameter("goToEditionListWithEdition", paramEditionId)
				  .appendQueryParameter("atPageNumber", paramPageNumber)
				  .build(); 							 
		  this.sideFragment.loadUrl(uri.toString());
	  }
  }

  /**
   * The builder is prepared on the calling thread, but the dialog is created and shown on the UI
   * thread, so this can be called from any thread. The OK button only closes the dialog.
   */
  private void showAlert(final String title, final String message) {
	final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
	  
	builder
	      .setTitle(title).setMessage(message);
	  
	builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
	      @Override
		  public void onClick(DialogInterface paramDialogInterface, int paramInt) {}
	    });

	runOnUiThread(new Runnable() {
      @Override
      public void run() {
    	  builder.create().show();
      }
    });
  }

  /**
   * Hides the visible fragment and shows the new one in two separate transactions; a null fragment
   * or the one already current is ignored. The fragment must already have been added with
   * addFragment, since show does not add it.
   */
  private void showFragment(Fragment fragment) {
	  
	  if(fragment == null || fragment.equals(currentFragment)) return;
	  
      FragmentManager fm = this.getSupportFragmentManager(); 

      if(currentFragment != null) {
    	  FragmentTransaction transaction = fm.beginTransaction();
    	  transaction.hide(currentFragment).commit();
      }

      fm.beginTransaction().show(fragment).commit();

      currentFragment = fragment;
  }

  /**
   * Cuts data into pieces of at most MAX_CHUNK_LENGTH characters. If a % sits in the last two
   * characters of a piece that is not the final one, the piece ends just before it and the next
   * piece starts at the %. Example with a limit of 10: a % at index 9 of the first piece makes
   * that chunk characters 0 to 8 and starts the next at 9. Empty input gives an empty list.
   */
  private List splitIntoChunks(String data) {
    List chunks = new ArrayList();
    
    int start = 0;
    
    while (start < data.length()) {
      int end = Math.min(start + MAX_CHUNK_LENGTH, data.length());
      String chunk = data.substring(start, end);
      // Do not cut an escape sequence in two.
      int lastPercent = chunk.indexOf("%", chunk.length() - 2);
      
      // The length check leaves the final piece untouched, since nothing follows it that could
      // complete a sequence.
      if ((lastPercent >= 0) && (chunk.length() + start < data.length())) {
        chunk = data.substring(start, start + lastPercent);
        start = start + lastPercent;
      } else {
        start = end;
      } 
      
      chunks.add(chunk);
    } 
    
    return chunks;
  }
  
  /**
   * Exceptions from the billing helper are logged and not rethrown, so the caller sees no failure.
   * The listener passed is empty, so flow results are not handled here.
   */
  private void launchPurchaseFlow(String editionId) {
    
		try {
			this.billingHelper.launchPurchaseFlow(this, editionId, new PurchaseFlowListener() {});
		} catch (Exception e) {
    	  Logger.error("BaseActivity", "Could not launch purchase flow: " + e);
		}
	  }
  
  /**
   * Runs once per activity instance: a non-null billingHelper means setup has already happened.
   * onDestroy disposes and clears the helper, so a recreated activity starts over. Existing
   * purchases are queried at once with an empty listener.
   */
  private void initBilling() 
  {
    if (this.billingHelper != null)
    { 
    	return;
    } 
    this.purchaseManager = com.zalvitro.androidreader.billing.VerificationTracker.getInstance();
    this.billingHelper = new BillingManager(this);
 
    this.billingHelper.queryPurchases(new PurchasesQueryListener() {});
  }
  
  private void onBillingHook() 
  {
  }

  /**
   * Any authentication error, including a tap on the negative exit button, falls back to the
   * device credential screen, and a success marks the user as reauthenticated. A single failed
   * match does nothing, leaving the prompt open for another try. Only weak-class biometrics are
   * allowed.
   */
  private void showBiometricPrompt() {
    BiometricPrompt biometricPrompt = new BiometricPrompt(this, new BiometricPrompt.AuthenticationCallback() {
      @Override
      public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        BaseActivity.this.confirmDeviceCredential();
      }

      @Override
      public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
      }

      @Override
      public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        BaseActivity.this.onReauthenticated();
      }
    });
    biometricPrompt.authenticate(new BiometricPrompt.PromptInfo.Builder()
        .setTitle(ResourceStrings.get("app.reauthenticate.title"))
        .setSubtitle(ResourceStrings.get("app.reauthenticate.message"))
        .setNegativeButtonText(ResourceStrings.get("app.reauthenticate.exit"))
        .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
        .build());
  }

 /**
  * Drops the article and in-app browser fragments; loadPostUrl and openMainPage call this after
  * navigating the main view.
  */
 private void resetViews() {
	removeArticleFragment();
	removeInAppBrowser();
 }
  
 /**
  * Each create method stores the new fragment in its field and adds it to the main container under
  * the tag from getFragmentTags; it stays hidden until showFragment is called.
  */
 private InAppBrowserFragment createBrowserFragment() {
	 inAppBrowserFragment = new InAppBrowserFragment();
	 addFragment(inAppBrowserFragment);
	 return inAppBrowserFragment;
 }
  
 private ArticleFragment createArticleFragment() {
	  articleFragment = new ArticleFragment();
	  addFragment(articleFragment);
	  return articleFragment; 
 }

  
 /**
  * Unlike the other fragments, the main one is also registered with AppServices.
  */
 private MainFragment createMainFragment() {
	  mainFragment = new MainFragment();
	  addFragment(mainFragment);
	  AppServices.INSTANCE.register(mainFragment);
	  return mainFragment; 
 }
  
 private SettingsWebFragment createSettingsFragment() {
	  settingsFragment = new SettingsWebFragment();
	  addFragment(settingsFragment); 
 	  return settingsFragment;
 }
 
 /**
  * Opens at once when a payload is cached; otherwise it flags the request so setLatestEdition
  * completes it later.
  */
 private void loadLatestEdition() {	  
	 if(!StringUtils.isEmpty(latestEditionJson)) {
		 openLatestEditionFromJson();
	 } else {
		 latestEditionPending = true;
	 }	 
 }
  
  /**
   * Decodes latestEditionJson, reads editionId and userId (the latter decoded again with
   * Base64Codec) and sends the edition with its access string and download state to the side view
   * through goLatestEdition. A missing key or bad JSON is logged, and an empty editionId does
   * nothing. A non-numeric editionId throws NumberFormatException, which is not caught here.
   */
  private void openLatestEditionFromJson() {
	  try {
		  	JSONObject jsonObject = new JSONObject(Base64Codec.decode(latestEditionJson));
			String editionId = jsonObject.getString("editionId");
			String userId = jsonObject.getString("userId");
			
			if(!StringUtils.isEmpty(editionId)) {
				Long parsedEditionId = Long.parseLong(editionId);
				String access = com.zalvitro.androidreader.downloads.AccessManager.INSTANCE.getAccess(Base64Codec.decode(userId), parsedEditionId).getAccessibilityString();
				String state = com.zalvitro.androidreader.downloads.DownloadsManager.INSTANCE.getDownloadState(parsedEditionId);
				goLatestEdition(parsedEditionId, access, state);
			}
		} catch (JSONException e) {
			Log.e("LatestEdition", "Failed to load the latest edition data", e);
		}
  }
  
  /**
   * Removes the current top entry and then takes the one beneath as the page to return to, so the
   * stack must hold at least two entries; onBackPressed only calls this when the size is above
   * one. Both entries leave the stack.
   */
  private void popNavigation() { 
	  
    navigationStack.remove(navigationStack.size() - 1); 
  	String previousUrl = (String) navigationStack.remove(navigationStack.size() - 1);

  	// A matching internal custom tab is reopened first; the configured-page check below still runs
  	// afterwards.
  	if (!internalTabUrls.isEmpty()) {  	 
        Iterator it = internalTabUrls.iterator(); 
        
        while (it.hasNext()) { 
            String imageUrl = (String)it.next();
        	
            if (previousUrl.equals(imageUrl)) {
            	callNative("AppApi.magicLinks.goCustomTab", new String[]{Base64Encoder.encode(imageUrl)});
               break; 
            }
        }
    }
    
    // Start and home both lead to goHome. A URL matching none of these is popped without any
    // navigation.
    if (previousUrl.equals(FeatureFlags.getValue("start-page"))) {
    	callNative("AppApi.magicLinks.goHome");    	
    } else if (previousUrl.equals(FeatureFlags.getValue("home-page"))) {
   		callNative("AppApi.magicLinks.goHome");  
   	} else if (previousUrl.equals(FeatureFlags.getValue("downloads-page"))) {
   		callNative("AppApi.magicLinks.goToMyDownloads");  
   	} else if (previousUrl.equals(FeatureFlags.getValue("editions-page"))) {
   		callNative("AppApi.magicLinks.goToMyEditions");  
   	} else if (previousUrl.equals(FeatureFlags.getValue("help-page"))) {
   		callNative("AppApi.magicLinks.goHelp"); 
   	} 
  }

  private void handleDeepLink(Intent paramIntent) {
	  openUri(paramIntent.getData());
  }

  /**
   * Intents whose data URI uses the app's own scheme are deep links; everything else, including
   * intents without data, is treated as an urgent request.
   */
  private void handleIntent(Intent paramIntent) {
	if ((paramIntent.getData() != null) && (paramIntent.getData().getScheme().equals(getResources().getString(StringIds.urlScheme)))) {
		handleDeepLink(paramIntent);
    } else {
      handleUrgentRequest(paramIntent);
    }
  } 

  /**
   * Only intents carrying extras are kept; the side view is asked for urgent request data, and
   * handlePendingIntent later consumes the stored intent.
   */
  private void handleUrgentRequest(Intent paramIntent) {
    if (paramIntent.getExtras() == null) {
    	return;
    }
    pendingIntent = paramIntent;
    callNative("AppApi.editions.urgentRequestData");
  }

  private void removeArticleFragment() {
	  removeFragment(articleFragment);
	  articleFragment = null;
  }
  
  /**
   * Clears currentFragment first when it is the one removed, so a later showFragment does not try
   * to hide a fragment that is gone.
   */
  private void removeFragment(Fragment fragment) {
 
      if (fragment == null) return;

      FragmentManager fm = this.getSupportFragmentManager();
      
      if (currentFragment == fragment) {
    	  currentFragment = null;
      }
      fm.beginTransaction().remove(fragment).commit();
  }

  /**
   * The browser controls are hidden even when no browser fragment exists; controller must already
   * be set by onCreate.
   */
  private void removeInAppBrowser() {
	  controller.hideBrowserControls();
	  removeFragment(inAppBrowserFragment);
	  inAppBrowserFragment = null;
  }
  
  /**
   * With no secure lock screen, shows the forced-security page and locks the drawer. Once a secure
   * lock exists, the next call continues startup and unlocks the drawer, but only if the page had
   * been shown; otherwise it does nothing.
   */
  private void enforceDeviceSecurity() {
    KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
    if (keyguardManager.isKeyguardSecure()) {
      if (this.forcedSecurityShown) {
        callNative("AppApi.continueStartup", new String[0]);
        setDrawerLocked(false);
        this.forcedSecurityShown = false;
        return;
      }
      return;
    }
    callNative("AppApi.showForcedSecurityPage", new String[0]);
    setDrawerLocked(true);
    this.forcedSecurityShown = true;
  }
      
  /**
   * Asks only for permissions not yet granted; the answer arrives in onRequestPermissionsResult
   * under the same requestCode.
   */
  private void requestPermission(String permission, int requestCode) {
    if (!hasPermission(permission)) {
    	requestPermissions(new String[]{permission}, requestCode);
    }
  }
 
 /**
  * The tag comes from getFragmentTags by class; a class missing from that map is added with a null
  * tag.
  */
 private void addFragment(Fragment fragment) {	  
	 getSupportFragmentManager().beginTransaction().add(ViewIds.mainContainer, fragment , (String)this.getFragmentTags().get(fragment.getClass())).commit();
 }
  
 /**
  * Appends unless the URL equals the current top, so repeated loads of one page leave a single
  * entry: pushing A, A, B gives [A, B].
  */
 private void pushNavigation(String paramString) {
   if (navigationStack.isEmpty()) {
	    navigationStack.add(paramString);
	    return;
   }
 
   if (navigationStack.get(navigationStack.size() - 1).equals(paramString)) {
 	  return;
   } else {
	  navigationStack.add(paramString);
  }
}
	  
/**
 * Maps a full URL to the page keys it contains by substring: the first internal custom tab URL
 * found inside it is pushed, then at most one configured page, checked in the order start, home,
 * downloads, editions, help. One URL can therefore push two entries, a tab and a page.
 */
private void pushNavigationForUrl(String paramString) {
 
	if (!internalTabUrls.isEmpty()) {  	 
	      Iterator it = internalTabUrls.iterator(); 
	      
	      while (it.hasNext()) { 
	          String imageUrl = (String)it.next();
	      	
	      if (paramString.contains(imageUrl)) {
	         pushNavigation(imageUrl); 
	         break; 
	      }
	    }
	}

	if (paramString.contains(FeatureFlags.getValue("start-page"))) {
		pushNavigation(FeatureFlags.getValue("start-page"));     
    } else if (paramString.contains(FeatureFlags.getValue("home-page"))) {
    	pushNavigation(FeatureFlags.getValue("home-page"));  	   
    } else if (paramString.contains(FeatureFlags.getValue("downloads-page"))) {
		pushNavigation(FeatureFlags.getValue("downloads-page"));  
	} else if (paramString.contains(FeatureFlags.getValue("editions-page"))) {
  	    pushNavigation(FeatureFlags.getValue("editions-page"));  
  	} else if (paramString.contains(FeatureFlags.getValue("help-page"))) {
		pushNavigation(FeatureFlags.getValue("help-page"));    	 
	} 
 }
  
  /**
   * Email and password are JSON-escaped and wrapped in double quotes so they arrive as string
   * literals in the JavaScript call.
   */
  @Override
  public void login(String email, String password) {
    callNative("AppApi.session.login", new String[]{"\"" + JsonEncoder.escape(email) + "\"", "\"" + JsonEncoder.escape(password) + "\""});
  }
  
  /**
   * The payload is quoted but not escaped, so it must contain no double quotes or backslashes to
   * arrive as one string.
   */
  public void sendLatestEdition() {  
	  executeJs("setLatestEdition", "\"" + latestEditionJson + "\"");
  }
   
  @Override
  public void goLatestEdition(final Long editionId, final String accessibility, final String state) {
	  callNative("AppApi.magicLinks.goLatestEdition", new String[]{editionId.toString(), Base64Encoder.encode(state), Base64Encoder.encode(accessibility)});
  }


  /**
   * The encrypted text is stored under the name categoryList, which loadSavedCategories reads
   * back; any I/O or crypto failure shows an error dialog instead of propagating.
   */
  @Override
  public void saveCategories(final String base64String)
  {
    try
    { 
      fileStorage.writeText(Reader.getCrypto().encrypt(base64String), "categoryList");
    }
    catch (IOException | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException localIOException)
    {
    	showError(StringIds.saveCategoriesError, StringIds.errorDetails);
    }
  }

  /**
   * Creates the article fragment on first use, then shows it and hides the toolbar.
   */
  public void showArticle() {
	  if (this.articleFragment == null) {		  
		  createArticleFragment();
	  }
	  showFragment(articleFragment);
	  controller.hideToolbar();
  }
    
  public void showError(int paramInt1, int paramInt2) {
	  showAlert(getString(paramInt1), getString(paramInt2));
  }
                  
  /**
   * Escapes the list and streams it to the main view in chunks that share a timestamp and carry
   * their index and the total, so the JavaScript side can put them back together. A second stream,
   * built from an empty JSON object escaped twice, goes alongside; where one stream has fewer
   * chunks, it sends empty strings. Example: a 2,000,000-character escaped list gives three chunks
   * of up to 900,000, paired with one chunk of the second stream and then two empty ones, every
   * call carrying total 3.
   */
  @Override
  public void sendEditionList(String base64String) {
	  String encodedChunk = JsonEncoder.escape("{}");
	    String str = JsonEncoder.escape(base64String);
	    String encodedOver = JsonEncoder.escape(encodedChunk);
	    List chunks = splitIntoChunks(str);
	    List restChunks = splitIntoChunks(encodedOver);
	    // Milliseconds now, the same for every chunk of this send, so separate sends can be told
	    // apart.
	    long callbackStamp = new Date().getTime();
	    int numberOfChunks = Math.max(chunks.size(), restChunks.size()); 
	    for (int i = 0; i < numberOfChunks; i++) {
	      String actualChunk = String.format("\"%s\"", new Object[] { i < chunks.size() ? (String)chunks.get(i) : "" });
	      String actualRestChunk = String.format("\"%s\"", new Object[] { i < restChunks.size() ? (String)restChunks.get(i) : "" });
	      executeJs("AppApi.editionList", new String[] { actualChunk, actualRestChunk, String.valueOf(callbackStamp), String.valueOf(i), String.valueOf(numberOfChunks) });   
	    } 
  }

  /**
   * Stores the payload, forwards it to the main view, and completes a latest-edition link that
   * arrived earlier.
   */
  @Override
  public void setLatestEdition(String paramString) {
	latestEditionJson = paramString;
	
	sendLatestEdition();
	
	if(latestEditionPending) {
		latestEditionPending = false;
		openLatestEditionFromJson();
	}
  }  
  
  /**
   * Merges the access flag for this user and edition into AccessManager.
   */
  @Override
  public void updateStatus(String userId, boolean paramBoolean, String editionId) {
	com.zalvitro.androidreader.downloads.AccessManager.INSTANCE.mergeAccess(userId, editionId, paramBoolean);
	onBillingHook();
  }
  
  /**
   * Creates the browser fragment on first use, then shows it.
   */
  public void showBrowser() {
	  if (inAppBrowserFragment == null) {
		  createBrowserFragment();
	  }  
	  showFragment(inAppBrowserFragment);
  }

  @Override
  public void closeSessionDialog() {
    if (messageDialog != null && messageDialog.isShowing()) {
      messageDialog.dismiss();
    }
  } 

  /**
   * Reverses hideContent by making the titleText view visible again.
   */
  public void showContent() {
    findViewById(ViewIds.titleText).setVisibility(View.VISIBLE);
  }  
  
  /**
   * Messages are dropped until the main view has loaded the wrapper through loadUrl.
   */
  @Override
  public void sendMainMessage(final String url) {
    
	  if (!wrapperLoaded) {
      return;
    }

	mainFragment.callJavascript("wrapperAction.handleMessage", new String[]{Base64Encoder.encode(url)});
  }	 
	  
  @Override
  public void setPreviewMode(boolean paramBoolean) {
	  previewMode = paramBoolean;
  }
		  
  /**
   * Resends the latest edition only for the URL saved by onBackPressed, then forgets it so later
   * loads do not resend.
   */
  @Override
  public void onMainPageFinished(String paramString) {
    if ((this.pendingLatestEdition != null) && (paramString.equals(pendingLatestEdition))) {
        sendLatestEdition();
        pendingLatestEdition = null;
    } 
  }
  
  /**
   * currentUrl takes whatever URL the main fragment reports it loaded.
   */
  @Override
  public void reloadMainWithParams(String paramString) {
	showMainFragment();
    currentUrl = mainFragment.loadUrlWithParams(paramString);
  }
		  
  @Override
  public void showSettings() {
	  if (settingsFragment == null) {
		  createSettingsFragment();
	  }
	  showFragment(settingsFragment);
	  controller.resetTabs();
	  controller.clearActivePage();
  }

  /**
   * Blanks the previous page first so stale content is not shown, marks the wrapper unloaded,
   * posts the request, then clears tab state and the article and browser fragments.
   */
  @Override
  public void loadPostUrl(String url, String paramString, boolean paramBoolean) {
	  if(mainFragment != null) {
			mainFragment.loadUrl("about:blank");
	  }
    showMainFragment();
    wrapperLoaded = Boolean.valueOf(false);
    mainFragment.loadPostUrl(url, paramString, paramBoolean);
    controller.resetTabs();  
    controller.clearActivePage();
    resetViews();
  }

	  
  @Override
  public void openUri(Uri uri) {	
	  if (uri.getHost() == null) { return; }
	  if (uri.getHost().equals("pageLink")) { 
		 Matcher pageLinkMatcher = pageLinkPattern.matcher(uri.toString());
		 Matcher editionMatcher = editionLinkPattern.matcher(uri.toString());

		 String editionId = null;
		 String pageNummer = null;

		 if (pageLinkMatcher.matches()){
			 editionId = pageLinkMatcher.group(1);
			 pageNummer = pageLinkMatcher.group(2);
		 }

		 if (editionMatcher.matches()){
			 editionId = editionMatcher.group(1);
			 pageNummer = "1";
		 }

		 if(StringUtils.isNotBlank(editionId) && StringUtils.isNotBlank(pageNummer)) {
			 openEditionPage(editionId, pageNummer);
		 }
	  } else {
	    if (uri.getHost().equals("latest-edition")) {
	    	loadLatestEdition();
	    } else {
          if (isPreviewMode()) {
            callNative("AppApi.magicLinks.goTab", new String[] { Base64Encoder.encode(uri.getHost()) });
          } else {
            Uri platformUri = Uri.parse("file:///android_asset/content/wrapper/index.html").buildUpon().appendQueryParameter("goToTab", uri.getHost()).build();
        	this.sideFragment.loadUrl(platformUri.toString());
          } 
	    }   
	}  
}
	  
  /**
   * deviceReauthenticationTime is in seconds; 300 means a prompt once more than 300,000 ms have
   * passed since lastAuthTime. A non-numeric value throws NumberFormatException. Only devices with
   * a secure lock screen are prompted, and content is hidden first; Android P and later get the
   * biometric prompt, older ones the credential screen.
   */
  @Override
  public void reauthenticateIfDue() {
    long reauthCheckTime = System.currentTimeMillis() - Long.parseLong(FeatureFlags.getValue("deviceReauthenticationTime")) * 1000L;
    if ((reauthCheckTime > this.lastAuthTime) && (!this.reauthPending)) {
      KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
      if (keyguardManager.isKeyguardSecure()) {
        this.reauthPending = true;
        hideContent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          showBiometricPrompt();
        } else {
          confirmDeviceCredential();
        }
      }
    }
  }
	  
  /**
   * Sends the queued message quoted and JSON-escaped, then clears it so it appears only once.
   */
  @Override
  public void showQueuedErrorMessage() {
	  if (StringUtils.isNotEmpty(sessionErrorMessage)) {
		  callNative("AppApi.session.displayErrorMessage", new String[]{"\"" + JsonEncoder.escape(sessionErrorMessage) + "\""});
		  sessionErrorMessage = null;
	  }
  }
	  	  
  @Override
  public void selectCategory(String paramString) {
	  controller.selectCategoryByKey(paramString);
  }
	  
  /**
   * A request that never reached the server notifies the purchase manager, logs the status and
   * shows its message. A failure reported by the server marks the edition's purchase as FAILED and
   * shows the message only when the verification type is empty.
   */
  @Override
  public void shareText(final String jsonData) {
	  PurchaseVerificationResult verificationResult = PurchaseVerificationResult.createFromEncodedJson(jsonData);
	  long purchaseVerifictionId = verificationResult.getEditionId();
	  String purchaseVerificationType = verificationResult.getPurchaseVerificationType();
	   
	  if (!verificationResult.verificationSucceeded()){
		if (verificationResult.requestFailedToSend()) {
			this.purchaseManager.onRequestFailed();
		   
			Logger.error("BaseActivity", "Purchase verification request failed to send to server. Error status: " + verificationResult.getErrorStatus() + "; Error thrown: " + verificationResult.getErrorThrown());
			this.showAlert(ResourceStrings.get("msg.error"), verificationResult.getMessageForErrorStatus());
			return;
		}
		   
		this.purchaseManager.setVerificationState(EditionIdFormatter.format(purchaseVerifictionId), Purchase.VerificationState.FAILED);
		Logger.error("BaseActivity", "Purchase verification failed on server for edition " + purchaseVerifictionId + " with code " + verificationResult.getErrorCode());
		
		if (purchaseVerificationType.equals("")) {
			this.showAlert(ResourceStrings.get("msg.error"), verificationResult.getMessageForErrorStatus());
			return;
		 }
	  }
		   
	  if(verificationResult.hasAccessKey()) {
		  verificationResult.getAccessKey();
	  } else {
		  verificationResult.getUrl();
	  }
	  // A verified purchase is not handled any further and ends in a NullPointerException.
	  throw new NullPointerException();
  }
	  
  /**
   * paramArrayOfString holds title, username hint, password hint, neutral label and positive label
   * at indexes 0 to 4. Returns early while a login dialog is open. The button listeners are
   * replaced after show(), so taps send resetPassword or login to the side view without closing
   * the dialog, which lets showLoginMessage write into it.
   */
  @Override
  public void showLoginBox(final String[] paramArrayOfString) {  
	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    
	if ((this.loginDialog != null) && (this.loginDialog.isShowing())) {
      return;
    }

	builder.setTitle(paramArrayOfString[0]);

    LayoutInflater inflater = LayoutInflater.from(this);

	View loginLayout = inflater.inflate(LayoutIds.dialogLogin, null);

	builder.setView(loginLayout);

	final EditText usernameField = loginLayout.findViewById(ViewIds.overflowButton);
	final EditText passwordField = loginLayout.findViewById(ViewIds.footerView);
	
	usernameField.setHint(paramArrayOfString[1]);
	passwordField.setHint(paramArrayOfString[2]);
		
	builder.setNeutralButton(paramArrayOfString[3], new DialogInterface.OnClickListener() {
      @Override
	  public void onClick(DialogInterface paramDialogInterface, int paramInt) {}
    });

	builder.setPositiveButton(paramArrayOfString[4], new DialogInterface.OnClickListener() {
      @Override
	  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
      }
    });
		
	// Clearing the field on dismiss lets the next showLoginBox call open a new dialog.
	builder.setOnDismissListener(new DialogInterface.OnDismissListener() 
	{
      @Override
	  public void onDismiss(DialogInterface paramDialogInterface)
      {
    	BaseActivity.this.loginDialog = null;
      }
    });
		
	this.runOnUiThread(new Runnable() 
	{
      @Override
	  public void run()
      {
		BaseActivity.this.loginDialog = builder.create();
		BaseActivity.this.loginDialog.show();
		BaseActivity.this.loginDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener()
        {
          @Override
		  public void onClick(View paramView) {
        	  callNative("AppApi.session.resetPassword", new String[]{"\"" + JsonEncoder.escape(usernameField.getText().toString()) + "\""});
          }
         });
		 BaseActivity.this.loginDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
          @Override
		  public void onClick(View paramView) {
        	  callNative("AppApi.session.login", new String[]{"\"" + JsonEncoder.escape(usernameField.getText().toString()) + "\"", "\"" + JsonEncoder.escape(passwordField.getText().toString()) + "\""});
          }
         });
      }
    });

  	}
	  
  /**
   * Treats the string as a numeric edition id and starts a purchase for the formatted id;
   * non-numeric input throws NumberFormatException.
   */
  @Override
  public void setTitle(String paramString1) {
	  launchPurchaseFlow(com.zalvitro.androidreader.billing.EditionIdFormatter.format(Long.parseLong(paramString1)));
	}
	  
  @Override
  public void queueErrorMessage(String paramString)
  {
    sessionErrorMessage = paramString;
  }

  @Override
  public void trackEvent(String paramString) {
	  AnalyticsTracker.track(paramString);
  }
	  
  /**
   * Only the string reaches the controller; the long is not used.
   */
  @Override
  public void setPosition(long paramLong, String paramString) {
    controller.updatePosition(paramString);
  }
 
  /**
   * Remembers the visible fragment so back returns to it. Navigation buttons are refreshed only
   * when a browser already exists; showBrowser creates one on first use before the URL is loaded.
   */
  @Override
  public void openInAppBrowser(String url) {
	previousFragment = currentFragment;
  	  
	if (inAppBrowserFragment != null) {	
    	controller.updateNavButtons();
    }
  	  
  	controller.showBrowserControls();
  	showBrowser(); 
  	inAppBrowserFragment.loadUrl(url);
  }
	  
  @Override
  public void closeDrawer() {
    drawerLayout.closeDrawer(Gravity.LEFT);
  }

  /**
   * Loads the bundled pdf.js viewer with the file as its file query parameter, JSON-escaped rather
   * than URL-encoded; pdfSource keeps the raw value.
   */
  @Override
  public void openPdf(String file) {
	pdfSource = file;
    
    openInAppBrowser("file:///android_asset/content/pdfjs/web/viewer.html?file=" + JsonEncoder.escape(file));
  }
   	  
  /**
   * Reverses saveCategories: decrypts the stored text, sends it quoted to the main view, then
   * decodes it for the toolbar categories. A missing file means nothing was saved yet and is
   * ignored silently; other failures show an error.
   */
  @Override
  public void loadSavedCategories()
  {
    try
    {
      String edition = Reader.getCrypto().decrypt(fileStorage.readText("categoryList"));

      executeJs("AppApi.categoriesList", new String[] { "\"" + edition + "\"" });

      setCategories(Base64Codec.decode(edition));
    }
    catch (NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | IOException exception)
    {
    	if (!(exception instanceof FileNotFoundException)) {
    		showError(StringIds.loadCategoriesError, StringIds.errorDetails);
    	}
    }
  }

  /**
   * Request code 2 ties the result to onActivityResult. If no credential screen can be started,
   * every activity of the task is finished. A null intent, returned when no lock screen is set,
   * starts nothing.
   */
  public void confirmDeviceCredential()
  {
    KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
    Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(ResourceStrings.get("app.reauthenticate.title"), ResourceStrings.get("app.reauthenticate.message"));
    if (intent != null)
    {
      try
      {
        startActivityForResult(intent, 2);
      }
      catch (ActivityNotFoundException ex)
      {
        finishAffinity();
      }
    }
  }
  
  /**
   * false records billing as switched off. true while billingChecked is null creates the verifier
   * for productID and sets up billing; when billingChecked is already false, the call changes
   * nothing.
   */
  @Override
  public void applyOption(boolean paramBoolean, String productID) {
    if (!paramBoolean) {
      this.billingChecked = Boolean.valueOf(false);
      return;
    } 
    
    if (this.billingChecked == null) {
    	
      PurchaseVerifier.create(productID);
      
      initBilling();
      
    } else {
      this.billingChecked.booleanValue();
    }
  }
  
  /**
   * closeState must be the string "true" for a close button to appear. Its listener is replaced
   * after show(), so a tap sends onSessionAction to the side view and the dialog stays open until
   * closeSessionDialog.
   */
  @Override
  public void showSessionDialog(String paramString, final String closeState) {
	final boolean showBackButton = closeState.equals("true"); 

	if ((messageDialog != null) && (messageDialog.isShowing())) {
      return;
    }

	final AlertDialog.Builder builder = new AlertDialog.Builder(this);

	LayoutInflater inflater = LayoutInflater.from(this);

	View chapterLayout = inflater.inflate(LayoutIds.dialogSession, null);

	builder.setView(chapterLayout);

	if (showBackButton) {
		builder.setPositiveButton(paramString, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {}
		});
	}

	builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface paramDialogInterface) {
    	messageDialog = null;
      }
    });

	runOnUiThread(new Runnable() {
      @Override
      public void run() {
    	messageDialog = builder.create();
    	messageDialog.show();
    	if (showBackButton) {
    		messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View paramView) {
	        	  // Concatenating (String) null yields the text null, so each of the three
	        	  // arguments arrives as the quoted word null.
	        	  callNative("AppApi.session.onSessionAction", new String[]{"\"" + (String)null + "\"", "\"" + (String)null + "\"",  "\"" + (String)null + "\""});
	          }
	         });     
    	}
      }
    });
  }
  
  /**
   * Runs only when the feature flag is on and a session token exists; the user id and password
   * derived from that token are JSON-escaped and passed to the main view.
   */
  @Override
  public void sendUserCredentials()
  {
    if (!FeatureFlags.isEnabled("sendUserCredentialsToInAppPages")) return;

    ReaderSession localSessionManager = Reader.getSession();
    String userToken = localSessionManager.getSessionToken();

    if (!StringUtils.isNotEmpty(userToken)) return;
	  
    executeJs("onUserCredentialsAvailable", new String[] { "\"" + JsonEncoder.escape(localSessionManager.getUserId(userToken)) + "\"", "\"" + JsonEncoder.escape(localSessionManager.getPassword(userToken)) + "\"" });
  }
  
  /**
   * If any of the activities cannot be found, a short toast with string resource paramInt is shown
   * instead.
   */
  @Override
  public void startActivitiesOrToast(List paramList, int paramInt) {
	 try
     {
       startActivities((Intent[]) paramList.toArray(new Intent[paramList.size()]));
     }
     catch (ActivityNotFoundException ex)
     {
       Toast.makeText(this, paramInt, Toast.LENGTH_SHORT).show();
     }
  }
      
  /**
   * Writes only into an open session dialog; with none showing, the text is discarded.
   */
  @Override
  public void showSessionMessage(String paramString) {
	if ((messageDialog == null) || (!messageDialog.isShowing())) {
      return;
    }

	  
    TextView textView = messageDialog.findViewById(ViewIds.webViewContainer);
    textView.setVisibility(View.VISIBLE);
    textView.setText(paramString); 
  }
  
  @Override
  public void setCategories(String paramString) {
	  controller.setCategories(paramString);  
  }

  /**
   * Creates the main fragment on first use, then shows it.
   */
  @Override
  public void showMainFragment() {
	  if (mainFragment == null) {		  
		  createMainFragment();
	  }
	  showFragment(mainFragment);
  }
  
  /**
   * Unlike enforceDeviceSecurity, continues startup whenever a secure lock exists, whether or not
   * the forced page was shown.
   */
  @Override
  public void checkForcedSecurity() {
	    KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
	    if (keyguardManager.isKeyguardSecure()) {
	      callNative("AppApi.continueStartup", new String[0]);
	    } else {
	      callNative("AppApi.showForcedSecurityPage", new String[0]);
	      setDrawerLocked(true);
	      this.forcedSecurityShown = true;
	    }
  }
 
  public DrawerLayout getDrawerLayout()
  {
    return drawerLayout;
  }

  @Override
  public boolean hasPendingIntent() {
	  return pendingIntent != null; 
  }
  
  /**
   * Locking also hides the toolbar and keeps the drawer closed; unlocking restores both.
   * drawerLocked makes back fall through to the default handler.
   */
  @Override
  public void setDrawerLocked(boolean enable) {
    if (enable) {
      this.drawerLocked = true;
      controller.hideToolbar();
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    } else {
      this.drawerLocked = false;
      controller.showToolbar();   
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
  }
  
  /**
   * Built on first call; each fragment class maps to a fixed tag used by addFragment.
   */
  public Map getFragmentTags()
  {
    if (this.fragmentTags == null)
    {
      this.fragmentTags = new HashMap(3);
      this.fragmentTags.put(MainFragment.class, "mainFragment");
      this.fragmentTags.put(ArticleFragment.class, "articleFragment");
      this.fragmentTags.put(InAppBrowserFragment.class, "inAppBrowserFragment");
      this.fragmentTags.put(SettingsWebFragment.class, "settingsFragment");
    }
    return this.fragmentTags;
  }
  
  @Override
  public void closeLoginBox() {
	  if ((this.loginDialog == null) || (!this.loginDialog.isShowing()))
	    {
	      return;
	    }

	 this.loginDialog.dismiss();
  }

  /**
   * With the static login page flag on, the text and its kind go to the main view; otherwise it is
   * written into the open login dialog, and dropped when none is open.
   */
  @Override
  public void showLoginMessage(String text, boolean isError) {
	if (FeatureFlags.isEnabled("useStaticLoginPage")) {
	  executeJs("onLoginIssue", new String[]{"\"" + JsonEncoder.escape(text) + "\"", isError ? "\"error\"" : "\"info\""});
	  return;
	}

	if ((this.loginDialog == null) || (!this.loginDialog.isShowing())) return;
	  
    TextView infoTextView = this.loginDialog.findViewById(ViewIds.webViewContainer);
    infoTextView.setVisibility(View.VISIBLE);
    infoTextView.setText(text);
  }
  
  /**
   * messages[0] is the title, messages[1] the body, and the rest are button labels, mapped from
   * the end, each reporting its index to the side view. Labels [Cancel, Later, OK] give OK as
   * positive (index 2), Later as negative (1) and Cancel as neutral (0). With four or more labels
   * only the last two appear, since the neutral button needs exactly three. Fewer than three
   * entries throw.
   */
  @Override
  public void showModal(final String[] messages) {
	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    
	builder.setTitle(messages[0]).setMessage(messages[1]);
	  
	final String[] buttons = Arrays.copyOfRange(messages, 2, messages.length);
     
	builder.setPositiveButton(buttons[buttons.length - 1], new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    	getSideFragment(BaseActivity.this).callJavascript("AppApi.modal.callActionWithIndex", new String[]{Integer.toString(buttons.length - 1)});
      }
    });
	
	if (buttons.length >= 2) {
		builder.setNegativeButton(buttons[buttons.length - 2], new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface paramDialogInterface, int paramInt) {
	    	  getSideFragment(BaseActivity.this).callJavascript("AppApi.modal.callActionWithIndex", new String[]{Integer.toString(buttons.length - 2)});
	      }
		});
	}
	   
	if (buttons.length == 3) {
		builder.setNeutralButton(buttons[buttons.length - 3], new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface paramDialogInterface, int paramInt) {
	    	  getSideFragment(BaseActivity.this).callJavascript("AppApi.modal.callActionWithIndex", new String[]{Integer.toString(buttons.length - 3)});
	      }
		});
	}

	this.runOnUiThread(new Runnable() {
		@Override
		public void run() {
			builder.create().show();
		}
	});
  }

  /**
   * Decodes a JSON array of objects with editionId and categories; categories are copied only onto
   * editions that are already downloaded, and other entries are skipped.
   */
  @Override
  public void setDownloadCategories(String paramString)
  {
    JsonElement hierarchyValue = new JsonParser().parse(Base64Codec.decode(paramString));
    
    JsonArray editionHierarchy = hierarchyValue.getAsJsonArray();
 
    for (int i = 0; i < editionHierarchy.size(); i++) {
      JsonObject uniqueEdition = editionHierarchy.get(i).getAsJsonObject();

      long editionId = uniqueEdition.get("editionId").getAsLong();
       
      if (com.zalvitro.androidreader.downloads.DownloadsManager.INSTANCE.hasDownload(editionId)) {
        Download download = com.zalvitro.androidreader.downloads.DownloadsManager.INSTANCE.getDownload(editionId);
        Type listType = new TypeToken<List<String>>(){}.getType();
        JsonArray jsonArray = uniqueEdition.getAsJsonArray("categories");
        List<String> list = (List<String>) new Gson().fromJson(jsonArray, listType);
        download.setCategories(list);
      }
    }
  }

  
  /**
   * The message is encoded with Base64Encoder before it reaches the side view's handler.
   */
  @Override
  public void sendSideMessage(String paramString)
  {
    sideFragment.callJavascript("AppApi.handleMessage", new String[] { Base64Encoder.encode(paramString) });
  }
  
  /**
   * Activity.checkSelfPermission needs API 23 or later.
   */
  @Override
  public boolean hasPermission(String paramString) {
	  return checkSelfPermission(paramString) == PackageManager.PERMISSION_GRANTED; 
  }
	  
  /**
   * Blanks any existing article first so old content is not shown while the new URL loads;
   * showArticle creates the fragment when needed, so articleFragment is set by the last line.
   */
  @Override
  public void openArticleView(String paramString) {

	  if(articleFragment != null) {
		articleFragment.loadUrl("about:blank");
	  }
	  showArticle();
	  controller.hideToolbar();
	  articleFragment.loadUrl(paramString);
  }

  /**
   * Request code 2 is the credential screen from confirmDeviceCredential: success ends
   * reauthentication, and any other result, including back, finishes every activity of the task.
   * Other codes go to the superclass.
   */
  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
    if (paramInt1 == 2)
    {
      if (paramInt2 == RESULT_OK)
      {
        onReauthenticated();
      }
      else
      {
        finishAffinity();
      }
      return;
    }
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
  }

  /**
   * Handled in priority order: open drawer, in-app browser, loaded edition wrapper, article,
   * settings, purchase mode, locked drawer, history, then the default. With the wrapper loaded,
   * the main page at currentUrl is reloaded and pendingLatestEdition set so onMainPageFinished
   * resends the latest edition after that load. The history branch needs two entries, since
   * popNavigation removes two.
   */
  @Override
  public void onBackPressed() {	  
	if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
		drawerLayout.closeDrawer(Gravity.LEFT);
	} else if(currentFragment != null && currentFragment.equals(inAppBrowserFragment)) {
      goBackToPrevious();
    } else if (wrapperLoaded) { 

      pendingLatestEdition = currentUrl;
      callNative("AppApi.viewState.closedEdition", new String[0]);
      openMainPage(currentUrl);
    } else if(currentFragment != null && currentFragment.equals(articleFragment)) { 
  	  showMainFragment();
  	  controller.restore();
  	  callNative("AppApi.viewState.closedEdition", new String[0]);
  	  removeArticleFragment();
    } else if(currentFragment != null && currentFragment.equals(settingsFragment)) { 
  	  showMainFragment();
  	  controller.restore();
    } else if(controller.purchaseMode) { 
      	controller.onCloseClicked();
    } else if (drawerLocked) {
      	super.onBackPressed();
    } else if(navigationStack.size() > 1) {

  	  popNavigation();
    } else {
  	  super.onBackPressed();
    }                          
  }
  
  /**
   * Order matters: the layout must be set before drawerLayout and the side fragment are found,
   * controller must exist before anything touches the toolbar, and the link patterns must be built
   * before handleIntent routes a deep link.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Reader.getSession().attach(this);
    
    setContentView(LayoutIds.activityBase);
    
    drawerLayout = findViewById(ViewIds.emptyView);
    controller = new DownloadsToolbar(this);

    controller.setup();
    
    showMainFragment();
        
    sideFragment = (SideFragment) getSupportFragmentManager().findFragmentById(ViewIds.tabLayout);
    		
    // Opens the drawer on the very first launch only; the stored flag keeps it closed afterwards.
    if (!Reader.getPreferences().getBoolean("sideWebViewShownOnce", false)) {
    	openDrawer();
    	Reader.getPreferences().putBoolean("sideWebViewShownOnce", true);
    }    
      
	DownloadsManager.INSTANCE.setActivity(this);
	ThumbnailsManager.INSTANCE.setActivity(this);
	AccessManager.INSTANCE.setActivity(this);
    
    Window window = getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.dividerColor));
      
    setTheme(StyleIds.styleDefault);
       
    final Context context = getApplicationContext();

    // The notification permission is checked off the UI thread. On Android 13 and later without
    // it, a request with code 2 is made and SessionNotifier starts in onRequestPermissionsResult
    // only if granted; otherwise it starts here.
    AsyncTask.execute(new Runnable() {
        @Override
        public void run() {
          String permission = Manifest.permission.POST_NOTIFICATIONS;
          
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasPermission(permission)) {
            requestPermissionFor(BaseActivity.this, permission, 2);
          } else {     
        	  SessionNotifier.initialize(context);
          }
        }
      });

    AnalyticsTracker.init(context);
      
    editionLinkPattern = Pattern.compile(String.format("%s://pageLink/editionId/(\\d*)/", new Object[] { getResources().getString(StringIds.urlScheme) }));
    pageLinkPattern = Pattern.compile(String.format("%s://pageLink/editionId/(\\d*)/pageNumber/(\\d*)/", new Object[] { getResources().getString(StringIds.urlScheme) }));

    handleIntent(getIntent());
  }

  /**
   * Static bridge giving the anonymous Runnable in onCreate access to the private
   * requestPermission.
   */
  static void requestPermissionFor(BaseActivity baseActivity, String permission, int requestCode) {
    baseActivity.requestPermission(permission, requestCode);
  }
  
  /**
   * Static accessor used by dialog listeners to reach the side web view.
   */
  static SideFragment getSideFragment(BaseActivity activity)
  {
    return activity.sideFragment;
  }
  
  /**
   * Disposing the billing helper and nulling billingChecked lets a new instance run initBilling
   * and applyOption from scratch.
   */
  @Override
  public void onDestroy() {
	  Logger.info("BaseActivity", "Destroying activity...");

	  super.onDestroy();
	    
	  Logger.info("BaseActivity", "Destroying billing helper.");
	   
	  if (billingHelper != null) {
		  billingHelper.dispose();
	      billingHelper = null;
		  billingChecked = null;
	  }
  }
    
  /**
   * setIntent keeps getIntent() current before the new intent is routed.
   */
  @Override
  protected void onNewIntent(Intent paramIntent) {
    super.onNewIntent(paramIntent);
    setIntent(paramIntent);
    handleIntent(paramIntent);
  }
 
  /**
   * Code 1 reloads the session when granted; code 2 is the notification request from onCreate and
   * starts SessionNotifier when granted. Other codes are ignored.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] paramArrayOfString, int[] paramArrayOfInt) {
	super.onRequestPermissionsResult(requestCode, paramArrayOfString, paramArrayOfInt);

	if (requestCode == 1) {
	  if ((paramArrayOfInt.length > 0) && (paramArrayOfInt[0] == PackageManager.PERMISSION_GRANTED)) {
	    Reader.getSession().reloadSession();
	  }
	  return;
	}

	if (requestCode != 2) {
	  return;
	}

	if ((paramArrayOfInt.length > 0) && (paramArrayOfInt[0] == PackageManager.PERMISSION_GRANTED)) {
	  SessionNotifier.initialize(getApplicationContext());
	}
  }
 
  @Override
  protected void onRestart() {
    super.onRestart();
  }
  
  /**
   * When the main view is back on screen showing a custom tab, that tab's entry is popped from the
   * top of the history and the page reloaded; openMainPage pushes internal tab URLs again, so the
   * stack gains no duplicate. Only the first matching tab URL is handled.
   */
  @Override
  protected void onResume() {
    super.onResume();
    
    if(currentFragment != null && currentFragment.equals(mainFragment) && StringUtils.isNotEmpty(currentUrl)) {
    	for (Iterator localIterator = this.allCustomTabUrls.iterator(); localIterator.hasNext();)
		{
    		String imageUrl = (String)localIterator.next();
			if (currentUrl.contains(imageUrl)) {
				
				if(navigationStack.size() > 0 && navigationStack.get(navigationStack.size() - 1).equals(imageUrl)) {
					navigationStack.remove(navigationStack.size() - 1);
				}
				    
				openMainPage(currentUrl);
				break;
			}
		}
    }
  }
	  
  /**
   * Download and access state are reloaded from storage each time the activity becomes visible,
   * then downloads are synced; onStop saves both. Reauthentication runs before the forced-security
   * check when both flags are on.
   */
  @Override
  protected void onStart() {
    super.onStart();
    
    DownloadsManager.INSTANCE.loadFromStorage();
    DownloadsManager.INSTANCE.syncDownloads();
    AccessManager.INSTANCE.load();
    
    if(FeatureFlags.isEnabled("enableDeviceReauthentication")) {
      reauthenticateIfDue();
    }
    
    if(FeatureFlags.isEnabled("forceDeviceAuthentication")) {
      enforceDeviceSecurity();
    }
  }
  
  @Override
  protected void onStop() {
	super.onStop();
	
	DownloadsManager.INSTANCE.saveDownloads();
	AccessManager.INSTANCE.save();
  }
  
  @Override
  public void resetPassword(String paramString) {
	callNative("AppApi.session.resetPassword", new String[]{"\"" + JsonEncoder.escape(paramString) + "\""});
  }
	  
  @Override
  public void openDrawer() {
    drawerLayout.openDrawer(Gravity.LEFT);
  }
  
  /**
   * Restores content, restarts the reauthentication interval from now and allows the next prompt.
   */
  public void onReauthenticated() {
    showContent();
    lastAuthTime = System.currentTimeMillis();
    reauthPending = false;
  }
  
  /**
   * Every call into the side web view's JavaScript passes through here; sideFragment is set in
   * onCreate.
   */
  @Override
  public void callNative(String fn, String... params) {
    this.sideFragment.callJavascript(fn, params);
  }

  /**
   * Returns false and shows a short toast with string resource paramInt when no activity can
   * handle the intent.
   */
  @Override
  public boolean startActivityOrToast(Intent paramIntent, int paramInt) {
    try
    {
      startActivity(paramIntent);
    }
    catch (ActivityNotFoundException ex)
    {
      Toast.makeText(this, paramInt, Toast.LENGTH_SHORT).show();
      
      return false;
    }
      
    return true;
  }

  /**
   * Closes the drawer and makes the titleText view invisible while reauthentication is pending;
   * showContent reverses it.
   */
  public void hideContent() {
    closeDrawer();
    findViewById(ViewIds.titleText).setVisibility(View.INVISIBLE);
  }
    
  /**
   * Blanks and shows the main view, stores the URL without skippedParams as currentUrl, records
   * history from the full URL, then loads it. Toolbar state follows the URL: edition list URLs
   * show downloads, combined downloads or a title view; other URLs mark the first matching page
   * among help, home, login and start, or none. A URL containing editionList and downloadsOnly,
   * with the combined view enabled outside preview, shows combined downloads.
   */
  @Override
  public void openMainPage(String url) {
    
	if(mainFragment != null) {
			mainFragment.loadUrl("about:blank");
	}
    showMainFragment();

    currentUrl = QueryFilter.removeQueryParameters(url, skippedParams);
    
    pushNavigationForUrl(url);

	wrapperLoaded = Boolean.valueOf(false);
 
	mainFragment.loadUrl(url);
  
    if (url.contains("editionList")) {
     	
      // downloadsOnly lists reach the title view only when categories are enabled for downloads
      // and the combined view is off.
      if ((url.contains("downloadsOnly")) && (!FeatureFlags.isEnabled("enableCategoriesInDownloadsView") || FeatureFlags.isEnabled("enableCombinedDownloadsView"))) {

        if (FeatureFlags.isEnabled("enableCombinedDownloadsView") && (!FeatureFlags.isEnabled("isPreview"))) {
          controller.showCombinedDownloads(url);
        } else {
          controller.resetTabs();
          controller.setActivePage("downloads-page");
        }
      } else {
        controller.showTitleView(url.contains("downloadsOnly") ? "downloads-page" : "editions-page");
      }

    } else {
      
      controller.resetTabs();
      
      if (url.contains(FeatureFlags.getValue("help-page"))) {
        controller.setActivePage("help-page");
      } else if (url.contains(FeatureFlags.getValue("home-page"))) {
        controller.setActivePage("home-page");
      } else if (url.contains(FeatureFlags.getValue("login-page"))) {
        controller.setActivePage("login-page");
      } else if (url.contains(FeatureFlags.getValue("start-page"))) {
        controller.setActivePage("start-page");
      } else {
        controller.clearActivePage();
      }
    }
      
	resetViews();  

  }

  public boolean isPreviewMode()
  {
    return previewMode;
  }

  @Override
  public void showOpenEditionModal(String[] messages) {
	if ((editionDialog != null) && (editionDialog.isShowing())) {
      return;
    }
 
	final EditionChoice editionChoice = Reader.getPreferences().getEditionChoice();
	
    if (editionChoice.isDownloadPreferred()) {
      callNative("AppApi.openEditionModal.download");
      return;      
    }  
      
    if (editionChoice.isOpenLivePreferred()) {
      callNative("AppApi.openEditionModal.openLive");
      return;
    }
	
	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    
	builder.setTitle(messages[0]);
	builder.setMessage(messages[1]);

	View layout = View.inflate(this, LayoutIds.dialogOpenEdition, null);

	final CheckBox checkBox = layout.findViewById(ViewIds.progressBar);

	checkBox.setText(messages[2]);

	builder.setView(layout);

	builder.setNegativeButton(messages[3], new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface paramDialogInterface, int paramInt)
      {
    	getSideFragment(BaseActivity.this).callJavascript("AppApi.openEditionModal.openLive");
    	if (checkBox.isChecked()) {
    		editionChoice.preferOpenLive();
    	}
      }
    });

    builder.setPositiveButton(messages[4], new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface paramDialogInterface, int paramInt)
      {
      	getSideFragment(BaseActivity.this).callJavascript("AppApi.openEditionModal.download");
      	if (checkBox.isChecked()) {
    		editionChoice.preferDownload();
    	}
      }
    });

	builder.setNeutralButton(messages[5], new DialogInterface.OnClickListener()
	{
	  @Override
	  public void onClick(DialogInterface paramDialogInterface, int paramInt)
	  {
	    getSideFragment(BaseActivity.this).callJavascript("AppApi.openEditionModal.cancel");
	  }
	});
 
	this.runOnUiThread(new Runnable()
    {
      @Override
	  public void run()
      {
        builder.create().show();
      }
    });
  }

  /**
   * Consumes the intent stored by handleUrgentRequest, which only stores intents with extras. An
   * editionId opens page 1 of that edition; otherwise a deepLink string is routed like an incoming
   * URI. Callers check hasPendingIntent first, since a null pending intent is not guarded here.
   */
  @Override
  public void handlePendingIntent() { 
    Intent currentIntent = pendingIntent;
	  
    pendingIntent = null;
	  
    if (currentIntent.getExtras().containsKey("editionId")) {
      openEditionPage((String)currentIntent.getExtras().get("editionId"), "1");
    } else if (currentIntent.getExtras().containsKey("deepLink")) {
      openUri(Uri.parse((String)currentIntent.getExtras().get("deepLink")));
    } 
  }
   
  /**
   * Skips the update when no browser exists or its web view is missing.
   */
  @Override
  public void updateBrowserButtons() {
	  if ((this.inAppBrowserFragment == null) || (this.inAppBrowserFragment.isWebViewMissing())) return;

	  controller.updateNavButtons();
  }
  
  /**
   * The only place wrapperLoaded becomes true, which enables sendMainMessage and the
   * edition-closing back behaviour.
   */
  @Override
  public void loadUrl(String paramString) {
	showMainFragment();
	wrapperLoaded = Boolean.valueOf(true);
	controller.hideToolbar();
	mainFragment.loadUrl(paramString);
  }
  
  /**
   * Parses the customTabs flag as a JSON array of objects with src and isExternal. Entries are
   * appended, so a second call duplicates them; a parse error stops at the failing entry and keeps
   * the earlier ones.
   */
  @Override
  public void loadCustomTabs() {
      try {
        JSONArray jsonArray = new JSONArray(FeatureFlags.getValue("customTabs"));
        
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObject = (JSONObject) jsonArray.get(i);          
          
          allCustomTabUrls.add(jsonObject.getString("src"));
         
          if (!jsonObject.getBoolean("isExternal")) {
            internalTabUrls.add(jsonObject.getString("src"));
          }

        }

      } catch (JSONException e) {
        Logger.warn("BaseActivity", "Error parsing custom tabs: " + e);
      }	  
  }

  /**
   * Shows the fragment seen before the browser opened, or the main view if none, hides the toolbar
   * again when the wrapper is loaded, then removes the browser.
   */
  protected void goBackToPrevious() {
	  
	if(previousFragment == null) {	
		showMainFragment();
	} else {
		showFragment(previousFragment);
	}
	  
	if (wrapperLoaded) {
    	controller.hideToolbar();
    } 

    removeInAppBrowser();
  }

  /**
   * Calls into the main web view; mainFragment must exist, which onCreate ensures through
   * showMainFragment.
   */
  @Override
  public void executeJs(String paramString, String... paramVarArgs) {
	mainFragment.callJavascript(paramString, paramVarArgs);   
  }

  
}
