/*
 * Creates the app's single Hexa4096Database when the application starts, and lets any Context
 * reach it through the application context.
 */
package com.rey.hexa4096;

import android.app.Application;
import android.content.Context;

import com.rey.hexa4096.db.Hexa4096Database;

/**
 * Holds the one Hexa4096Database of the app.
 */
public class Hexa4096Application extends Application {

    private Hexa4096Database mDatabase;

    /**
     * The cast fails unless the application context is a Hexa4096Application.
     */
    public static Hexa4096Application get(Context context) {
        return (Hexa4096Application) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDatabase = new Hexa4096Database(this);
    }

    public Hexa4096Database getDatabase() {
        return mDatabase;
    }
}
