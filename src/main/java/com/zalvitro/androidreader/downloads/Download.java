/*
 * Models one edition download and its saved metadata: ids, keys, URLs, dates, categories, progress
 * text, a DownloadState starting at QUEUED and an AccessibilityType starting at ACQUIRABLE.
 * Instances come from Base64-encoded JSON or from a LegacyDownload, and toQuotedJson writes the
 * non-transient fields back out through JsonEncoder. The cancellation flag and the scheduler are
 * transient, so they never travel through JSON and start unset on every instance built here. The
 * scheduler must be set before schedule, scheduleAtFixedRate or shutDownScheduler is called, and
 * shouldShutDownScheduler reports whether it exists and is still running.
 */
package com.zalvitro.androidreader.downloads;

import com.zalvitro.androidreader.downloads.enums.AccessibilityType;
import com.zalvitro.androidreader.downloads.enums.DownloadState;
import com.zalvitro.androidreader.downloads.legacy.LegacyDownload;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;

import utils.Base64Codec;
import utils.JsonEncoder;

public class Download {

    private static final Gson gson = new Gson();

    /**
     * Both dates start at 0 when an instance is built through the constructor.
     */
    private long          downloadDate;
    private long          versionReleaseDate;
    private long          editionId;
    private String        contentDecryptionKey;
    private String        deviceViewPhone;
    private String        deviceViewTablet;
    private String        deviceViewDesktop;
    private long          downloadReference;
    private String        sampleUrl;
    private String        key;
    private String        progress;
    /**
     * Boxed so it can hold null, which the constructor sets explicitly.
     */
    private Boolean       restricted;
    private String        name;
    private String        wrapperZipUrl;
    private String        url;
    private String        thumbUrl;
    private String        highResThumbUrl;
    private List<String>  categories;
    /**
     * Gson uses the private no-arg constructor, so these field defaults and the constructor's
     * values apply to any field absent from the JSON.
     */
    private DownloadState state  = DownloadState.QUEUED;
    private boolean       hasArticles;
    private boolean       hasPendingInvalidation;
    private AccessibilityType accessibility  = AccessibilityType.ACQUIRABLE;

    /**
     * transient keeps both fields out of Gson input and output. volatile means a cancel set on one
     * thread is seen by tasks reading isCancelled on the scheduler's threads.
     */
    transient private volatile boolean              cancelled;
    transient        private ScheduledExecutorService scheduler;


    private Download() {
        super();

        downloadDate = 0;
        versionReleaseDate = 0;
        restricted = null;
    }


    private static Download createFromDecodedString(String json) {
        return gson.fromJson(json, Download.class);
    }

    public static Download createFromEncodedString(String jsonEncoded) {
        // The stored form is Base64 text wrapping the JSON, so it is decoded before parsing.
        String jsonDecoded = Base64Codec.decode(jsonEncoded);
        return Download.createFromDecodedString(jsonDecoded);
    }

    /**
     * Only the fields a legacy record carries are copied: the legacy key becomes the edition id,
     * its uri the wrapper zip URL, its live URL the url and its access key the key. Everything
     * else keeps the constructor or field defaults, such as zero dates and a null restricted flag.
     */
    public static Download createFromLegacyDownload(LegacyDownload legacyDownload) {
        Download download = new Download();
        download.editionId = legacyDownload.getKey();
        download.name = legacyDownload.getName();
        download.wrapperZipUrl = legacyDownload.getUri();
        download.url = legacyDownload.getLiveUrl();
        download.key = legacyDownload.getAccessKey();
        download.hasArticles = legacyDownload.getHasArticles();
        download.state = legacyDownload.getState();
        download.accessibility = legacyDownload.getAccessibility();
        download.progress = legacyDownload.getProgress();
        return download;
    }


    public String getAccessKey() {
        return this.key;
    }


    public List<String> getCategories() {
        return this.categories;
    }


    public String getContentDecryptionKey() {
        return this.contentDecryptionKey;
    }


    public String getDeviceViewDesktop() {
        return this.deviceViewDesktop;
    }


    public String getDeviceViewPhone() {
        return this.deviceViewPhone;
    }


    public String getDeviceViewTablet() {
        return this.deviceViewTablet;
    }


    public long getDownloadDate() {
        return this.downloadDate;
    }


    long getDownloadReference() {
        return downloadReference;
    }


    public long getEditionId() {
        return editionId;
    }


    public boolean getHasArticles() {
        return this.hasArticles;
    }


    /**
     * Returns the url field, the same value the legacy conversion takes from the live URL.
     */
    String getLiveUrl() {
        return this.url;
    }


    String getName() {
        return name;
    }


    public DownloadState getState() {
        return state;
    }


    /**
     * Gives the enum constant's name in lower case; for example, QUEUED becomes "queued".
     */
    public String getStateString() {
        DownloadState state = getState();
        String stateName = state.name();

        return stateName.toLowerCase();
    }


    public String getThumbUrl() {
        return this.thumbUrl;
    }


    public long getVersionReleaseDate() {
        return versionReleaseDate;
    }


    String getWrapperZipUrl() {
        return wrapperZipUrl;
    }


    public boolean isCancelled() {
        return cancelled;
    }


    /**
     * Requires setScheduler first, because the scheduler is null on every instance built by the
     * factories or from JSON.
     */
    void schedule(Runnable command, int delay, TimeUnit unit) {
        scheduler.schedule(command, delay, unit);
    }


    /**
     * Runs command after initialDelay and then every fixedRatePeriod; both values use
     * fixedRateUnit. It keeps running until the scheduler shuts down or a run throws.
     */
    void scheduleAtFixedRate(Runnable command, int initialDelay, int fixedRatePeriod, TimeUnit fixedRateUnit) {
        scheduler.scheduleAtFixedRate(command, initialDelay, fixedRatePeriod, fixedRateUnit);
    }


    void setAccessibility(AccessibilityType accessibility) { this.accessibility = accessibility; }


    /**
     * The volatile write is visible to any thread that next calls isCancelled.
     */
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }


    public void setCategories(List<String> categories) {
        this.categories = categories;
    }


    public void setContentDecryptionKey(String contentDecryptionKey) {
        this.contentDecryptionKey = contentDecryptionKey;
    }


    public void setDownloadDate(long downloadDate) {
        this.downloadDate = downloadDate;
    }


    void setDownloadReference(long referenceId) {
        this.downloadReference = referenceId;
    }


    void setProgress(String progress) {
        this.progress = progress;
    }


    void setScheduler(ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
    }


    void setState(DownloadState state) {
        this.state = state;
    }


    public void setVersionReleaseDate(long versionReleaseDate) {
        this.versionReleaseDate = versionReleaseDate;
    }


    /**
     * True only when a scheduler is set and not yet shut down, so callers can check it before
     * calling shutDownScheduler.
     */
    boolean shouldShutDownScheduler() {
        return (scheduler != null && ! scheduler.isShutdown());
    }


    void shutDownScheduler() {
        // Stops the scheduler from taking new tasks. With no scheduler set, this throws a
        // NullPointerException.
        scheduler.shutdown();
    }


    String toQuotedJson() {
        // Serializes every non-transient field, keys included, and then passes the JSON text
        // through JsonEncoder.encode.
        String jsonDecoded = gson.toJson(this);

        return JsonEncoder.encode(jsonDecoded);
    }

}
