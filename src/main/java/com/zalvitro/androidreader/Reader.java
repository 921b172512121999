package com.zalvitro.androidreader;

import android.app.Application;
import android.content.Context;

import app.uri.Preferences;

import com.google.firebase.FirebaseApp;

import core.Analytics;
import core.ImageLoader;
import core.Store;

import utils.FileStorage;
import utils.ReaderSession;

public class Reader extends Application
{
    private static Store store;
    private static Preferences preferences;
    private static ImageLoader imageLoader;
    private static Preferences library;
    private static ReaderSession database;
    private static FileStorage network;
    private static Analytics analytics;

    public static Store getStore()
    {
        return store;
    }
    public static Preferences getPreferences()
    {
        return preferences;
    }
    public static ImageLoader getImageLoader()
    {
        return imageLoader;
    }
    public static Preferences getLibrary()
    {
        return library;
    }
    public static ReaderSession getDatabase()
    {
        return database;
    }
    public static FileStorage getNetwork()
    {
        return network;
    }
    public static Analytics getAnalytics()
    {
        return analytics;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        final Context context = getApplicationContext();
        FirebaseApp.initializeApp(context);

        store = new Store(context);
        preferences = new Preferences(context);
        library = new Preferences(context, "library");
        database = new ReaderSession(context);
        network = new FileStorage(context);
        analytics = new Analytics(context);
        imageLoader = new ImageLoader(context);
    }
}
