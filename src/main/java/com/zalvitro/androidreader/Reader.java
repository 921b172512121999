package com.zalvitro.androidreader;

import android.app.Application;
import android.content.Context;

import core.Analytics;
import core.FileStorage;
import core.ImageLoader;
import core.Library;
import core.Preferences;
import core.ReaderSession;
import core.Store;

public class Reader extends Application
{
    private static Store store;
    private static Preferences preferences;
    private static ImageLoader imageLoader;
    private static Library library;
    private static ReaderSession database;
    private static FileStorage network;
    private static Analytics analytics;

    public static Store a()
    {
        return store;
    }
    public static Preferences b()
    {
        return preferences;
    }
    public static ImageLoader c()
    {
        return imageLoader;
    }
    public static Library d()
    {
        return library;
    }
    public static ReaderSession e()
    {
        return database;
    }
    public static FileStorage f()
    {
        return network;
    }
    public static Analytics g()
    {
        return analytics;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        final Context context = getApplicationContext();

        store = new Store(context);
        preferences = new Preferences(context);
        library = new Library(context);
        database = new ReaderSession(context);
        network = new FileStorage(context);
        analytics = new Analytics(context);
        imageLoader = new ImageLoader(context);
    }
}
