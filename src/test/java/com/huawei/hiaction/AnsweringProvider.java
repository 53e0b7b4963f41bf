/*
 * Acts as a content provider owned by another installed app in tests. publish lists it with the
 * shadow package manager under an authority and creates an instance. call answers each method name
 * from the shared ANSWERS map, which tests fill before the code under test calls the provider. The
 * other provider operations return null or zero.
 */
package com.huawei.hiaction;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The provider of another app: answers each call method with the bundle a test put for it.
 */
public class AnsweringProvider extends ContentProvider {
    /**
     * Static and not cleared by this class, so an answer put by one test stays visible to later
     * tests in the same process.
     */
    public static final Map<String, Bundle> ANSWERS = new HashMap<>();

    /** Publishes the provider under the authority, as part of the given installed app. */
    public static void publish(ApplicationInfo owner, String authority) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.name = AnsweringProvider.class.getName();
        provider.packageName = owner.packageName;
        provider.applicationInfo = owner;
        // The provider is listed with the package manager as part of the owner app before an
        // instance is created from the same ProviderInfo.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(provider);
        Robolectric.buildContentProvider(AnsweringProvider.class).create(provider);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // A method with no answer put gets null.
        return ANSWERS.get(method);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
