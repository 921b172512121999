/*
 * Application subclass that builds the app-wide services once per process and exposes them through
 * static getters. onCreate initializes Firebase first, then creates the store, two preference sets
 * (the default one and one named library), the session, file storage, the unzipper and crypto, all
 * from the application context. The getters return null until onCreate has run, so code that runs
 * earlier sees no services.
 */
package com.zalvitro.androidreader;

import android.app.Application;
import android.content.Context;

import app.uri.Preferences;

import com.google.firebase.FirebaseApp;

import core.Crypto;
import core.Store;

import utils.FileStorage;
import utils.ReaderSession;
import utils.Unzipper;

public class Reader extends Application
{
    private static Store store;
    private static Preferences preferences;
    private static Crypto crypto;
    private static Preferences library;
    private static ReaderSession session;
    private static FileStorage fileStorage;
    private static Unzipper unzipper;

    public static Store getStore()
    {
        return store;
    }
    public static Preferences getPreferences()
    {
        return preferences;
    }
    public static Crypto getCrypto()
    {
        return crypto;
    }
    public static Preferences getLibrary()
    {
        return library;
    }
    public static ReaderSession getSession()
    {
        return session;
    }
    public static FileStorage getFileStorage()
    {
        return fileStorage;
    }
    public static Unzipper getUnzipper()
    {
        return unzipper;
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
        session = new ReaderSession(context);
        fileStorage = new FileStorage(context);
        unzipper = new Unzipper();
        crypto = new Crypto(context);
    }
}
